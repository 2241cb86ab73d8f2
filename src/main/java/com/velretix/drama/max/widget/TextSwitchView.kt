/*
 * Rotates a list of titles through a TextSwitcher. start replaces the list and shows the first
 * title; the next runnable then advances index and reposts itself every INTERVAL_MS. Detaching
 * removes the pending runnable and attaching schedules it again, so rotation pauses off screen and
 * resumes from the title it stopped on. getSelTextSwitch reads the same index, so it returns the
 * title on screen.
 */
package com.velretix.drama.max.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextSwitcher
import android.widget.TextView
import com.velretix.drama.max.data.model.TextSwitchBean

/** The search bar's rolling titles: shows each title in turn, a new one every few seconds. */
class TextSwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextSwitcher(context, attrs) {

    private var items: List<TextSwitchBean> = emptyList()
    private var index = 0

    private val next = object : Runnable {
        override fun run() {
            // With no titles or only one there is nothing to rotate, and the runnable stops
            // rescheduling until start or the next attach posts it.
            if (items.size < 2) return
            // Wraps around: with 3 titles, index runs 0, 1, 2, 0.
            index = (index + 1) % items.size
            setText(items[index].name)
            postDelayed(this, INTERVAL_MS)
        }
    }

    init {
        // The factory builds the two TextViews that the switcher alternates between, so both share
        // this style.
        setFactory {
            TextView(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                maxLines = 1
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                setTextColor(0xFF8A8A8A.toInt())
            }
        }
    }

    /** Starts over with these titles. */
    fun start(list: List<TextSwitchBean>) {
        // Removing the pending runnable first keeps two rotations from running at once.
        removeCallbacks(next)
        // toList copies the list, so later changes to the caller's list don't shift the titles.
        items = list.toList()
        index = 0
        // setCurrentText changes the text without the switch animation; an empty list shows empty
        // text.
        setCurrentText(items.firstOrNull()?.name.orEmpty())
        postDelayed(next, INTERVAL_MS)
    }

    /** The title shown now, or null before any. */
    fun getSelTextSwitch(): TextSwitchBean? = items.getOrNull(index)

    override fun onDetachedFromWindow() {
        removeCallbacks(next)
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        removeCallbacks(next)
        postDelayed(next, INTERVAL_MS)
    }

    private companion object {
        const val INTERVAL_MS = 3000L
    }
}
