/*
 * Hosts the episode player: a vertical ViewPager2 over PlayPageAdapter, inside a FrameLayout that
 * also holds the host's control views. onCreateView builds the pager, picks the start page and
 * asks DataApi for the play info of every episode in one request. The answer is handled on the
 * main thread: models go to the adapter, or a failure is recorded in playInfoFailed, which pages
 * read through InnerListener. A touch leaves immersive mode and restarts its delay. The public
 * play controls forward to the adapter and do nothing once onDestroyView has cleared it, while
 * InnerListener passes the pages' reports on to the host listener.
 */
package com.bytedance.sdk.shortplay.internal;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.bytedance.sdk.shortplay.api.EpisodeData;
import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.bytedance.sdk.shortplay.api.ShortPlayFragment;
import com.bytedance.sdk.shortplay.internal.detail.DrawItemData;
import com.bytedance.sdk.shortplay.internal.detail.DrawItemEpisodeData;
import com.bytedance.sdk.shortplay.internal.detail.PlayPageAdapter;
import com.bytedance.sdk.shortplay.internal.detail.ShortPlayDetailPageInnerListener;
import com.ss.ttvideoengine.Resolution;

import org.json.JSONArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The episode player page: a vertical pager of the drama's episodes over {@link PlayPageAdapter},
 * whose pages play as they are shown. It fetches the episodes' play info when created.
 */
public class ShortPlayDetailFragment extends ShortPlayFragment {

    /** The resolution the user picked last; later episodes start at it when they offer it. */
    public static Resolution sUserChooseResolution;
    /**
     * Weak, so the static field does not keep a destroyed fragment alive. It is set in onResume
     * and cleared in onDestroyView only while it still points at this fragment.
     */
    private static WeakReference<ShortPlayDetailFragment> sCurrentActive;

    /**
     * Runs the immersive timer and brings the DataApi callbacks back onto the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A fresh random id for each fragment instance, so every opening of the page gets its own
     * session id.
     */
    private final String playSessionId = UUID.randomUUID().toString();

    private ShortPlay shortPlay;
    private PSSDK.DetailPageConfig config;
    private PSSDK.ShortPlayDetailPageListener listener;
    private PlayPageAdapter adapter;
    private ViewPager2 viewPager;
    /**
     * Set once the play-info request has failed; pages whose episode has no video model read it to
     * show the error view instead of the loading spinner.
     */
    private boolean playInfoFailed;
    /**
     * The configured visibility of the texts over the video. Immersive mode hides the texts
     * without changing this value, so leaving immersive mode restores the configured state.
     */
    private boolean textVisible = true;
    /**
     * Starts empty, so setImmersive can loop over it before, or without, any host views.
     */
    private List<View> controlViews = new ArrayList<>();
    private boolean immersive;
    /**
     * A single instance, so removeCallbacks can find and cancel the pending post.
     */
    private final Runnable enterImmersive = () -> setImmersive(true);

    public static ShortPlayDetailFragment getCurrentActive() {
        return sCurrentActive == null ? null : sCurrentActive.get();
    }

    /**
     * Must be called before onCreateView, which reads shortPlay and config. A null config is
     * replaced by the defaults, so later code never checks config for null.
     */
    public void setData(ShortPlay shortPlay, PSSDK.DetailPageConfig config, PSSDK.ShortPlayDetailPageListener listener) {
        this.shortPlay = shortPlay;
        this.config = config == null ? new PSSDK.DetailPageConfig() : config;
        this.listener = listener;
    }

    public EpisodePlayData getCurrentEpisode() {
        return adapter == null ? null : adapter.getCurrentEpisode();
    }

