package user

import android.content.Context
import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.aos.R

/** The user's profile as the app keeps it on the device: the nickname. */
object UserManager {
    private const val PREFS = "user_profile"
    private const val KEY_NICKNAME = "nickname"

    private fun prefs() = DramaMaxApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The stored nickname, or the default one until the user names themself. */
    fun getNickname(): String =
        prefs().getString(KEY_NICKNAME, null) ?: DramaMaxApplication.getAppContext().getString(R.string.default_nickname)

    fun setNickname(name: String) {
        prefs().edit().putString(KEY_NICKNAME, name).apply()
    }
}
