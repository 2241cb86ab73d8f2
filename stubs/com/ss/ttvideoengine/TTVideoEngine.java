// Stand-in for TTSDK's TTVideoEngine (closed, not obtainable): a player that draws nothing. It
// takes a VideoModelSource (setStrategySource), and once told to play it prepares, plays, pauses,
// seeks and completes as time passes on the main Looper, reporting each step to its
// VideoEngineListener.
package com.ss.ttvideoengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.ss.ttm.player.PlaybackParams;
import com.ss.ttvideoengine.model.BareVideoInfo;
import com.ss.ttvideoengine.model.BareVideoModel;
import com.ss.ttvideoengine.source.VideoModelSource;
import com.ss.ttvideoengine.strategy.source.StrategySource;
import com.ss.ttvideoengine.utils.Error;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A player with no picture and no sound. Call it on the main thread. Its clock is
 * SystemClock.uptimeMillis() and its work runs on a Handler of the main Looper, so under
 * Robolectric advancing the main looper's clock (ShadowLooper.idleFor) drives playback.
 *
 * Times are milliseconds (positions, getDuration, seekTo, setStartTime). The length of a video is
 * its BareVideoModel's duration, which is in seconds, as the play-info server gives it. A real
 * engine learns the length from the stream; this one reads no stream, so a model without a
 * duration above 0 plays for PLAIN_LENGTH_S.
 *
 * play() on a fresh (or stopped, or failed) engine prepares the source: onPrepare, then after
 * PREPARE_DELAY_MS onPrepared, onVideoSizeChanged, onLoadStateChanged(PLAYABLE),
 * onPlaybackStateChanged(PLAYING), onRenderStart. While playing, the position advances at the
 * playback speed and onCurrentPlaybackTimeUpdate comes every PROGRESS_INTERVAL_MS. At the end
 * onCompletion comes; looping, it goes on from 0 still PLAYING, otherwise it goes to
 * PLAYBACK_STATE_STOPPED holding the position at the end, and play() plays again from 0. A seek
 * takes SEEK_DELAY_MS, with the load state STALLED meanwhile. Every report is posted to the main
 * Looper, never made from inside the call that caused it; after release() nothing is reported.
 *
 * A play fails (onError, then LOAD_STATE_ERROR and PLAYBACK_STATE_ERROR) at the end of preparing
 * when there is no source, the source is not a VideoModelSource, it has no video model or the
 * model no stream (Error.NO_VIDEO_MODEL); or when the chosen stream has no URL starting with
 * http://, https:// or file:// (Error.CANNOT_OPEN). Nothing is fetched: a URL of one of those
 * schemes always "opens". A later play() tries again.
 *
 * Options (setIntOption, setIntValue) are kept but change nothing; there is no cache to clear.
 */
public class TTVideoEngine {
    /** Not playing: fresh, stopped, or at the end of a non-looping video. */
    public static final int PLAYBACK_STATE_STOPPED = 0;
    public static final int PLAYBACK_STATE_PLAYING = 1;
    public static final int PLAYBACK_STATE_PAUSED = 2;
    /** The play failed; see onError. */
    public static final int PLAYBACK_STATE_ERROR = 3;

    /** Nothing prepared yet. */
    public static final int LOAD_STATE_UNKNOWN = 0;
    /** Prepared and able to play. */
    public static final int LOAD_STATE_PLAYABLE = 1;
    /** Waiting for data: while a seek runs. */
    public static final int LOAD_STATE_STALLED = 2;
    public static final int LOAD_STATE_ERROR = 3;

    /** Stand-in timing: how long preparing takes. */
    public static final int PREPARE_DELAY_MS = 200;
    /** Stand-in timing: how long a seek takes. */
    public static final int SEEK_DELAY_MS = 100;
    /** Stand-in timing: how often progress is reported while playing. */
    public static final int PROGRESS_INTERVAL_MS = 250;
    /** Stand-in: the length in seconds of a video whose model gives none. */
    public static final int PLAIN_LENGTH_S = 90;

    private static final Map<Integer, Integer> sIntValues = new HashMap<>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Integer> intOptions = new HashMap<>();