    public String getPlaySessionID() {
        return playSessionId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = new ViewPager2(inflater.getContext());
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        viewPager.setBackgroundColor(Color.BLACK);
        adapter = new PlayPageAdapter(shortPlay, config, new InnerListener());
        // Text type 0 is the drama's title and episode over the video.
        textVisible = !Boolean.FALSE.equals(config.textVisibility.get(0));
        adapter.setTextVisible(textVisible);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // onItemShown lets the adapter start the page. getItem gives null for a page
                // without an episode, which the host receives as an AD item with index -1.
                adapter.onItemShown(position);
                EpisodePlayData episode = adapter.getItem(position);
                if (listener != null) {
                    listener.onItemSelected(position, episode == null ? PSSDK.ShortPlayDetailPageListener.ItemType.AD
                            : PSSDK.ShortPlayDetailPageListener.ItemType.EPISODE, episode == null ? -1 : episode.episodeData.index);
                }
            }
        });
        // A start index not in the pager gives -1, and max turns it into 0. With playSingleItem
        // set, the pager always starts at 0.
        int start = config.playSingleItem ? 0 : Math.max(0, adapter.findPositionByEpisodeIndex(config.startPlayIndex));
        EpisodePlayData startEpisode = adapter.getItem(start);
        if (startEpisode != null) {
            // The start episode resumes at the configured second; PlayPageVH turns a positive
            // value into the engine's start time.
            startEpisode.playProgressInSeconds = config.startPlayAtTimeSeconds;
        }
        // No animation, so the pager opens straight on the start page.
        viewPager.setCurrentItem(start, false);
        loadPlayInfo();
        // A touch anywhere on the page leaves immersive mode and starts its delay again.
        FrameLayout root = new FrameLayout(inflater.getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // Only ACTION_DOWN resets the timer, so a drag resets it once. The event is still
                // passed on, so scrolling and taps work as usual.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    setImmersive(false);
                    scheduleImmersive();
                }
                return super.dispatchTouchEvent(event);
            }
        };
        root.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // A null list, or no listener at all, leaves controlViews empty.
        List<View> hostViews = listener == null ? null : listener.onObtainPlayerControlViews();
        if (hostViews != null) {
            controlViews = hostViews;
            for (View view : controlViews) {
                // A view that already has a parent is not added again, but setImmersive still
                // hides and shows it.
                if (view.getParent() == null) root.addView(view);
            }
        }
        // Starts the first delay before immersive mode.
        scheduleImmersive();
        return root;
    }

    /** Immersive mode hides the texts over the video and the host's control views. */
    private void setImmersive(boolean on) {
        // Returns when the state is unchanged, so the host hears about each switch once. A null
        // adapter means the view was destroyed.
        if (immersive == on || adapter == null) return;
        immersive = on;
        // The texts show only when the config allows them and the page is not immersive.
        adapter.setTextVisible(textVisible && !on);
        for (View view : controlViews) {
            view.setVisibility(on ? View.GONE : View.VISIBLE);
        }
        if (listener != null) {
            if (on) listener.onEnterImmersiveMode(); else listener.onExitImmersiveMode();
        }
    }

    private void scheduleImmersive() {
        // Removing first keeps a single pending switch. A delay of zero or less never enters
        // immersive mode automatically, but touches still leave it.
        mainHandler.removeCallbacks(enterImmersive);
        if (config.immersiveModeDelayMs > 0) {
            mainHandler.postDelayed(enterImmersive, config.immersiveModeDelayMs);
        }
    }

    private void loadPlayInfo() {
        // Collects the episodes in pager order and skips ad items.
        final List<EpisodePlayData> episodes = new ArrayList<>();
        List<Long> episodeIds = new ArrayList<>();
        for (DrawItemData item : adapter.getItemList()) {
            if (item instanceof DrawItemEpisodeData) {
                EpisodePlayData episode = ((DrawItemEpisodeData) item).episodePlayData;
                episodes.add(episode);
                episodeIds.add(episode.episodeData.id);
            }
        }
        DataApi.requestVideoPlayInfo(shortPlay.id, episodeIds, new DataApi.VideoPlayInfoListener() {
            @Override
            public void onSuccess(Map<String, JSONArray> playInfoByVid) {
                // Posted to the main thread. A null adapter means the view was destroyed while the
                // request ran, and the result is dropped.
                mainHandler.post(() -> {
                    if (adapter == null) return;
                    List<EpisodePlayData> updated = new ArrayList<>();
                    for (EpisodePlayData episode : episodes) {
                        JSONArray playInfo = playInfoByVid.get(episode.episodeData.vid);
                        // An episode whose vid has no entry keeps a null model and is left out of
                        // updateEpisodeItems.
                        if (playInfo != null) {
                            episode.videoModelWrapper = VodPlayerSDK.createVideoModel(episode.episodeData.vid, playInfo);
                            updated.add(episode);
                        }
                    }
                    adapter.updateEpisodeItems(updated);
                });
            }

            @Override
            public void onFail(PSSDK.ErrorInfo errorInfo) {
                mainHandler.post(() -> {
                    if (adapter == null) return;
                    // Pages that are shown later read this flag and show the error view instead of
                    // waiting.
                    playInfoFailed = true;
                    // When the host's onPlayFailed returns true, the host handles the failure and
                    // the error view is not shown.
                    if (listener == null || !listener.onPlayFailed(errorInfo)) adapter.showErrorView();
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment resumed last becomes the one getCurrentActive returns.
        sCurrentActive = new WeakReference<>(this);
        adapter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mainHandler.removeCallbacks(enterImmersive);
        // Another fragment may have become active since this one resumed, so only a reference to
        // this fragment is cleared.
        if (getCurrentActive() == this) {
            sCurrentActive = null;
        }
        adapter.destroy();
        // With the adapter null, the pending callbacks and the public controls become no-ops.
        adapter = null;
    }

    @Override
    public void startPlay() {
        if (adapter != null) adapter.startPlay();
    }

    @Override
    public void pausePlay() {
        if (adapter != null) adapter.pausePlay();
    }

    @Override
    public void startPlayIndex(int index) {
        if (adapter == null) return;
        int position = adapter.findPositionByEpisodeIndex(index);
        // An episode index that is not in the pager is ignored.
        if (position >= 0) {
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void setResolution(Resolution resolution) {
        // Static, so it outlives this fragment; each new engine in PlayPageVH starts at this
        // resolution.
        sUserChooseResolution = resolution;
        if (adapter != null) adapter.setResolution(resolution);
    }

    @Override
    public void setVideoSpeed(float speed) {
        if (adapter != null) adapter.setVideoSpeed(speed);
    }

    @Override
    public void setCurrentPlayTimeSeconds(int seconds) {
        if (adapter != null) adapter.setCurrentPlayTimeSeconds(seconds);
    }

    /** Passes the pages' reports to the host, moving on to the next episode at an episode's end. */
    private class InnerListener implements ShortPlayDetailPageInnerListener {
        @Override
        public boolean isPlayInfoFailed() {
            return playInfoFailed;
        }

        @Override
        public boolean isNeedBlock(ShortPlay play, int episodeIndex) {
            return listener != null && listener.isNeedBlock(play, episodeIndex);
        }

        @Override
        public void showAdIfNeed(ShortPlay play, int episodeIndex, PSSDK.ShortPlayBlockResultListener resultListener) {
            if (listener != null) listener.showAdIfNeed(play, episodeIndex, resultListener);
        }

        @Override
        public void onShortPlayPlayed(ShortPlay play, int episodeIndex, EpisodeData episode) {
            if (listener != null) listener.onShortPlayPlayed(play, episodeIndex, episode);
        }

        @Override
        public void onVideoPlayStateChanged(ShortPlay play, int episodeIndex, int state) {
            if (listener != null) listener.onVideoPlayStateChanged(play, episodeIndex, state);
        }

        @Override
        public void onProgressChange(ShortPlay play, int episodeIndex, int current, int duration) {
            if (listener != null) listener.onProgressChange(play, episodeIndex, current, duration);
        }

        @Override
        public void onVideoInfoFetched(ShortPlay play, int episodeIndex, PSSDK.VideoPlayInfo videoPlayInfo) {
            if (listener != null) listener.onVideoInfoFetched(play, episodeIndex, videoPlayInfo);
        }

        @Override
        public void onVideoPlayCompleted(ShortPlay play, int episodeIndex) {
            if (listener != null) listener.onVideoPlayCompleted(play, episodeIndex);
            // Moves on with animation only when the episode is not the last item. For example,
            // with 5 items and item 4 current, 4 + 1 < 5 is false, so the page stays.
            if (config.autoPlayNext && !config.playSingleItem && viewPager != null
                    && viewPager.getCurrentItem() + 1 < adapter.getItemCount()) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        }

        @Override
        public void onItemSelected(int position, ItemType type, int index) {
            if (listener != null) listener.onItemSelected(position, type, index);
        }

        @Override
        public void onExitImmersiveMode() {
            if (listener != null) listener.onExitImmersiveMode();
        }

        @Override
        public void onEnterImmersiveMode() {
            if (listener != null) listener.onEnterImmersiveMode();
        }

        @Override
        public List<View> onObtainPlayerControlViews() {
            // Returns an empty list rather than null when there is no host listener.
            return listener == null ? new ArrayList<>() : listener.onObtainPlayerControlViews();
        }

        @Override
        public void onOverScroll(int scrollY) {
            if (listener != null) listener.onOverScroll(scrollY);
        }

        @Override
        public boolean onPlayFailed(PSSDK.ErrorInfo errorInfo) {
            return listener != null && listener.onPlayFailed(errorInfo);
        }
    }
}
