package history

/** The write side of the watch history and the follow list, over [PlayHistoryManager]'s store. */
object WatchHistoryRepository {

    private const val FOLLOWS = "follows"

    /** Saves where the user got to in a drama; it becomes the newest entry. */
    fun save(record: WatchRecord) = PlayHistoryManager.add(record)

    /** The newest [limit] watched dramas. */
    fun loadRecent(limit: Int): List<WatchRecord> = PlayHistoryManager.getRecentHistory(limit)

    /** The watched entry of one drama, or null. */
    fun find(dramaId: Long, platform: String): WatchRecord? =
        PlayHistoryManager.getRecentHistory(Int.MAX_VALUE).find { it.dramaId == dramaId && it.platform == platform }

    /** Adds the drama to the follow list, or takes it out. */
    fun setFollowed(record: WatchRecord, followed: Boolean) {
        if (followed) PlayHistoryManager.add(record, FOLLOWS) else PlayHistoryManager.remove(record.dramaId, record.platform, FOLLOWS)
    }

    /** The followed dramas, newest first. */
    fun followList(): List<WatchRecord> = PlayHistoryManager.getRecentHistory(Int.MAX_VALUE, FOLLOWS)

    fun isFollowed(dramaId: Long): Boolean = followList().any { it.dramaId == dramaId }
}
