package extensions

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The navigation bar at the bottom of the screen, for views that sit above it. */
object NavBarHelper {

    /** The bar's height in pixels. */
    data class Insets(val height: Int)

    private val bottom = MutableLiveData(Insets(navigationBarHeight()))

    fun bottomInsets(): LiveData<Insets> = bottom

    private fun navigationBarHeight(): Int {
        val res = Resources.getSystem()
        val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id != 0) res.getDimensionPixelSize(id) else 0
    }
}
