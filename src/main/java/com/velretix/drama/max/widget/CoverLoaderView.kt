package com.velretix.drama.max.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** A spinner shown over a cover while its image loads. */
class CoverLoaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs) {

    fun start() {
        visibility = VISIBLE
    }

    fun stop() {
        visibility = GONE
    }
}
