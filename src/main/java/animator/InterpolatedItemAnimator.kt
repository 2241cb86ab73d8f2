package animator

import android.view.animation.Interpolator
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/** The default item animations, run with the given interpolator. */
class InterpolatedItemAnimator(private val interpolator: Interpolator) : DefaultItemAnimator() {

    // The default animator resets each view's interpolator when an animation is queued, so it is set after.
    private fun ease(queued: Boolean, vararg holders: RecyclerView.ViewHolder): Boolean {
        holders.forEach { it.itemView.animate().interpolator = interpolator }
        return queued
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder) = ease(super.animateAdd(holder), holder)

    override fun animateRemove(holder: RecyclerView.ViewHolder) = ease(super.animateRemove(holder), holder)

    override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int) =
        ease(super.animateMove(holder, fromX, fromY, toX, toY), holder)

    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder,
        newHolder: RecyclerView.ViewHolder,
        fromX: Int, fromY: Int, toX: Int, toY: Int,
    ) = ease(super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY), oldHolder, newHolder)
}
