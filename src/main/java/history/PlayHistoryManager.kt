package history

import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.velretix.drama.max.DramaMaxApplication

/** A drama the user played, newest first in the history. */
data class PlayHistory(
    val dramaId: Long,
    val platform: String,
    val time: Long,
)

/** The dramas the user played, kept in prefs, newest first. */
object PlayHistoryManager {

    private const val MAX = 100

    private fun prefs() = DramaMaxApplication.getAppContext().getSharedPreferences("play_history", Context.MODE_PRIVATE)

    @Synchronized
    private fun all(): List<PlayHistory> {
        val json = prefs().getString("history", null) ?: return emptyList()
        return GsonUtils.fromJson(json, object : TypeToken<List<PlayHistory>>() {}.type)
    }

    /** Puts the drama first, once. */
    @Synchronized
    fun add(dramaId: Long, platform: String) {
        val list = listOf(PlayHistory(dramaId, platform, System.currentTimeMillis())) +
            all().filterNot { it.dramaId == dramaId && it.platform == platform }
        prefs().edit().putString("history", GsonUtils.toJson(list.take(MAX))).apply()
    }

    fun getRecentHistory(count: Int): List<PlayHistory> = all().take(count)
}
