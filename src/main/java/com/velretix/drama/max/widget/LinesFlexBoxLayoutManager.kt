package com.velretix.drama.max.widget

import android.content.Context
import com.google.android.flexbox.FlexLine
import com.google.android.flexbox.FlexboxLayoutManager

/** Lays items out in wrapping rows, showing at most the rows set by [setMaxLines]. */
class LinesFlexBoxLayoutManager(context: Context) : FlexboxLayoutManager(context) {
    private var maxLines = 0

    fun setMaxLines(lines: Int) {
        maxLines = lines
        requestLayout()
    }

    override fun getFlexLinesInternal(): MutableList<FlexLine> {
        val lines = super.getFlexLinesInternal()
        if (maxLines > 0 && lines.size > maxLines) lines.subList(maxLines, lines.size).clear()
        return lines
    }
}