    private VideoEngineListener listener;
    private StrategySource source;
    private Resolution wantedResolution;
    private Surface surface;
    private boolean looping;
    private boolean mute;
    private float speed = 1f;
    private int startTime;

    private boolean released;
    private int playbackState = PLAYBACK_STATE_STOPPED;
    private int loadState = LOAD_STATE_UNKNOWN;
    private boolean preparing;
    private boolean prepared;
    private boolean playWhenPrepared;
    private BareVideoInfo stream;
    private int durationMs;
    private double positionMs;
    private long lastTickUptime;
    private boolean seeking;
    private int seekTarget;
    private SeekCompletionListener seekListener;

    private final Runnable prepareTask = new Runnable() {
        @Override
        public void run() {
            finishPrepare();
        }
    };

    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    private final Runnable seekTask = new Runnable() {
        @Override
        public void run() {
            finishSeek();
        }
    };

    /** type is the engine kind of the real SDK; the stand-in has one kind and ignores it. */
    public TTVideoEngine(Context context, int type) {
        this.context = context;
    }

    /** Kept, changes nothing. */
    public static void setIntValue(int key, int value) {
        synchronized (sIntValues) {
            sIntValues.put(key, value);
        }
    }

    /** Nothing is cached, so there is nothing to clear. Safe on any thread. */
    public static void clearAllCaches() {
    }

    /** Kept, changes nothing. */
    public void setIntOption(int key, int value) {
        intOptions.put(key, value);
    }

    public void setVideoEngineListener(VideoEngineListener listener) {
        this.listener = listener;
    }

    /**
     * The source to play at the next play(). A source set while one is prepared or preparing
     * stops that one first. Any resolution set by configResolution before is forgotten.
     */
    public void setStrategySource(StrategySource source) {
        if (released) {
            return;
        }
        if (preparing || prepared) {
            stop();
        }
        this.source = source;
        wantedResolution = null;
    }

    /** Kept; nothing is drawn on it. */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setIsMute(boolean mute) {
        this.mute = mute;
    }

    /** Where the next prepare starts, in ms. */
    public void setStartTime(int startTimeMs) {
        startTime = Math.max(0, startTimeMs);
    }

    /** Sets the speed (1 is normal); a speed not above 0 is ignored. Takes effect at once. */
    public void setPlaybackParams(PlaybackParams params) {
        if (params == null || !(params.getSpeed() > 0)) {
            return;
        }
        advance();
        speed = params.getSpeed();
        if (playbackState == PLAYBACK_STATE_PLAYING) {
            scheduleTick();
        }
    }

    /**
     * Chooses the stream of that resolution. Before preparing it picks the stream to open; once
     * prepared it switches stream keeping the position and reports onVideoSizeChanged. A
     * resolution the video model doesn't offer is ignored once prepared (and before preparing the
     * first stream is used instead).
     */
    public void configResolution(Resolution resolution) {
        if (released || resolution == null) {
            return;
        }
        wantedResolution = resolution;
        if (!prepared) {
            return;
        }
        final BareVideoInfo info = findStream(currentModel(), resolution);
        if (info == null || info == stream) {
            return;
        }
        if (!canOpen(info)) {
            fail(Error.CANNOT_OPEN, "no http://, https:// or file:// URL for " + resolution);
            return;
        }
        stream = info;
        report(new Report() {
            @Override
            public void to(VideoEngineListener l) {
                l.onVideoSizeChanged(TTVideoEngine.this, info.getVWidth(), info.getVHeight());
            }
        });
    }

    /** The resolution playing, or before preparing the one that will be opened (may be null). */
    public Resolution getCurrentResolution() {
        if (stream != null) {
            return stream.getResolution();
        }
        if (wantedResolution != null) {
            return wantedResolution;
        }
        return source instanceof VideoModelSource ? ((VideoModelSource) source).resolution() : null;
    }

    /** Prepares if needed, then plays; resumes when paused; after a completion, from 0. */
    public void play() {
        if (released) {
            return;
        }
        playWhenPrepared = true;
        if (preparing) {
            return;
        }
        if (!prepared) {
            preparing = true;
            report(new Report() {
                @Override
                public void to(VideoEngineListener l) {
                    l.onPrepare(TTVideoEngine.this);
                }
            });
            handler.postDelayed(prepareTask, PREPARE_DELAY_MS);
            return;
        }
        if (playbackState == PLAYBACK_STATE_PLAYING) {
            return;
        }
        if (playbackState == PLAYBACK_STATE_STOPPED) {
            positionMs = 0;
        }
        startPlaying();
    }

