package com.velretix.drama.max.widget

import android.animation.TimeInterpolator

/** A loading bar's pace: quick at first, slowing as it nears the end. */
class ProgressInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        val rest = 1f - input
        return 1f - rest * rest * rest
    }
}
