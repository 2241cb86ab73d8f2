package prefs

import android.content.Context
import com.velretix.drama.max.DramaMaxApplication

/** What the user told the app about themselves, in the "user_prefs" prefs. */
object UserPrefs {

    private fun prefs() = DramaMaxApplication.getAppContext().getSharedPreferences("user_prefs", Context.MODE_PRIVATE)

    /** The categories picked in the guide, as comma-joined ids ("3,7"). */
    fun setSelectedCategoryIds(ids: String) {
        prefs().edit().putString("selected_category_ids", ids).apply()
    }
}
