/*
 * Lists the drama tags for the user to pick from, and advance sends the picks on and closes the
 * guide. The view registers an observer on ConfigManager.dramaTagList and then starts the fetch,
 * so the list fills when the answer arrives. The adapter is a field and outlives the view, which
 * lets advance read the selection directly.
 */
package com.velretix.drama.max.ui.guide.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.ui.guide.GuideActivity
import com.velretix.drama.max.ui.main.activity.GuideItemDecoration
import databinding.FragmentGuidePageBinding
import recommend.RecommendTag
import resigned.TagSelectionAdapter

/** The guide's last page: the drama tags to pick; Next sends the picks and closes the guide. */
class DramaGuideFragment : Fragment() {

    private val adapter = TagSelectionAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentGuidePageBinding.inflate(inflater, container, false)
        // Under GuideActivity the title comes from its cachedResources, so it follows the language
        // picked on the first page. Under any other host the fragment's own resources are used.
        val resources = (activity as? GuideActivity)?.cachedResources ?: resources
        binding.pageTitle.text = resources.getString(R.string.guide_content_title)
        binding.pageList.addItemDecoration(GuideItemDecoration())
        binding.pageList.adapter = adapter
        ConfigManager.dramaTagList.observe(viewLifecycleOwner) {
            // The observed value itself is ignored: the list is rebuilt from buildTagList, and its
            // first entry is always dropped.
            adapter.setItems(ConfigManager.buildTagList().drop(1))
        }
        // The request is started after the observer is attached, so its answer is not missed.
        ConfigManager.requestDramaTagList()
        return binding.root
    }

    /** Next on the last page: the picked tags go to the backend, then the guide closes. */
    fun advance() {
        val tags = adapter.getSelectedItems()
        // With nothing picked, nothing is uploaded or requested, but the guide still closes.
        if (tags.isNotEmpty()) {
            ConfigManager.uploadUserPreference(tags)
            ConfigManager.requestRecommendList(requireContext().applicationContext, tags.map { RecommendTag(it.id, it.tag) })
        }
        (activity as? GuideActivity)?.closeGuide()
    }
}
