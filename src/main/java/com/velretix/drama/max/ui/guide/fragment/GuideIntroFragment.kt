package com.velretix.drama.max.ui.guide.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.ui.guide.GuideActivity
import databinding.FragmentGuidePageBinding

/** An intro page of the guide: one line, in the language picked on the first page. */
abstract class GuideIntroFragment(private val textRes: Int) : Fragment() {

    private var binding: FragmentGuidePageBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentGuidePageBinding.inflate(inflater, container, false)
        binding.pageList.visibility = View.GONE
        this.binding = binding
        return binding.root
    }

    // The pager keeps neighbouring pages, so the text is set each time the page shows.
    override fun onResume() {
        super.onResume()
        val resources = (activity as? GuideActivity)?.cachedResources ?: resources
        binding?.pageTitle?.text = resources.getString(textRes)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}

class Guide1Fragment : GuideIntroFragment(R.string.guide_intro_1) {
    companion object {
        fun newInstance() = Guide1Fragment()
    }
}

class Guide2Fragment : GuideIntroFragment(R.string.guide_intro_2) {
    companion object {
        fun newInstance() = Guide2Fragment()
    }
}

class Guide3Fragment : GuideIntroFragment(R.string.guide_intro_3) {
    companion object {
        fun newInstance() = Guide3Fragment()
    }
}
