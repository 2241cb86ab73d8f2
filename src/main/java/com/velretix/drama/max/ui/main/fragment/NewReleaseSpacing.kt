package com.velretix.drama.max.ui.main.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils

/** The new-release row's spacing: 16dp before the first cover and after the last, 10dp between. */
class NewReleaseSpacing : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        outRect.left = SizeUtils.dp2px(if (position == 0) 16f else 10f)
        if (position == (parent.adapter?.itemCount ?: 0) - 1) outRect.right = SizeUtils.dp2px(16f)
    }
}
