/*
 * Gives the host app static calls that each pass their arguments straight to PSSDKInternal. It
 * also holds the config, listener and value types those calls take and report through. Results of
 * the data calls come back through the listener passed in, not as return values.
 * createDetailFragment returns the player page, which reports playback, ad and error events to a
 * ShortPlayDetailPageListener. A DetailPageConfig is made either with new or through its Builder,
 * which fills one instance in place.
 */
package com.bytedance.sdk.shortplay.api;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.shortplay.internal.DataApi;
import com.bytedance.sdk.shortplay.internal.PSSDKInternal;
import com.ss.ttvideoengine.Resolution;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The short-play SDK's public entry point. Every call forwards to {@link PSSDKInternal}.
 */
public final class PSSDK {

    /**
     * The constructor is private because the class holds only static calls and nested types, so
     * nothing creates an instance.
     */
    private PSSDK() {
    }

    /**
     * Returns a fixed string written into the class, not a value read from any file or from
     * PSSDKInternal.
     */
    public static String getVersion() {
        return "1.9.0.0";
    }

    /**
     * Nothing is returned. PSSDKInternal receives the listener, and its onInitFinished carries a
     * success flag and an ErrorInfo.
     */
    public static void init(Context context, Config config, PSSDKInitListener listener) {
        PSSDKInternal.init(context, config, listener);
    }

    /**
     * ErrorInfo.SDK_NOT_AVAILABLE_BY_AGE_LOWER_THAN_18 is the error this class defines for users
     * under 18.
     */
    public static void setEligibleAudience(boolean ageAllow) {
        PSSDKInternal.setEligibleAudience(ageAllow);
    }

    /**
     * The answer arrives as a ServiceAvailableResult passed to the listener.
     */
    public static void checkPlayStatus(ServiceCheckResultListener listener) {
        PSSDKInternal.checkPlayStatus(listener);
    }

    public static void getCategoryList(String language, CategoryListResultListener listener) {
        PSSDKInternal.getCategoryList(language, listener);
    }

    public static void requestFeedList(int page, int limit, FeedListResultListener listener) {
        PSSDKInternal.requestFeedList(page, limit, listener);
    }

    public static void requestPopularDrama(int page, int limit, List<Long> categoryIds, FeedListResultListener listener) {
        PSSDKInternal.requestPopularDrama(page, limit, categoryIds, listener);
    }

    public static void requestFeedListByCategoryIds(List<Long> categoryIds, List<Long> itemIds, int page, int limit,
                                                    FeedListResultListener listener) {
        PSSDKInternal.requestFeedListByCategoryIds(categoryIds, itemIds, page, limit, listener);
    }

    /**
     * Unlike the feed calls, this takes a plain DataListRequestListener. FeedListResultListener is
     * a subtype of it, so a feed listener also fits here.
     */
    public static void searchDrama(String keyword, boolean hasFuzzy, int page, int limit,
                                   DataApi.DataListRequestListener<ShortPlay> listener) {
        PSSDKInternal.searchDrama(keyword, hasFuzzy, page, limit, listener);
    }

    public static void setCollected(long dramaId, boolean collect, ActionResultListener listener) {
        PSSDKInternal.setCollected(dramaId, collect, listener);
    }

    public static void setLike(long dramaId, long episodeId, boolean like, ActionResultListener listener) {
        PSSDKInternal.setLike(dramaId, episodeId, like, listener);
    }

    public static void clearLocalCache() {
        PSSDKInternal.clearLocalCache();
    }

    public static void setContentLanguages(List<String> languages) {
        PSSDKInternal.setContentLanguages(languages);
    }

    /**
     * Forwards to createDramaDetailFragment. The returned ShortPlayFragment exposes startPlay,
     * pausePlay, startPlayIndex, resolution, speed and seek controls.
     */
    public static ShortPlayFragment createDetailFragment(ShortPlay shortPlay, DetailPageConfig config,
                                                         ShortPlayDetailPageListener listener) {
        return PSSDKInternal.createDramaDetailFragment(shortPlay, config, listener);
    }

    /** What the app hands to {@link #init}; appId, vodAppId, securityKey and licenseAssertPath are required. */
    public static class Config {
        public String appId;
        public String vodAppId;
        public String securityKey;
        /** Path of the player licence file under the app's assets. */
        public String licenseAssertPath;
        /**
         * Defaults to true, so a Config made with new asks for the video player to start along
         * with init unless the host sets it to false.
         */
        public boolean autoInitVideoPlayer = true;
        public String userId;
        /** A positive value overrides the SDK's request timeout. */
        public long requestTimeoutMs;
    }

    public static class ErrorInfo {
        /**
         * Shared success value. Its code 0 matches the server's success code that DataApi checks.
         */
        public static final ErrorInfo SUCCESS = new ErrorInfo(0, "success");
        public static final ErrorInfo SDK_NOT_AVAILABLE_BY_AGE_LOWER_THAN_18 =
                new ErrorInfo(10010, "the sdk is not available to users under 18");

        public final int code;
        public final String msg;

        /**
         * Both fields are final, so an ErrorInfo can't change after it is made, and the shared
         * constants stay as declared.
         */
        public ErrorInfo(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public String toString() {
            // For example, SUCCESS prints as ErrorInfo{code=0, msg='success'}.
            return "ErrorInfo{code=" + code + ", msg='" + msg + "'}";
        }
    }

    public enum ServiceAvailableResult {
        /**
         * DataApi.checkRegionValid maps a network failure to NETWORK_ERROR. Any other error, or a
         * false or missing is_support, maps to NOT_SUPPORT.
         */
        SUPPORT, NOT_SUPPORT, NETWORK_ERROR
    }

