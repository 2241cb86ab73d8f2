package com.velretix.drama.max.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.velretix.drama.max.aos.R

/** Five stars; a tap on the n-th selects the first n and reports a rating of n * 20 (0..100). */
class CommonRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnRatingListener {
        /** The user picked a rating. */
        fun onRatingCommitted(progress: Int)

        /** The shown rating changed. */
        fun onRatingChanged(progress: Int)
    }

    private var listener: OnRatingListener? = null

    init {
        orientation = HORIZONTAL
        for (i in 1..STARS) {
            addView(ImageView(context).apply {
                setImageResource(R.drawable.rating_star)
                setPadding(8, 8, 8, 8)
                setOnClickListener { rate(i) }
            })
        }
    }

    fun setOnCommonRatingBarListener(listener: OnRatingListener) {
        this.listener = listener
    }

    private fun rate(stars: Int) {
        for (i in 0 until childCount) getChildAt(i).isSelected = i < stars
        val progress = stars * 100 / STARS
        listener?.onRatingChanged(progress)
        listener?.onRatingCommitted(progress)
    }

    private companion object {
        const val STARS = 5
    }
}
