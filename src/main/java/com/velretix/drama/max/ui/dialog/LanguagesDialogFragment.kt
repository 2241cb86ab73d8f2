/*
 * Shows a dark dialog that pairs each code in LanguageUtils.LANGUAGES with a display-name string
 * and marks the current language. On a pick it saves the code, closes, and restarts the host
 * activity as the only activity of a new task.
 */
package com.velretix.drama.max.ui.dialog

import adapter.LanguageAdapter
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.data.model.LanguageBean
import com.velretix.drama.max.util.LanguageUtils
import databinding.DialogLanguagesBinding

/** The app languages, each under its own name; picking one stores it and opens the screen again in it. */
class LanguagesDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Dark)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogLanguagesBinding.inflate(inflater, container, false)
        // Must match the order of LanguageUtils.LANGUAGES, because zip pairs them by position. If
        // the two lists differ in length, the extra entries of the longer one are dropped.
        val names = listOf(
            R.string.language_en_pre, R.string.language_in_pre, R.string.language_ja_pre, R.string.language_vi_pre,
            R.string.language_th_pre, R.string.language_ko_pre, R.string.language_ms_pre, R.string.language_fi_pre,
            R.string.language_pt_pre, R.string.language_es_pre, R.string.language_zh_hant_pre, R.string.language_zh_hans_pre,
        )
        val languages = LanguageUtils.LANGUAGES.zip(names) { code, name -> LanguageBean(code, getString(name)) }
        val adapter = LanguageAdapter()
        // indexOf gives -1 when the current language isn't in LANGUAGES, and that -1 is what the
        // adapter receives as the selection.
        adapter.setLanguages(languages, LanguageUtils.LANGUAGES.indexOf(LanguageUtils.getCurrentLanguage(requireContext())))
        adapter.setOnLanguageSelected { picked ->
            LanguageUtils.saveLanguage(requireContext(), picked.language)
            dismissAllowingStateLoss()
            // the screen opens again, afresh, in the chosen language
            val activity = requireActivity()
            // NEW_TASK with CLEAR_TASK removes every activity of the task before the new instance
            // starts, so the old back stack is gone.
            activity.startActivity(Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
        binding.languageList.adapter = adapter
        return binding.root
    }

    companion object {
        fun newInstance() = LanguagesDialogFragment()
    }
}
