/*
 * Computes each item's offsets from its adapter position and the parent's layout manager. Grids
 * and staggered grids go through grid, which splits the horizontal gap across the columns of a
 * row. Linear lists put the whole gap before every item except the first.
 */
package com.velretix.drama.max.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/** Space between neighbouring items, in px: [horizontal] between columns, [vertical] between rows; none at the edges. */
class SpaceItemDecoration(private val horizontal: Int, private val vertical: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        // GridLayoutManager is matched before LinearLayoutManager because it extends it; any other
        // layout manager gets no space.
        when (val lm = parent.layoutManager) {
            is GridLayoutManager -> grid(outRect, position % lm.spanCount, position / lm.spanCount, lm.spanCount)
            is StaggeredGridLayoutManager -> {
                val span = (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).spanIndex
                // Only the first spanCount positions count as the top row, since staggered rows
                // have no fixed index; every later item gets the top gap.
                grid(outRect, span, if (position < lm.spanCount) 0 else 1, lm.spanCount)
            }
            is LinearLayoutManager ->
                if (position > 0) {
                    if (lm.orientation == RecyclerView.HORIZONTAL) outRect.left = horizontal else outRect.top = vertical
                }
        }
    }

    private fun grid(outRect: Rect, column: Int, row: Int, spans: Int) {
        // each column gives up the same width, so the columns stay equal
        outRect.left = column * horizontal / spans
        outRect.right = horizontal - (column + 1) * horizontal / spans
        if (row > 0) outRect.top = vertical
    }
}
