package com.velretix.drama.max.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

/** A TextView whose glyphs follow a given language rather than the app's, e.g. Latin digits in any locale. */
class LanguageTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    fun switchLanguage(language: String) {
        textLocale = Locale.forLanguageTag(language)
    }
}
