package rating

import android.content.Context
import com.velretix.drama.max.DramaMaxApplication

/** The in-app rating's state, in the "app_rating" prefs: the view shows until the user rates or closes it. */
object RatingStore {

    private fun prefs() = DramaMaxApplication.getAppContext().getSharedPreferences("app_rating", Context.MODE_PRIVATE)

    fun hasRated(): Boolean = prefs().getInt("stars", 0) > 0

    fun isDisabled(): Boolean = prefs().getBoolean("disabled", false)

    fun saveRating(stars: Int) {
        prefs().edit().putInt("stars", stars).apply()
    }

    fun disable() {
        prefs().edit().putBoolean("disabled", true).apply()
    }
}