    public interface PSSDKInitListener {
        void onInitFinished(boolean success, ErrorInfo errorInfo);
    }

    public interface ServiceCheckResultListener {
        void onCheckResult(ServiceAvailableResult result);
    }

    public interface CategoryListResultListener {
        void onSuccess(List<ShortPlay.ShortPlayCategory> categories);

        void onFail(ErrorInfo errorInfo);
    }

    /**
     * Adds no methods, so a feed listener is simply a DataListRequestListener of ShortPlay under
     * another name.
     */
    public interface FeedListResultListener extends DataApi.DataListRequestListener<ShortPlay> {
    }

    public interface ActionResultListener {
        void onSuccess();

        void onFail(ErrorInfo errorInfo);
    }

    /** Ad revenue the host reports for the episode on screen. */
    public static class RevenueInfo {
    }

    /** Handed to {@link ShortPlayDetailPageListener#showAdIfNeed} for an episode that isNeedBlock blocked. */
    public interface ShortPlayBlockResultListener {
    }

    /** The resolutions an episode offers and the one it plays at. */
    public static class VideoPlayInfo {
        public final Resolution[] supportResolutions;
        public final Resolution currentResolution;

        /**
         * Keeps the array as given, without a copy, so later changes to it show through
         * supportResolutions.
         */
        public VideoPlayInfo(Resolution[] supportResolutions, Resolution currentResolution) {
            this.supportResolutions = supportResolutions;
            this.currentResolution = currentResolution;
        }
    }

    public interface ShortPlayDetailPageListener {
        /**
         * Tells onItemSelected whether the selected page shows an episode or an ad.
         */
        enum ItemType {
            EPISODE, AD
        }

        boolean isNeedBlock(ShortPlay shortPlay, int episodeIndex);

        void showAdIfNeed(ShortPlay shortPlay, int episodeIndex, ShortPlayBlockResultListener listener);

        void onShortPlayPlayed(ShortPlay shortPlay, int episodeIndex, EpisodeData episode);

        /** state 1: playing, 2: stopped or paused. */
        void onVideoPlayStateChanged(ShortPlay shortPlay, int episodeIndex, int state);

        /** current and duration in seconds. */
        void onProgressChange(ShortPlay shortPlay, int episodeIndex, int current, int duration);

        void onVideoInfoFetched(ShortPlay shortPlay, int episodeIndex, VideoPlayInfo videoPlayInfo);

        void onVideoPlayCompleted(ShortPlay shortPlay, int episodeIndex);

        void onItemSelected(int position, ItemType type, int index);

        void onExitImmersiveMode();

        void onEnterImmersiveMode();

        List<View> onObtainPlayerControlViews();

        void onOverScroll(int scrollY);

        /** Returns true when the host shows its own error view. */
        boolean onPlayFailed(ErrorInfo errorInfo);
    }

    /** Options of the episode player page. */
    public static class DetailPageConfig {
        public boolean playSingleItem;
        /** 1-based episode to start with. */
        public int startPlayIndex = 1;
        public int startPlayAtTimeSeconds;
        /**
         * Keyed by text type. Types never set have no entry.
         */
        public final Map<Integer, Boolean> textVisibility = new HashMap<>();
        public boolean hideLeftTopCloseAndTitle;
        public View.OnClickListener closeListener;
        /** Delay before the page hides its controls; 0 turns immersive mode off. */
        public int immersiveModeDelayMs;
        /**
         * autoPlayNext and displayProgressBar start out true, so a config from new or from an
         * untouched Builder keeps both on.
         */
        public boolean autoPlayNext = true;
        public boolean displayProgressBar = true;
        public int videoDisplayMode;

        public static class Builder {
            /**
             * Each setter writes straight into this one instance and returns the Builder for
             * chaining. build hands out that same object, so setters called after build still
             * change it.
             */
            private final DetailPageConfig config = new DetailPageConfig();

            public Builder startPlayIndex(int index) {
                config.startPlayIndex = index;
                return this;
            }

            public Builder startPlayAtTimeSeconds(int seconds) {
                config.startPlayAtTimeSeconds = seconds;
                return this;
            }

            /**
             * Each call adds or replaces one entry, so a second call with the same textType keeps
             * only the last flag.
             */
            public Builder displayTextVisibility(int textType, boolean visible) {
                config.textVisibility.put(textType, visible);
                return this;
            }

            /**
             * Sets the flag and the close listener in one call, so calling it again replaces both.
             */
            public Builder hideLeftTopCloseAndTitle(boolean hide, View.OnClickListener closeListener) {
                config.hideLeftTopCloseAndTitle = hide;
                config.closeListener = closeListener;
                return this;
            }

            /**
             * delayMs is stored as given. Immersive mode stays off without any call, since the
             * default is 0.
             */
            public Builder enableImmersiveMode(int delayMs) {
                config.immersiveModeDelayMs = delayMs;
                return this;
            }

            public Builder playSingleItem(boolean single) {
                config.playSingleItem = single;
                return this;
            }

            public Builder enableAutoPlayNext(boolean autoPlayNext) {
                config.autoPlayNext = autoPlayNext;
                return this;
            }

            public Builder displayProgressBar(boolean display) {
                config.displayProgressBar = display;
                return this;
            }

            public Builder setVideoDisplayMode(int mode) {
                config.videoDisplayMode = mode;
                return this;
            }

            /**
             * Returns the Builder's own instance, not a copy, so calling build twice gives the
             * same object.
             */
            public DetailPageConfig build() {
                return config;
            }
        }
    }
}
