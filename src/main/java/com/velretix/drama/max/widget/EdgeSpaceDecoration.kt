package com.velretix.drama.max.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The same space, in px, around every item (the first one too unless [includeFirst] is false). */
class EdgeSpaceDecoration @JvmOverloads constructor(
    private val left: Int,
    private val top: Int,
    private val right: Int,
    private val bottom: Int,
    private val includeFirst: Boolean = true,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!includeFirst && parent.getChildAdapterPosition(view) == 0) return
        outRect.set(left, top, right, bottom)
    }
}
