/*
 * Enables or disables a view and its clickability together in one call.
 */
package utilities

import android.view.View

object ViewUtils {
    @JvmStatic
    fun setEnabledAndClickable(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        view.isClickable = enabled
    }
}
