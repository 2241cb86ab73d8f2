package transformer

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/** The page in the middle at full size, its neighbours shrunk down to [minScale]. */
class ScaleInTransformer(private val minScale: Float) : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val scale = minScale + (1f - minScale) * (1f - Math.abs(position).coerceAtMost(1f))
        page.pivotX = page.width / 2f
        page.pivotY = page.height / 2f
        page.scaleX = scale
        page.scaleY = scale
    }
}
