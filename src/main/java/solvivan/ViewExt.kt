package solvivan

import android.annotation.SuppressLint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.velretix.drama.max.aos.R

/** Clicks on one view closer together than this count as one. */
const val DOUBLE_CLICK_INTERVAL_MS = 500L

/** True when this view was clicked less than [DOUBLE_CLICK_INTERVAL_MS] ago; records this click. */
fun View.isFastDoubleClick(): Boolean {
    val now = SystemClock.elapsedRealtime()
    val last = getTag(R.id.last_click_time) as Long?
    setTag(R.id.last_click_time, now)
    return last != null && now - last < DOUBLE_CLICK_INTERVAL_MS
}

/** A click listener that ignores a second click following too closely. */
fun View.onSingleClick(block: (View) -> Unit) {
    setOnClickListener { if (!it.isFastDoubleClick()) block(it) }
}

/** Pads the view's top by the status bar's height (fit), or stops doing so. */
fun View.fitStatusBar(fit: Boolean) {
    if (!fit) {
        ViewCompat.setOnApplyWindowInsetsListener(this, null)
        return
    }
    val top = paddingTop
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        v.setPadding(v.paddingLeft, top + insets.getInsets(WindowInsetsCompat.Type.statusBars()).top,
            v.paddingRight, v.paddingBottom)
        insets
    }
    ViewCompat.requestApplyInsets(this)
}

/** Dims the view while it is pressed. */
@SuppressLint("ClickableViewAccessibility")
fun View.setClickEffectEnabled(enabled: Boolean) {
    if (!enabled) {
        setOnTouchListener(null)
        return
    }
    setOnTouchListener { v, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> v.alpha = 0.6f
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
        }
        false
    }
}

fun View.setShown(shown: Boolean) {
    visibility = if (shown) View.VISIBLE else View.GONE
}

fun setViewWidth(view: View, width: Int) {
    view.layoutParams = view.layoutParams.apply { this.width = width }
}

object ViewEffects {
    /** Makes the view grow and shrink gently, again and again, to draw the eye. */
    @JvmStatic
    fun pulse(view: View) {
        view.startAnimation(ScaleAnimation(1f, 1.06f, 1f, 1.06f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 800
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        })
    }
}
