/*
 * Builds its message text and a pink retry button in code and stays hidden until one of the show
 * methods fills in the message. Each show method chooses a string and whether retry is offered.
 * Tapping retry hides the view, then runs the listener given to setRetryListener.
 */
package com.velretix.drama.max.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.velretix.drama.max.aos.R

/** The player's error notice: no network, playback failed or not supported, with a retry. */
class NetErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val message = TextView(context).apply { setTextColor(0xFFFFFFFF.toInt()) }
    private val retry = TextView(context).apply {
        setText(R.string.player_retry)
        setTextColor(0xFFFFFFFF.toInt())
        setBackgroundColor(0xFFF50A58.toInt())
        setPadding(32, 12, 32, 12)
    }
    /**
     * Defaults to an empty lambda, so tapping retry before any listener is set only hides the
     * view.
     */
    private var onRetry: () -> Unit = {}

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(message)
        addView(retry)
        retry.setOnClickListener {
            // Hidden first, so a listener that fails again can show the notice anew.
            hide()
            onRetry()
        }
        hide()
    }

    fun setRetryListener(listener: () -> Unit) {
        onRetry = listener
    }

    fun hide() {
        visibility = GONE
    }

    fun showNoNet() = show(R.string.player_no_net, true)

    fun showPlayFail() = show(R.string.player_play_fail, true)

    /**
     * An unsupported source is shown without the retry button.
     */
    fun showNotSupport() = show(R.string.player_not_support, false)

    private fun show(text: Int, canRetry: Boolean) {
        message.setText(text)
        retry.visibility = if (canRetry) VISIBLE else GONE
        visibility = VISIBLE
    }
}
