package com.velretix.drama.max.ui.main.fragment

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

/**
 * The "continue watching" popup's first layout: it slides up into place, stays a few seconds and
 * slides away, leaving the home page as it was. Gone with the fragment's view, it does nothing.
 */
class RecentWatchPopupLayoutListener(private val root: View, private val fragment: HomeFragment) :
    ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        if (root.height == 0) return
        root.viewTreeObserver.removeOnGlobalLayoutListener(this)
        root.translationY = root.height.toFloat()
        root.animate().translationY(0f).setDuration(ANIMATION_MS).start()
        root.postDelayed({
            if (!fragment.isAdded) return@postDelayed
            root.animate().translationY(root.height.toFloat()).setDuration(ANIMATION_MS)
                .withEndAction { (root.parent as? ViewGroup)?.removeView(root) }.start()
        }, SHOWN_MS)
    }

    private companion object {
        const val ANIMATION_MS = 300L
        const val SHOWN_MS = 5000L
    }
}
