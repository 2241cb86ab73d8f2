/*
 * Turns player events into named tracker events. The drama and episode are packed into message as
 * "id/episode", and the platform goes into type.
 */
package stats

import analytics.EventTracker

/** The player's play events, sent through the app's event tracker. */
object PlaybackStats {

    fun playStopped(source: String) = EventTracker.logEvent("3_play_stop", source = source)

    /**
     * A failure carries no source, only the platform and the drama and episode. For example, drama
     * 1001 episode 3 gives the message "1001/3".
     */
    fun playFailed(id: Long, episode: Int, platform: String) =
        EventTracker.logEvent("3_play_fail", type = platform, message = "$id/$episode")

    fun episodePlayed(id: Long, episode: Int, source: String, platform: String) =
        EventTracker.logEvent("3_play_episode", source = source, type = platform, message = "$id/$episode")

    /**
     * This is logged as its own event name, so it is counted apart from 3_play_episode.
     */
    fun episodeNearEnd(id: Long, episode: Int, source: String, platform: String) =
        EventTracker.logEvent("3_play_episode_end", source = source, type = platform, message = "$id/$episode")
}
