package settings

import android.content.Context
import com.velretix.drama.max.DramaMaxApplication

/** The app's own settings, in the "app_settings" prefs. */
object AppSettings {

    private const val KEY_GUIDE_COMPLETED = "guide_completed"

    private fun prefs() = DramaMaxApplication.getAppContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /** Whether the first-run guide is done; the splash opens the guide until it is. */
    fun isGuideCompleted(): Boolean = prefs().getBoolean(KEY_GUIDE_COMPLETED, false)

    fun setGuideCompleted(completed: Boolean) {
        prefs().edit().putBoolean(KEY_GUIDE_COMPLETED, completed).apply()
    }
}
