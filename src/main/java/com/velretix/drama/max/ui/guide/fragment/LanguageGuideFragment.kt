/*
 * Lists the app's languages and lets a pick preview that language across the guide through
 * GuideActivity.setLanguage. The language codes come from LanguageUtils.LANGUAGES and are paired
 * by position with display names. The current language is preselected by its index in the same
 * list.
 */
package com.velretix.drama.max.ui.guide.fragment

import adapter.LanguageAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.data.model.LanguageBean
import com.velretix.drama.max.helper.getLocalizedResources
import com.velretix.drama.max.ui.guide.GuideActivity
import com.velretix.drama.max.ui.main.activity.GuideItemDecoration
import com.velretix.drama.max.util.LanguageUtils
import databinding.FragmentGuidePageBinding

/** The guide's first page: the app's languages; a pick previews it on the guide, applied on Next. */
class LanguageGuideFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentGuidePageBinding.inflate(inflater, container, false)
        binding.pageTitle.setText(R.string.guide_language_title)
        // This order must match LanguageUtils.LANGUAGES entry for entry, because zip pairs by
        // position and drops the surplus of the longer list. A code added there without a name
        // here would vanish from the page.
        val names = listOf(
            R.string.language_en_pre, R.string.language_in_pre, R.string.language_ja_pre, R.string.language_vi_pre,
            R.string.language_th_pre, R.string.language_ko_pre, R.string.language_ms_pre, R.string.language_fi_pre,
            R.string.language_pt_pre, R.string.language_es_pre, R.string.language_zh_hant_pre, R.string.language_zh_hans_pre,
        )
        val languages = LanguageUtils.LANGUAGES.zip(names) { code, name -> LanguageBean(code, getString(name)) }
        val adapter = LanguageAdapter()
        // indexOf gives -1 when the current language is not in LANGUAGES. What the adapter shows
        // then is up to the adapter.
        adapter.setLanguages(languages, LanguageUtils.LANGUAGES.indexOf(LanguageUtils.getCurrentLanguage(requireContext())))
        // A pick does nothing under any host other than GuideActivity, or when localized resources
        // can't be built for the picked locale.
        adapter.setOnLanguageSelected { picked ->
            val host = activity as? GuideActivity ?: return@setOnLanguageSelected
            val resources = getLocalizedResources(host.packageManager, host.packageName, LanguageUtils.toLocale(picked.language))
                ?: return@setOnLanguageSelected
            // The host receives both the code and the localized Resources. The intro and tag pages
            // later read those Resources back as cachedResources.
            host.setLanguage(picked.language, resources)
        }
        binding.pageList.addItemDecoration(GuideItemDecoration())
        binding.pageList.adapter = adapter
        return binding.root
    }

    companion object {
        fun newInstance() = LanguageGuideFragment()
    }
}
