/*
 * Wraps the text in a SpannableString and, for each non-empty keyword, walks its case-insensitive
 * matches from left to right, giving each match its own colour span.
 */
package com.velretix.drama.max.helper

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/** Colours every case-insensitive occurrence of the keywords in a text. */
object HighlightHelper {

    fun highlight(text: String, keywords: List<String>, color: String): CharSequence {
        val spannable = SpannableString(text)
        val colorInt = Color.parseColor(color)
        keywords.filter { it.isNotEmpty() }.forEach { keyword ->
            var index = text.indexOf(keyword, 0, true)
            while (index >= 0) {
                spannable.setSpan(ForegroundColorSpan(colorInt), index, index + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The next search starts at the end of this match, so matches of one keyword never
                // overlap: "aa" in "aaa" is coloured only at 0..2.
                index = text.indexOf(keyword, index + keyword.length, true)
            }
        }
        return spannable
    }
}