    /** Pauses playing; paused while preparing, it is prepared but does not start. */
    public void pause() {
        if (released) {
            return;
        }
        playWhenPrepared = false;
        if (playbackState == PLAYBACK_STATE_PLAYING) {
            advance();
            handler.removeCallbacks(tickTask);
            setPlaybackState(PLAYBACK_STATE_PAUSED);
        }
    }

    /** Stops and closes the stream, position back to 0; a pending seek fails. play() prepares again. */
    public void stop() {
        if (released) {
            return;
        }
        reset();
        if (playbackState != PLAYBACK_STATE_STOPPED) {
            setPlaybackState(PLAYBACK_STATE_STOPPED);
        }
    }

    /** Stops for good: nothing more is reported and every later call does nothing. */
    public void release() {
        if (released) {
            return;
        }
        seekListener = null;
        reset();
        released = true;
        handler.removeCallbacksAndMessages(null);
        listener = null;
        source = null;
        surface = null;
    }

    /**
     * Seeks to timeMs, clamped to 0..duration. The listener (may be null) hears true when done,
     * false when nothing is prepared, when a newer seek replaces this one, or on stop().
     */
    public void seekTo(int timeMs, SeekCompletionListener listener) {
        if (released || !prepared) {
            reportSeek(listener, false);
            return;
        }
        advance();
        reportSeek(seekListener, false);
        seeking = true;
        seekTarget = Math.max(0, Math.min(timeMs, durationMs));
        seekListener = listener;
        setLoadState(LOAD_STATE_STALLED);
        handler.removeCallbacks(seekTask);
        handler.postDelayed(seekTask, SEEK_DELAY_MS);
    }

    /** The length in ms once prepared, else 0. */
    public int getDuration() {
        return prepared ? durationMs : 0;
    }

    private interface Report {
        void to(VideoEngineListener l);
    }

