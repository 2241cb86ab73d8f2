/*
 * Holds the SDK's process-wide state and forwards public calls to the data and player layers. init
 * moves an atomic state from IDLE to ING and validates the context and config. It then finishes
 * player, logging, token and network setup on a worker thread. invokeInitFinishCallback sets the
 * state to DONE, or back to IDLE on failure, and notifies each queued listener once. Feed, search
 * and like calls pass through to DataApi, some adding a sort type or the current playback
 * position. The detail page can be created only after a successful init with the audience flag
 * set.
 */
package com.bytedance.sdk.shortplay.internal;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlay;
import com.bytedance.sdk.shortplay.api.ShortPlayFragment;
import com.bytedance.sdk.shortplay.internal.stragegy.StrategyCenterUtils;
import com.bytedance.sdk.shortplay.internal.utils.NetworkUtil;
import com.ss.ttvideoengine.TTVideoEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class PSSDKInternal {
    private static final String TAG = "PSSDK.Internal";
    /**
     * Values of sInitializeState; a failed init returns the state to IDLE, so init can be called
     * again.
     */
    public static final int INITIALIZE_IDLE = 0;// 初始化前
    public static final int INITIALIZE_ING = 1; //初始化中
    public static final int INITIALIZE_DONE = 2; //初始化成功

    /**
     * Sort types passed to DataApi.requestFeedList: random for general feeds, SORT_TYPE_VV for
     * popular dramas and id order for tag lookups.
     */
    public static final int SORT_TYPE_RANDOM = 1;
    public static final int SORT_TYPE_VV = 2;
    public static final int SORT_TYPE_ID = 3;


    /**
     * Set by init, preferring the application context, even when the later config checks fail.
     */
    private static Context sContext;

    private static PSSDK.Config config;
    /**
     * Listeners waiting for the current or next init outcome; emptied after each notification.
     */
    private static final CopyOnWriteArrayList<PSSDK.PSSDKInitListener> sListeners = new CopyOnWriteArrayList<>();
    private static final AtomicInteger sInitializeState = new AtomicInteger(INITIALIZE_IDLE);

    /**
     * Synchronized with invokeInitFinishCallback, so a listener either sees DONE and is answered
     * at once or is queued before the callbacks run. While the state is IDLE or ING, the listener
     * waits for the next outcome.
     */
    public static synchronized void addInitializeListener(PSSDK.PSSDKInitListener listener) {
        if (listener != null) {
            if (sInitializeState.get() == INITIALIZE_DONE) {
                listener.onInitFinished(true, PSSDK.ErrorInfo.SUCCESS);
            } else {
                sListeners.add(listener);
            }
        }
    }

    /**
     * A null listener returns without asking DataApi, since no one would receive the result.
     */
    public static void checkPlayStatus(final PSSDK.ServiceCheckResultListener listener) {
        if (listener == null) {
            return;
        }
        DataApi.checkRegionValid(new PSSDK.ServiceCheckResultListener() {
            @Override
            public void onCheckResult(final PSSDK.ServiceAvailableResult result) {
                ConsoleLogger.d("checkPlayStatus: result is ", result);
                if (listener != null) listener.onCheckResult(result);
            }
        });
    }

    public static void clearLocalCache() {
        // Runs on a worker thread. The player's caches are cleared before the SDK cache directory
        // is deleted, and a null directory is skipped.
        ThreadUtils.runOnWorkThread(new ThreadUtils.IRunnable("clearCache") {
            @Override
            public void run() {
                TTVideoEngine.clearAllCaches();
                File cacheRoot = DeviceUtils.getCacheRootDir();
                if (cacheRoot != null) {
                    DeviceUtils.deleteFile(cacheRoot);
                }
            }
        });
    }


    public static ShortPlayFragment createDramaDetailFragment(ShortPlay shortPlay,
                                                              PSSDK.DetailPageConfig pageConfig,
                                                              PSSDK.ShortPlayDetailPageListener pageListener) {
        // Each failed check logs a warning and returns null, so callers must handle a null
        // fragment. The shortPlay data is checked first, then the init state, then the audience
        // flag.
        if (shortPlay == null) {
            ConsoleLogger.w("create detail page fail, shortPlay is null");
            return null;
        }
        if (shortPlay.total <= 0) {
            ConsoleLogger.w("create detail page fail, shortPlay.total is " + shortPlay.total);
            return null;
        }
        if (shortPlay.id == 0) {
            ConsoleLogger.w("create detail page fail, shortPlay.id is " + shortPlay.id);
            return null;
        }
        if (PSSDKInternal.getInitializeState() != PSSDKInternal.INITIALIZE_DONE) {
            ConsoleLogger.w("create detail page fail, sdk is not init finished");
            return null;
        }
        // sEligibleAudience is false until setEligibleAudience(true) is called, so the page cannot
        // be created before that.
        if (!sEligibleAudience) {
            ConsoleLogger.w("create detail page fail, " + PSSDK.ErrorInfo.SDK_NOT_AVAILABLE_BY_AGE_LOWER_THAN_18.msg);
            return null;
        }
        ShortPlayDetailFragment detailFragment = new ShortPlayDetailFragment();
        detailFragment.setData(shortPlay, pageConfig, pageListener);
        return detailFragment;
    }

    public static void getCategoryList(String language, final PSSDK.CategoryListResultListener listener) {
        DataApi.requestCategoryList(language, listener);
    }

    public static PSSDK.Config getConfig() {
        return config;
    }

    public static Context getContext() {
        return sContext;
    }

    public static int getInitializeState() {
        return sInitializeState.get();
    }


    /**
     * 初始化 sdk，这是第一个要调用的方法
     */
    public static void init(Context context, final PSSDK.Config config, PSSDK.PSSDKInitListener listener) {
        // Only the caller that moves the state out of IDLE continues. A caller arriving while init
        // is running has its listener registered, so it hears the outcome of that init.
        if (!sInitializeState.compareAndSet(INITIALIZE_IDLE, INITIALIZE_ING)) {
            addInitializeListener(listener);
            return;
        }

        // Registered first, so every failure below reaches this call's listener too.
        if (listener != null) {
            sListeners.add(listener);
        }

        // Failures here call invokeInitFinishCallback while the state is ING, so the state resets
        // to IDLE and the queued listeners hear the error.
        if (context == null) {
            invokeInitFinishCallback(new PSSDK.ErrorInfo(-1, "context is null"));
            return;
        }


        // Assigned before config is checked, so sContext stays set even when init then fails.
        sContext = context;
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            sContext = appContext;
        }

        if (config == null) {
            invokeInitFinishCallback(new PSSDK.ErrorInfo(-1, "config is null"));
            return;
        }

        if (TextUtils.isEmpty(config.appId)) {
            invokeInitFinishCallback(new PSSDK.ErrorInfo(-1, "appId is invalid"));
            return;
        }

        if (TextUtils.isEmpty(config.vodAppId)) {
            invokeInitFinishCallback(new PSSDK.ErrorInfo(-1, "vodAppId is invalid"));
            return;
        }

        if (TextUtils.isEmpty(config.securityKey)) {
            invokeInitFinishCallback(new PSSDK.ErrorInfo(-1, "securityKey is invalid"));
            return;
        }
        if (TextUtils.isEmpty(config.licenseAssertPath)) {
            invokeInitFinishCallback(new PSSDK.ErrorInfo(-1, "licenseAssertPath is empty"));
            return;
        }
        // Stored only after every required field passes, so getConfig returns null until a valid
        // init, and a NetClient created while it is null uses the strategy timeout.
        PSSDKInternal.config = config;

        ConsoleLogger.d("package=", context.getPackageName());
        ConsoleLogger.d("appId=", config.appId);
        ConsoleLogger.d("vodAppId=", config.vodAppId);
        // The security key is never logged; a mask is printed instead.
        ConsoleLogger.d("securityKey=", "******");
        ConsoleLogger.d("licenseAssertPath=", config.licenseAssertPath);
        ConsoleLogger.d("version=", PSSDK.getVersion());
        ConsoleLogger.d("autoInitVideoPlayer=", config.autoInitVideoPlayer);

        // Taken before queueing, so the worker's start time minus this gives the queue wait
        // reported in sdk_init.
        final long startTime = SystemClock.elapsedRealtime();
        ThreadUtils.runOnWorkThread(new ThreadUtils.IRunnable("init") {
            @Override
            public void run() {
                final long taskStartTime = SystemClock.elapsedRealtime();
                try {
                    // The steps run in order on the worker; a throw before the success callback
                    // fails init and resets the state to IDLE.
                    APMHelper.initApm(sContext);
                    long loggerUsedTime = AppLogger.init(sContext);
                    long playerUsedTime = VodPlayerSDK.initVideoPlayerSDK(sContext);
                    long endTime = SystemClock.elapsedRealtime();
                    TokenHelper.init();

                    NetworkUtil.init(sContext);
                    // Listeners hear success before the lifecycle helper, user agent and strategy
                    // center are set up, so an error in those later steps is only logged.
                    invokeInitFinishCallback(PSSDK.ErrorInfo.SUCCESS);
                    // othersUsedTime covers the time from endTime through token and network setup
                    // and the success callbacks. Example: startTime 1000, taskStartTime 1040 and a
                    // report at 1300 give duration 300 and task_wait_time 40.
                    reportInitEvent(startTime, taskStartTime, loggerUsedTime, playerUsedTime,
                            SystemClock.elapsedRealtime() - endTime);
                    ActivityLifeCycleHelper.init(sContext);
                    DeviceUtils.getUA();
                    StrategyCenterUtils.initStrategyCenter(context);
                } catch (Throwable throwable) {
                    ConsoleLogger.e("init fail", throwable);
                    invokeInitFinishCallback(new PSSDK.ErrorInfo(-1, throwable.getMessage()));
                }
            }
        });
    }


    /**
     * Once init has left ING, with no listeners this returns before touching the state, so an
     * error after success leaves it DONE. The state is set before the callbacks, so listeners see
     * it already updated. Clearing afterwards means each listener is called at most once.
     */
    private static synchronized void invokeInitFinishCallback(PSSDK.ErrorInfo error) {
        if (sListeners.isEmpty() && sInitializeState.get() != INITIALIZE_ING) {
            return;
        }

        // Success is recognised by identity with the SUCCESS constant; any other ErrorInfo
        // instance, even one with the same content, takes the failure path.
        if (PSSDK.ErrorInfo.SUCCESS == error) {
            sInitializeState.set(INITIALIZE_DONE);
            for (PSSDK.PSSDKInitListener listener : sListeners) {
                listener.onInitFinished(true, PSSDK.ErrorInfo.SUCCESS);
            }
        } else {
            sInitializeState.set(INITIALIZE_IDLE);
            for (PSSDK.PSSDKInitListener listener : sListeners) {
                listener.onInitFinished(false, error);
            }
        }

        sListeners.clear();
    }

    /**
     * Any failure while filling params, license parsing included, is logged, and the event is
     * still sent with the fields put so far.
     */
    private static void reportInitEvent(long startTime, long taskStartTime,
                                        long loggerUsedTime, long playerUsedTime, long othersUsedTime) {
        JSONObject params = new JSONObject();

        try {
            params.put("duration", SystemClock.elapsedRealtime() - startTime);
            params.put("task_wait_time", taskStartTime - startTime);
            params.put("logger_used_time", loggerUsedTime);
            params.put("player_used_time", playerUsedTime);
            params.put("others_used_time", othersUsedTime);
            VodPlayerSDK.parseAssetLicenseFile();
            VodPlayerSDK.LicenseFileInfo info = VodPlayerSDK.assetLicenseFileInfo;
            // License fields are added only when parsing produced info.
            if (info != null) {
                params.put("lic_id", info.id);
                params.put("lic_type", info.type);
                params.put("lic_edition", info.edition);
                params.put("lic_start_time", info.startTime);
                params.put("lic_expire_time", info.expireTime);
            }

        } catch (Exception e) {
            ConsoleLogger.e("", e);
        }

        AppLogger.onEvent("sdk_init", params);
    }


    public static void reportRevenueInfo(PSSDK.RevenueInfo revenueInfo) {
        // With no active detail fragment, the revenue is reported with a null episode and session
        // id.
        ShortPlayDetailFragment playFragment = ShortPlayDetailFragment.getCurrentActive();
        EpisodePlayData current = null;
        String playSessionId = null;
        if (playFragment != null) {
            current = playFragment.getCurrentEpisode();
            playSessionId = playFragment.getPlaySessionID();
        }

        AppLogger.reportRevenue(current, playSessionId, revenueInfo);
    }

    public static void requestDramaByTag(long tagId, int page, int limit, final PSSDK.FeedListResultListener listener) {
        // A non-positive tag id fails synchronously with an ErrorInfo, and no request is sent.
        if (tagId <= 0) {
            if (listener != null) {
                listener.onFail(new PSSDK.ErrorInfo(-1, "tagId should be greater than 0"));
            }
            return;
        }
        // The single tag is wrapped in a list because requestFeedList takes tag ids as a list;
        // results are ordered by id.
        List<Long> tagIds = new ArrayList<>();
        tagIds.add(tagId);
        DataApi.requestFeedList(null, null, tagIds, page, limit, SORT_TYPE_ID, listener);
    }

    public static void requestFeedList(int page, int limit, final PSSDK.FeedListResultListener listener) {
        DataApi.requestFeedList(null, null, null, page, limit, SORT_TYPE_RANDOM, listener);
    }

    public static void requestFeedListByCategoryIds(List<Long> categoryIds,
                                                    List<Long> itemIds, int page, int limit,
                                                    final PSSDK.FeedListResultListener listener) {
        DataApi.requestFeedList(categoryIds, itemIds, null, page, limit, SORT_TYPE_RANDOM, listener);
    }

    public static void requestNewDrama(int page, int limit, final PSSDK.FeedListResultListener listener) {
        DataApi.requestLatestFeedList(page, limit, listener);
    }

    public static void requestPopularDrama(int page, int limit, List<Long> categoryIds, final PSSDK.FeedListResultListener listener) {
        // Same feed request as requestFeedListByCategoryIds but sorted by SORT_TYPE_VV; null
        // categoryIds are passed through unchanged.
        DataApi.requestFeedList(categoryIds, null, null, page, limit, SORT_TYPE_VV, listener);
    }

    public static void searchDrama(String keyword, boolean hasFuzzy, int page, int limit,
                                   final DataApi.DataListRequestListener<ShortPlay> listener) {
        DataApi.search(keyword, hasFuzzy, page, limit, listener);
    }

    public static void setCollected(long dramaId, boolean collect,
                                    final PSSDK.ActionResultListener listener) {
        DataApi.collect(dramaId, collect, listener);
    }

    public static void setLike(long dramaId, long episodeId, boolean like,
                               final PSSDK.ActionResultListener listener) {
        ShortPlayDetailFragment playFragment = ShortPlayDetailFragment.getCurrentActive();
        EpisodePlayData current = null;
        // Stays -1 unless the active fragment is playing the very episode being liked, in which
        // case its progress in seconds is sent.
        int currentPosition = -1;
        if (playFragment != null) {
            current = playFragment.getCurrentEpisode();
            if (current != null
                    && current.episodeData.id == episodeId) {
                currentPosition = current.playProgressInSeconds;
            }
        }

        DataApi.reportLikeAction(dramaId, episodeId, like, currentPosition, listener);
    }

    /**
     * Defaults to false; setEligibleAudience is the only method here that changes it.
     */
    public static boolean sEligibleAudience;

    public static void setEligibleAudience(boolean ageAllow) {
        sEligibleAudience = ageAllow;
    }

    public static final List<String> sSubtitleLanguages = new CopyOnWriteArrayList<>();

    /**
     * Replaces the whole list; a null or empty language leaves it empty.
     */
    public static void setContentLanguage(String subtitleLanguage) {
        sSubtitleLanguages.clear();
        if (!TextUtils.isEmpty(subtitleLanguage)) {
            sSubtitleLanguages.add(subtitleLanguage);
        }
    }

    /**
     * Null and empty entries are dropped, so a list holding only such entries clears the
     * languages.
     */
    public static void setContentLanguages(List<String> subtitleLanguages) {
        sSubtitleLanguages.clear();
        if (subtitleLanguages != null) {
            for (String subtitleLanguage : subtitleLanguages) {
                if (!TextUtils.isEmpty(subtitleLanguage)) {
                    sSubtitleLanguages.add(subtitleLanguage);
                }
            }
        }
    }

    /**
     * Returns a read-only view of the live list, so later set calls show through it.
     */
    public static List<String> getContentLanguages() {
        return Collections.unmodifiableList(sSubtitleLanguages);
    }

    public static final List<String> sVoiceLanguages = new CopyOnWriteArrayList<>();

    /**
     * Applies the same filtering and replacement rules as setContentLanguages.
     */
    public static void setVoiceLanguages(List<String> voiceLanguages) {
        sVoiceLanguages.clear();
        if (voiceLanguages != null) {
            for (String voiceLanguage : voiceLanguages) {
                if (!TextUtils.isEmpty(voiceLanguage)) {
                    sVoiceLanguages.add(voiceLanguage);
                }
            }
        }
    }

    /**
     * Read-only view that reflects later setVoiceLanguages calls.
     */
    public static List<String> getVoiceLanguages() {
        return Collections.unmodifiableList(sVoiceLanguages);
    }
}
