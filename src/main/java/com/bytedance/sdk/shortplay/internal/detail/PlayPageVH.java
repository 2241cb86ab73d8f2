/*
 * Drives one page of an episode pager. bind stores the episode item and sets its texts. onVHShow
 * either hands the episode to the listener's ad gate or calls startPlay, which creates a
 * TTVideoEngine once the episode's video model is present. The engine draws on the SurfaceView's
 * surface, which can arrive before or after it. The engine reports back through the
 * VideoEngineListener methods, which update the loading and error views, the progress bar, the
 * episode's saved progress and the page listener. releaseEngine ends playback on a rebind to other
 * play data, and on stop and destroy.
 */
package com.bytedance.sdk.shortplay.internal.detail;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.shortplay.R;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.bytedance.sdk.shortplay.api.view.PSPlayLoadingView;
import com.bytedance.sdk.shortplay.api.view.PSSeekBar;
import com.bytedance.sdk.shortplay.api.view.PSVideoProgressBar;
import com.bytedance.sdk.shortplay.internal.EpisodePlayData;
import com.bytedance.sdk.shortplay.internal.ShortPlayDetailFragment;
import com.bytedance.sdk.shortplay.internal.VideoEnginePreload;
import com.bytedance.sdk.shortplay.internal.VodPlayerSDK;
import com.ss.ttm.player.PlaybackParams;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.VideoEngineListener;
import com.ss.ttvideoengine.utils.Error;

/**
 * One episode page: it plays the episode through the video engine when shown, and reports play
 * state, progress, video info, completion and failures to the page listener.
 */
public class PlayPageVH extends DrawItemVH implements VideoEngineListener {

    private final PlayPageAdapter adapter;
    private final PSSDK.DetailPageConfig config;
    /**
     * The page listener both gates episodes, through isNeedBlock and showAdIfNeed, and receives
     * the play reports.
     */
    private final ShortPlayDetailPageInnerListener listener;

    private final SurfaceView videoView;
    private final View topBar;
    private final TextView topTitleView;
    private final View textLayout;
    private final TextView titleView;
    private final TextView episodeView;
    private final TextView errorView;
    private final PSVideoProgressBar progressBar;
    private final PSPlayLoadingView loadingView;

    /**
     * Stays null until the first bind with episode data; the entry points that check it return
     * early until then.
     */
    private DrawItemEpisodeData item;
    /**
     * Created lazily by startPlay and set back to null by releaseEngine, so a non-null engine
     * means this page holds a live player.
     */
    private TTVideoEngine engine;
    /**
     * Kept so that an engine created after the surface exists can be given it at once. It is null
     * while the SurfaceView has no surface.
     */
    private Surface surface;
    /**
     * Set on the first PLAYING report and not reset anywhere in this class, so hasPlayed and the
     * elapsed time count from that first start.
     */
    private boolean played;
    private long playStartTime;

