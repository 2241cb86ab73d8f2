package com.velretix.drama.max.ui.main

import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.GsonUtils
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.velretix.drama.max.data.model.DramaPlatform
import history.WatchHistoryRepository
import history.WatchRecord

/** The player pages' link to the watch history and the follow list. */
class ShortReelViewModel : ViewModel() {

    /** An episode started: the drama becomes the newest in the history, at that episode. */
    fun recordEpisodePlayed(id: Long, episode: String, platform: String) {
        val old = WatchHistoryRepository.find(id, platform) ?: return
        WatchHistoryRepository.save(old.copy(episode = episode.toIntOrNull() ?: old.episode, progress = 0, watchTime = System.currentTimeMillis()))
    }

    /** Saves where the user got to in a short-play drama. */
    fun saveWatchProgress(play: ShortPlay, episode: Int, seconds: Int) {
        saveWatchProgress(
            WatchRecord(
                dramaId = play.id,
                platform = DramaPlatform.PANGLE.title,
                progress = seconds,
                seriesTitle = play.title,
                coverUrl = play.coverImage,
                content = GsonUtils.toJson(play),
                episode = episode,
                totalEpisodes = play.total,
            )
        )
    }

    fun saveWatchProgress(record: WatchRecord) = WatchHistoryRepository.save(record)

    /** Follows ([isLike]) or unfollows the drama of [record]. */
    fun setFollowed(record: WatchRecord, isLike: Boolean) = WatchHistoryRepository.setFollowed(record, isLike)

    fun isFollowed(id: Long): Boolean = WatchHistoryRepository.isFollowed(id)
}
