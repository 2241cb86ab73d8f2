package history

import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.velretix.drama.max.DramaMaxApplication

/** The dramas the user played (key "history") and follows (key "follows"), kept in prefs, newest first. */
object PlayHistoryManager {

    private const val MAX = 100

    private fun prefs() = DramaMaxApplication.getAppContext().getSharedPreferences("play_history", Context.MODE_PRIVATE)

    @Synchronized
    private fun all(key: String = "history"): List<WatchRecord> {
        val json = prefs().getString(key, null) ?: return emptyList()
        return GsonUtils.fromJson(json, object : TypeToken<List<WatchRecord>>() {}.type)
    }

    /** Puts the drama first, once. */
    fun add(dramaId: Long, platform: String) = add(WatchRecord(dramaId, platform))

    /** Puts the record first, in place of the drama's earlier one. */
    @Synchronized
    fun add(record: WatchRecord, key: String = "history") {
        val list = listOf(record) + all(key).filterNot { it.dramaId == record.dramaId && it.platform == record.platform }
        prefs().edit().putString(key, GsonUtils.toJson(list.take(MAX))).apply()
    }

    @Synchronized
    fun remove(dramaId: Long, platform: String, key: String = "history") {
        val list = all(key).filterNot { it.dramaId == dramaId && it.platform == platform }
        prefs().edit().putString(key, GsonUtils.toJson(list)).apply()
    }

    fun getRecentHistory(count: Int, key: String = "history"): List<WatchRecord> = all(key).take(count)
}