    public PlayPageVH(View itemView, PlayPageAdapter adapter, PSSDK.DetailPageConfig config,
                      ShortPlayDetailPageInnerListener listener) {
        super(itemView);
        this.adapter = adapter;
        this.config = config;
        this.listener = listener;
        videoView = itemView.findViewById(R.id.pssdk_video_view);
        topBar = itemView.findViewById(R.id.pssdk_top_bar);
        topBar.setVisibility(config.hideLeftTopCloseAndTitle ? View.GONE : View.VISIBLE);
        topTitleView = itemView.findViewById(R.id.pssdk_top_title);
        itemView.findViewById(R.id.pssdk_close).setOnClickListener(v -> {
            // Without a closeListener in the config, the close button does nothing.
            if (config.closeListener != null) config.closeListener.onClick(v);
        });
        textLayout = itemView.findViewById(R.id.pssdk_text_layout);
        titleView = itemView.findViewById(R.id.pssdk_title);
        episodeView = itemView.findViewById(R.id.pssdk_episode);
        errorView = itemView.findViewById(R.id.pssdk_error);
        progressBar = itemView.findViewById(R.id.pssdk_progress_bar);
        // With the bar enabled it starts INVISIBLE, so it keeps its space in the layout. When
        // disabled it is GONE.
        progressBar.setVisibility(config.displayProgressBar ? View.INVISIBLE : View.GONE);
        progressBar.setSeekBarChangeListener(new PSSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(PSSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(PSSeekBar seekBar) {
                // A seek happens only when the drag ends, with the bar's progress taken as
                // seconds. Changes during the drag are ignored.
                setCurrentPlayTimeSeconds(seekBar.getProgress());
            }
        });
        loadingView = new PSPlayLoadingView(itemView.getContext());
        loadingView.setVisibility(View.GONE);
        ((FrameLayout) itemView).addView(loadingView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder.getSurface();
                // Whichever of surface and engine comes second connects them, either here or in
                // startPlay.
                if (engine != null) engine.setSurface(surface);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The engine is detached before the surface is dropped, so it does not keep
                // drawing into a destroyed surface.
                if (engine != null) engine.setSurface(null);
                surface = null;
            }
        });
    }

    private ShortPlay shortPlay() {
        return item.shortPlay;
    }

    private int episodeIndex() {
        return item.episodePlayData.episodeData.index;
    }

    @Override
    public void bind(DrawItemData drawItemData, Object payload) {
        // Payload binds and items that are not episodes change nothing here.
        if (payload != null || !(drawItemData instanceof DrawItemEpisodeData)) {
            return;
        }
        DrawItemEpisodeData newItem = (DrawItemEpisodeData) drawItemData;
        // Play data is compared by reference. Only different play data releases the old engine, so
        // rebinding the same episode keeps playback as it is.
        if (item != null && item.episodePlayData != newItem.episodePlayData) {
            releaseEngine();
        }
        item = newItem;
        titleView.setText(item.shortPlay.title);
        topTitleView.setText(item.shortPlay.title);
        episodeView.setText(itemView.getContext().getString(R.string.pssdk_episode, episodeIndex()));
        // Text visibility follows the adapter's current setting, so a recycled page matches the
        // others.
        setTextVisible(adapter.isTextVisible());
        // A recycled page may still show the previous item's error.
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onVHShow() {
        if (item == null) {
            return;
        }
        // For a blocked episode the listener is asked to show an ad, and playback does not start
        // here.
        if (listener.isNeedBlock(shortPlay(), episodeIndex())) {
            listener.showAdIfNeed(shortPlay(), episodeIndex(), null);
            return;
        }
        startPlay();
    }

    @Override
    public void startPlay() {
        if (item == null) {
            return;
        }
        EpisodePlayData episode = item.episodePlayData;
        // An existing engine is only resumed, keeping its position, speed and resolution.
        if (engine == null) {
            if (episode.videoModelWrapper == null) {
                // Until the play info arrives the page shows this item again when it does.
                if (listener.isPlayInfoFailed()) {
                    // If loading the play info already failed, the error view is shown instead of
                    // the spinner.
                    showErrorView();
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }
                return;
            }
            engine = VodPlayerSDK.obtainVideoEngine(itemView.getContext(), episode, false);
            if (engine == null) {
                // A missing engine goes through onError, like an engine failure, so the listener
                // or the error view handles it.
                onError(new Error(Error.DOMAIN, Error.NO_VIDEO_MODEL, "no video engine"));
                return;
            }
            engine.setVideoEngineListener(this);
            // A resolution the user picked, held in a static field, applies to every new engine.
            if (ShortPlayDetailFragment.sUserChooseResolution != null) {
                engine.configResolution(ShortPlayDetailFragment.sUserChooseResolution);
            }
            // A page that moves on by itself plays each episode once.
            engine.setLooping(!config.autoPlayNext);
            // Speed comes from the adapter, so a new page plays at the speed already set.
            engine.setPlaybackParams(new PlaybackParams().setSpeed(adapter.getVideoSpeed()));
            if (episode.playProgressInSeconds > 0) {
                // Saved progress in seconds becomes a start time in milliseconds, so 42 s starts
                // at 42000. At 0 it plays from the start.
                engine.setStartTime(episode.playProgressInSeconds * 1000);
            }
            if (surface != null) {
                engine.setSurface(surface);
            }
            // The spinner stays until onPrepared or releaseEngine hides it.
            loadingView.setVisibility(View.VISIBLE);
        }
        errorView.setVisibility(View.GONE);
        engine.play();
    }

    @Override
    public void pausePlay() {
        if (engine != null) {
            engine.pause();
        }
    }

    @Override
    public void onPause() {
        pausePlay();
    }

    @Override
    public void stop() {
        releaseEngine();
    }

    @Override
    public void destroy() {
        releaseEngine();
    }

    private void releaseEngine() {
        if (engine != null) {
            engine.release();
            engine = null;
            // State 2 matches what onPlaybackStateChanged reports on pause or stop, so the
            // listener sees the page stopped.
            if (item != null) listener.onVideoPlayStateChanged(shortPlay(), episodeIndex(), 2);
        }
        // Hidden even when there was no engine, as on a page that was still waiting for play info.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void setMuted(boolean muted) {
        if (engine != null) {
            engine.setIsMute(muted);
        }
    }

    @Override
    public void setResolution(Resolution resolution) {
        if (engine != null) {
            engine.configResolution(resolution);
        }
    }

    @Override
    public void setVideoSpeed(float speed) {
        if (engine != null) {
            engine.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    @Override
    public void setCurrentPlayTimeSeconds(int seconds) {
        if (engine != null) {
            // Seconds become milliseconds. Without an engine the seek is ignored.
            engine.seekTo(seconds * 1000, null);
        }
    }

    @Override
    public EpisodePlayData getEpisode() {
        return item == null ? null : item.episodePlayData;
    }

    @Override
    public boolean hasPlayed() {
        return played;
    }

    @Override
    public long getElapseTimeFromPlayStart() {
        // Milliseconds since the first PLAYING report, on the elapsedRealtime clock, which
        // wall-clock changes don't move. It is 0 before that report.
        return played ? SystemClock.elapsedRealtime() - playStartTime : 0;
    }

    public void setTextVisible(boolean visible) {
        textLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showErrorView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    // ---- the engine's reports ----

    @Override
    public void onPrepared(TTVideoEngine engine) {
        loadingView.setVisibility(View.GONE);
        if (config.displayProgressBar) {
            // Duration in milliseconds is cut to whole seconds, so 95500 ms gives a maximum of 95.
            progressBar.setMaxSeconds(engine.getDuration() / 1000);
        }
        // The supported resolutions come from the episode's video model and the current one from
        // the engine.
        Resolution[] resolutions = item.episodePlayData.videoModelWrapper.videoModel.getSupportResolutions();
        listener.onVideoInfoFetched(shortPlay(), episodeIndex(),
                new PSSDK.VideoPlayInfo(resolutions, engine.getCurrentResolution()));
    }

    /** Display mode 2 fits the video's width, centred; any other mode fills the page. */
    @Override
    public void onVideoSizeChanged(TTVideoEngine engine, int width, int height) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        // In mode 2, a 1080-pixel-wide page and a 1920x1080 video give 1080 * 1080 / 1920 = 607
        // pixels of height, in integer arithmetic. A zero size falls back to filling the page.
        lp.height = config.videoDisplayMode == 2 && width > 0 && height > 0
                ? itemView.getWidth() * height / width : FrameLayout.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        videoView.setLayoutParams(lp);
    }

    @Override
    public void onPlaybackStateChanged(TTVideoEngine engine, int playbackState) {
        if (playbackState == TTVideoEngine.PLAYBACK_STATE_PLAYING) {
            // Only the first PLAYING report counts as a play and preloads the item at the next
            // adapter position. Later ones, after pauses, just report state 1.
            if (!played) {
                played = true;
                playStartTime = SystemClock.elapsedRealtime();
                listener.onShortPlayPlayed(shortPlay(), episodeIndex(), item.episodePlayData.episodeData);
                VideoEnginePreload.preload(itemView.getContext(), adapter.getItem(getAdapterPosition() + 1));
            }
            listener.onVideoPlayStateChanged(shortPlay(), episodeIndex(), 1);
        } else if (playbackState == TTVideoEngine.PLAYBACK_STATE_PAUSED
                || playbackState == TTVideoEngine.PLAYBACK_STATE_STOPPED) {
            listener.onVideoPlayStateChanged(shortPlay(), episodeIndex(), 2);
        }
    }

    @Override
    public void onCurrentPlaybackTimeUpdate(TTVideoEngine engine, int currentPlaybackTime) {
        // The engine reports milliseconds, so 12750 becomes 12 s. It is stored in the episode data
        // so that a new engine for this episode starts there.
        int seconds = currentPlaybackTime / 1000;
        item.episodePlayData.playProgressInSeconds = seconds;
        if (config.displayProgressBar) {
            progressBar.setProgressSeconds(seconds);
        }
        listener.onProgressChange(shortPlay(), episodeIndex(), seconds, engine.getDuration() / 1000);
    }

    @Override
    public void onCompletion(TTVideoEngine engine) {
        // Reset so the episode starts from the beginning if it is played again.
        item.episodePlayData.playProgressInSeconds = 0;
        listener.onVideoPlayCompleted(shortPlay(), episodeIndex());
    }

    @Override
    public void onError(Error error) {
        loadingView.setVisibility(View.GONE);
        // When onPlayFailed returns true the listener has taken the failure, and the page's own
        // error view stays hidden.
        if (!listener.onPlayFailed(new PSSDK.ErrorInfo(error.code, error.description))) {
            showErrorView();
        }
    }
}
