// Stand-in for TTSDK's VideoEngineListener (closed, not obtainable): what a TTVideoEngine reports,
// always later on the main thread, never from inside the call that caused it. Every method does
// nothing unless overridden. Times are in milliseconds.
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.utils.Error;

public interface VideoEngineListener {
    /** playbackState is one of TTVideoEngine.PLAYBACK_STATE_*. */
    default void onPlaybackStateChanged(TTVideoEngine engine, int playbackState) {}

    /** loadState is one of TTVideoEngine.LOAD_STATE_*: STALLED while a seek runs. */
    default void onLoadStateChanged(TTVideoEngine engine, int loadState) {}

    /** Once prepared, and again when configResolution switches stream. */
    default void onVideoSizeChanged(TTVideoEngine engine, int width, int height) {}

    /** A play() started preparing the source. */
    default void onPrepare(TTVideoEngine engine) {}

    /** The source is open; getDuration() is known from here. */
    default void onPrepared(TTVideoEngine engine) {}

    /** The first frame would be on screen: playing has begun after preparing. */
    default void onRenderStart(TTVideoEngine engine) {}

    /** Progress, every TTVideoEngine.PROGRESS_INTERVAL_MS while playing, and after each seek. */
    default void onCurrentPlaybackTimeUpdate(TTVideoEngine engine, int currentPlaybackTime) {}

    /** The end was reached (also on each lap when looping). */
    default void onCompletion(TTVideoEngine engine) {}

    /** The play failed; the engine is now in PLAYBACK_STATE_ERROR. */
    default void onError(Error error) {}
}
