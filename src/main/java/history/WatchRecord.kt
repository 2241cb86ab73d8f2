package history

/**
 * One drama in the watch history or the follow list: where the user got to ([episode], [progress]
 * seconds into it, at [watchTime]) and the drama's JSON ([content], a ShortPlay or a DramaInfo by
 * [platform]) to open it again. In the follow list, [progress] is 11 for followed, 10 for unfollowed.
 */
data class WatchRecord(
    val dramaId: Long,
    val platform: String,
    val progress: Int = 0,
    val seriesTitle: String? = null,
    val coverUrl: String? = null,
    val content: String = "",
    val episode: Int = 1,
    val totalEpisodes: Int = 0,
    val watchTime: Long = System.currentTimeMillis(),
)