    private void report(final Report r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                VideoEngineListener l = listener;
                if (!released && l != null) {
                    r.to(l);
                }
            }
        });
    }

    private void reportSeek(final SeekCompletionListener l, final boolean success) {
        if (l == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    l.onCompletion(success);
                }
            }
        });
    }

    private void setPlaybackState(final int state) {
        playbackState = state;
        report(new Report() {
            @Override
            public void to(VideoEngineListener l) {
                l.onPlaybackStateChanged(TTVideoEngine.this, state);
            }
        });
    }

    private void setLoadState(final int state) {
        if (loadState == state) {
            return;
        }
        loadState = state;
        report(new Report() {
            @Override
            public void to(VideoEngineListener l) {
                l.onLoadStateChanged(TTVideoEngine.this, state);
            }
        });
    }

    private void reportTime(final int time) {
        report(new Report() {
            @Override
            public void to(VideoEngineListener l) {
                l.onCurrentPlaybackTimeUpdate(TTVideoEngine.this, time);
            }
        });
    }

    private BareVideoModel currentModel() {
        return source instanceof VideoModelSource ? ((VideoModelSource) source).videoModel() : null;
    }

    private static BareVideoInfo findStream(BareVideoModel model, Resolution resolution) {
        if (model == null) {
            return null;
        }
        for (BareVideoInfo info : model.getVideoInfos()) {
            if (info.getResolution() == resolution) {
                return info;
            }
        }
        return null;
    }

    private static boolean canOpen(BareVideoInfo info) {
        List<String> urls = info.getUrls();
        for (String url : urls) {
            if (url == null) {
                continue;
            }
            String u = url.toLowerCase(Locale.ROOT);
            if (u.startsWith("http://") || u.startsWith("https://") || u.startsWith("file://")) {
                return true;
            }
        }
        return false;
    }

    private void finishPrepare() {
        preparing = false;
        BareVideoModel model = currentModel();
        if (model == null || model.getVideoInfos().isEmpty()) {
            fail(Error.NO_VIDEO_MODEL, "no video model to play");
            return;
        }
        Resolution resolution = wantedResolution != null ? wantedResolution : ((VideoModelSource) source).resolution();
        BareVideoInfo info = findStream(model, resolution);
        if (info == null) {
            info = model.getVideoInfos().get(0);
        }
        long ms = (model.getDuration() > 0 ? model.getDuration() : PLAIN_LENGTH_S) * 1000L;
        if (!canOpen(info)) {
            fail(Error.CANNOT_OPEN, "no http://, https:// or file:// URL for " + info.getResolution());
            return;
        }
        stream = info;
        durationMs = (int) Math.min(Integer.MAX_VALUE, ms);
        positionMs = Math.min(startTime, durationMs);
        startTime = 0;
        prepared = true;
        final int width = info.getVWidth();
        final int height = info.getVHeight();
        report(new Report() {
            @Override
            public void to(VideoEngineListener l) {
                l.onPrepared(TTVideoEngine.this);
            }
        });
        report(new Report() {
            @Override
            public void to(VideoEngineListener l) {
                l.onVideoSizeChanged(TTVideoEngine.this, width, height);
            }
        });
        setLoadState(LOAD_STATE_PLAYABLE);
        if (playWhenPrepared) {
            startPlaying();
            report(new Report() {
                @Override
                public void to(VideoEngineListener l) {
                    l.onRenderStart(TTVideoEngine.this);
                }
            });
        } else {
            setPlaybackState(PLAYBACK_STATE_PAUSED);
        }
    }

    private void startPlaying() {
        lastTickUptime = SystemClock.uptimeMillis();
        setPlaybackState(PLAYBACK_STATE_PLAYING);
        scheduleTick();
    }

    /** The next tick: after the progress interval, or at the end if that comes sooner. */
    private void scheduleTick() {
        handler.removeCallbacks(tickTask);
        long delay = PROGRESS_INTERVAL_MS;
        if (!seeking) {
            long toEnd = (long) Math.ceil((durationMs - positionMs) / speed);
            delay = Math.max(1, Math.min(delay, toEnd));
        }
        handler.postDelayed(tickTask, delay);
    }

    /** Brings the position up to now. */
    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (playbackState == PLAYBACK_STATE_PLAYING && !seeking) {
            positionMs = Math.min(durationMs, positionMs + (now - lastTickUptime) * speed);
        }
        lastTickUptime = now;
    }

    private void tick() {
        advance();
        if (seeking) {
            scheduleTick();
            return;
        }
        reportTime((int) positionMs);
        if (positionMs < durationMs) {
            scheduleTick();
            return;
        }
        report(new Report() {
            @Override
            public void to(VideoEngineListener l) {
                l.onCompletion(TTVideoEngine.this);
            }
        });
        if (looping) {
            positionMs = 0;
            scheduleTick();
        } else {
            setPlaybackState(PLAYBACK_STATE_STOPPED);
        }
    }

    private void finishSeek() {
        advance();
        seeking = false;
        positionMs = seekTarget;
        SeekCompletionListener l = seekListener;
        seekListener = null;
        setLoadState(LOAD_STATE_PLAYABLE);
        reportSeek(l, true);
        reportTime(seekTarget);
        if (playbackState == PLAYBACK_STATE_PLAYING) {
            scheduleTick();
        }
    }

    /** Drops the prepared stream and all pending work; a pending seek fails. Reports no state. */
    private void reset() {
        handler.removeCallbacks(prepareTask);
        handler.removeCallbacks(tickTask);
        handler.removeCallbacks(seekTask);
        reportSeek(seekListener, false);
        seekListener = null;
        preparing = false;
        prepared = false;
        playWhenPrepared = false;
        seeking = false;
        stream = null;
        durationMs = 0;
        positionMs = 0;
        loadState = LOAD_STATE_UNKNOWN;
    }

    private void fail(int code, String description) {
        reset();
        final Error error = new Error(Error.DOMAIN, code, description);
        report(new Report() {
            @Override
            public void to(VideoEngineListener l) {
                l.onError(error);
            }
        });
        setLoadState(LOAD_STATE_ERROR);
        setPlaybackState(PLAYBACK_STATE_ERROR);
    }
}
