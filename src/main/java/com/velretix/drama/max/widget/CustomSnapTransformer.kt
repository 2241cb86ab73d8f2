package com.velretix.drama.max.widget

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/** Pulls the neighbouring pages in towards the middle one so that their edges show beside it. */
class CustomSnapTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.translationX = -position * page.width * 0.15f
    }
}
