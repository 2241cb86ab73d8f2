/*
 * Connects the short-play SDK to the TTVideoEngine player. It sets up the player environment and
 * video cache, turns server play-info JSON into a bare video model, picks a starting resolution,
 * and builds engines bound to that model. The usual path is createVideoModel producing a
 * VideoModelWrapper that is stored on EpisodePlayData; obtainVideoEngine then calls
 * createStrategySource, which calls autoChooseResolution. obtainVideoEngine returns null while Env
 * has no config, and initVideoPlayerSDK calls Env.init only when autoInitVideoPlayer is on. The
 * shared static state is the cached version string and the parsed asset license info.
 */
package com.bytedance.sdk.shortplay.internal;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.pandora.common.env.config.VodConfig;

import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.internal.player.VideoModelWrapper;
import com.bytedance.sdk.shortplay.internal.utils.NetworkUtil;
import com.pandora.common.applog.AppLogWrapper;
import com.pandora.ttlicense2.LicenseManager;
import com.pandora.ttlicense2.utils.IOUtils;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.model.BareVideoInfo;
import com.ss.ttvideoengine.model.BareVideoModel;
import com.ss.ttvideoengine.model.VideoRef;
import com.ss.ttvideoengine.source.VideoModelSource;

import com.pandora.common.env.Env;
import com.pandora.common.env.config.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodPlayerSDK {
    private static final String TAG = "PSSDK.VodPlayer";

    /**
     * Picks the start resolution in three steps: the user's earlier choice if the model supports
     * it, then a choice by network type from the list sorted with the highest index first, and
     * finally the lowest entry. Returns null when there is no model or the model supports no
     * resolutions.
     */
    private static Resolution autoChooseResolution(EpisodePlayData episodePlayData) {
        if (episodePlayData.videoModelWrapper == null || episodePlayData.videoModelWrapper.videoModel == null) {
            return null;
        }
        // 优先使用用户之前选择的清晰度
        Resolution[] resolutions = episodePlayData.videoModelWrapper.videoModel.getSupportResolutions();
        if (resolutions == null || resolutions.length <= 0) {
            return null;
        }
        // The earlier choice is matched by identity against the supported list, so a previous
        // choice this model lacks is ignored and selection falls through to the network rules.
        Resolution resolution = ShortPlayDetailFragment.sUserChooseResolution;
        if (resolution != null) {
            for (Resolution supported : resolutions) {
                if (resolution == supported) {
                    return resolution;
                }
            }
        }
        // With one resolution there is nothing to choose, and the final return gives that single
        // entry.
        if (resolutions.length > 1) {
            // 按index从大到小排序，再按网络类型选择
            Arrays.sort(resolutions, new Comparator<Resolution>() {
                @Override
                public final int compare(Resolution r1, Resolution r2) {
                    return r2.getIndex() - r1.getIndex();
                }
            });
            // Example with indices 2, 4, 1 and 3, sorted to 4, 3, 2, 1: network type 1 gives 4;
            // type 0 with data type 5 gives 3; type 0 with data type 4 gives 2. Every other case
            // gives 1, including data type 4 with only two entries, because that case falls out of
            // the switch.
            switch (NetworkUtil.getNetworkType()) {
                case 1:
                    return resolutions[0];
                case 0:
                    switch (NetworkUtil.getDataNetworkType()) {
                        case 5:
                            return resolutions[1];
                        case 4:
                            if (resolutions.length > 2) {
                                return resolutions[2];
                            }
                    }
            }
        }
        return resolutions[resolutions.length - 1];
    }

    /**
     * Matches the label against each resolution's video-type string, ignoring case. Empty input or
     * no match gives Resolution.Undefine rather than null.
     */
    public static Resolution convertResolution(String s) {
        if (!TextUtils.isEmpty(s)) {
            Resolution[] resolutions = Resolution.getAllResolutions();
            for (Resolution resolution : resolutions) {
                if (resolution.toString(VideoRef.TYPE_VIDEO).equalsIgnoreCase(s)) {
                    return resolution;
                }
            }
        }
        return Resolution.Undefine;
    }

    /**
     * Returns null unless the episode has a vid and a wrapped model. The resolution given to the
     * builder is null only when the model reports no supported resolutions.
     */
    public static VideoModelSource createStrategySource(EpisodePlayData episodePlayData) {
        if (episodePlayData == null || TextUtils.isEmpty(episodePlayData.episodeData.vid) || episodePlayData.videoModelWrapper == null || episodePlayData.videoModelWrapper.videoModel == null ) {
            return null;
        }
        Resolution resolution = autoChooseResolution(episodePlayData);
        return new VideoModelSource.Builder().setVid(episodePlayData.episodeData.vid)
                .setVideoModel(episodePlayData.videoModelWrapper.videoModel)
                .setResolution(resolution)
                .build();
    }

    /**
     * Builds one BareVideoInfo for each JSON object in the array, skips entries that are not
     * objects, and wraps the result in an adaptive BareVideoModel. Returns null for an empty vid,
     * a null or empty array, or an array holding no objects.
     */
    public static VideoModelWrapper createVideoModel(String vid, JSONArray vodPlayInfoList) {
        if (TextUtils.isEmpty(vid) || vodPlayInfoList == null || vodPlayInfoList.length() == 0) {
            return null;
        }
        List<BareVideoInfo> infoList = new ArrayList<>();
        long duration = 0;
        for (int i = 0; i < vodPlayInfoList.length(); i++) {
            JSONObject info = vodPlayInfoList.optJSONObject(i);
            if (info != null) {
                // duration is overwritten on every pass, so the model and the wrapper both get the
                // Duration of the last object in the array.
                duration = info.optLong("Duration");
                String mainUrl = info.optString("MainPlayUrl");
                String backupUrl = info.optString("BackupPlayUrl");
                // The URL list holds the main URL and then the backup URL. The file hash is the
                // md5 of the two joined together, so entries with identical URLs share a hash.
                // Definition is mapped through convertResolution, so an unknown label becomes
                // Undefine.
                BareVideoInfo bareVideoInfo = new BareVideoInfo.Builder()
                        .spadea(info.optString("PlayAuth"))
                        .duration(duration)
                        .mediaType(VideoRef.TYPE_VIDEO)
                        .urls(Arrays.asList(mainUrl, backupUrl))
                        .fileHash(DeviceUtils.md5(mainUrl + backupUrl))
                        .bitrate(info.optLong("Bitrate"))
                        .resolution(convertResolution(info.optString("Definition")))
                        .vWidth(info.optInt("Width"))
                        .vHeight(info.optInt("Height"))
                        .format(info.optString("Format"))
                        .codecType(info.optString("Codec"))
                        .build();
                infoList.add(bareVideoInfo);
            }
        }
        BareVideoModel videoModel = infoList.isEmpty()
                ? null
                : new BareVideoModel.Builder()
                .vid(vid)
                .duration(duration)
                .setVideoInfos(infoList)
                .adaptive(true)
                .build();
        if (videoModel == null) {
            return null;
        }
        return new VideoModelWrapper(videoModel, duration);
    }

    private static String sPlayerVersion;
    /**
     * The version is fetched from Env once and cached. If Env returns null, it is asked again on
     * the next call.
     */
    public static String getVersion() {
        if (sPlayerVersion == null) {
            sPlayerVersion = Env.getVersion();
        }
        return sPlayerVersion;
    }

    /**
     * Sets two global engine values, prepares the cache directory and, when autoInitVideoPlayer is
     * set, initialises Env with the app id, the asset license and the cache config. The user id is
     * reported in either case. Returns the elapsed milliseconds, measured with elapsedRealtime,
     * which counts from boot.
     */
    public static long initVideoPlayerSDK(Context context) {
        long ts = SystemClock.elapsedRealtime();
        TTVideoEngine.setIntValue(1164, 1);
        TTVideoEngine.setIntValue(9016, 1);
        // 视频缓存目录
        File cacheDir = DeviceUtils.getCacheRootDir();
        // Uses the context cache directory when DeviceUtils returns no cache root.
        File videoDir = new File(cacheDir != null ? cacheDir : context.getCacheDir(), "pssdk_video_cache");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        // The cache size limit is 1024 * 1024 * 1024 bytes, which is 1 GiB.
        VodConfig.Builder cacheBuilder = new VodConfig.Builder(context)
                .setCacheDirPath(videoDir.getAbsolutePath())
                .setMaxCacheSize(1024 * 1024 * 1024);
        PSSDK.Config config = PSSDKInternal.getConfig();
        // When this flag is off, the cache config built above is not passed anywhere, and
        // obtainVideoEngine keeps returning null until Env has a config.
        if (config.autoInitVideoPlayer) {
            // 初始化火山播放器SDK
            Env.init(new Config.Builder()
                    .setApplicationContext(context)
                    .setAppID(config.vodAppId)
                    .setAppName("shortplay")
                    .setAppChannel("googleplay")
                    .setLicenseUri("assets:///" + config.licenseAssertPath)
                    .setLicenseCallback(new LicenseManager.Callback() {
                        @Override
                        public void onLicenseLoadError(String assetUri, Exception e, boolean loaded) {
                            ConsoleLogger.e("license load error, " + assetUri + ", " + loaded, e);
                        }

                        @Override
                        public void onLicenseLoadRetry(String s) {
                            ConsoleLogger.d("license load retry, ", s);
                        }

                        @Override
                        public void onLicenseLoadSuccess(String s, String s1) {
                            ConsoleLogger.d("license load success, id is ", s1);
                        }

                        @Override
                        public void onLicenseUpdateError(String s, Exception e, boolean b) {
                            ConsoleLogger.e("license update error, " + s + ", " + b, e);
                        }

                        @Override
                        public void onLicenseUpdateRetry(String s) {
                            ConsoleLogger.d("license update retry, ", s);
                        }

                        @Override
                        public void onLicenseUpdateSuccess(String s, String s1) {
                            ConsoleLogger.d("license update success, ", s, ", ", s1);
                        }
                    })
                    .setVodConfig(cacheBuilder.build()).build());
        }

        // 上报用户id
        String userId = config.userId;
        // The user id is sent to AppLog whether or not the player was initialised here. An empty
        // id is skipped.
        if (!TextUtils.isEmpty(userId)) {
            AppLogWrapper.getAppLogInstance().setUserUniqueID(userId);
        }
        return SystemClock.elapsedRealtime() - ts;
    }

    /**
     * Returns null when Env has no config or the episode has no usable model. For normal playback
     * it reuses an engine that VideoEnginePreload already holds for the episode. When preProduce
     * is set, that lookup is skipped and a new engine is always built.
     */
    public static TTVideoEngine obtainVideoEngine(Context context, EpisodePlayData episodePlayData, boolean preProduce) {
        if (playerSdkNotInit()) {
            // 播放器未初始化
            return null;
        }
        VideoModelSource source = createStrategySource(episodePlayData);
        if (source == null) {
            return null;
        }
        // The strategy source is built before the preload lookup, so an episode without a model
        // returns null even if a preloaded engine exists.
        if (!preProduce) {
            TTVideoEngine engine = VideoEnginePreload.tryGetEngine(episodePlayData);
            if (engine != null) {
                return engine;
            }
        }
        // New engines are set to loop and are bound to the strategy source, which carries the
        // chosen resolution.
        TTVideoEngine engine = new TTVideoEngine(context, 0);
        engine.setIntOption(21, 1);
        engine.setIntOption(602, 200);
        engine.setIntOption(5000, 1);
        engine.setIntOption(42078, 1);
        engine.setLooping(true);
        engine.setStrategySource(source);
        return engine;
    }

    static LicenseFileInfo assetLicenseFileInfo;
    /**
     * Reads the license asset as JSON, Base64-decodes its Content field into a second JSON
     * document, and stores the parsed result in assetLicenseFileInfo. Any failure, such as a
     * missing asset or invalid JSON, is logged and leaves the field as it was.
     */
    public static void parseAssetLicenseFile() {
        try {
            String licStr = IOUtils.inputStream2String(PSSDKInternal.getContext().getAssets().open(PSSDKInternal.getConfig().licenseAssertPath));
            JSONObject object = new JSONObject(licStr);
            String licI = object.optString("Content");
            licStr = new String(Base64.decode(licI, Base64.DEFAULT));
            object = new JSONObject(licStr);
            assetLicenseFileInfo = LicenseFileInfo.create(object);
            ConsoleLogger.d("lic: ", assetLicenseFileInfo);
        } catch (Exception e) {
            ConsoleLogger.e("parse lic fail", e);
        }
    }

    public static class LicenseFileInfo {
        String id;
        int type;
        String edition;
        long startTime;
        long expireTime;

        /**
         * Id and Type are always read. Edition, StartTime and ExpireTime are read only when
         * Modules holds exactly one entry that is an object; otherwise they stay null or 0.
         */
        public static LicenseFileInfo create(JSONObject object) {
            LicenseFileInfo result = new LicenseFileInfo();
            try {
                result.id = object.optString("Id");
                result.type = object.optInt("Type");
                JSONArray modules = object.optJSONArray("Modules");
                if (modules != null && modules.length() == 1) {
                    object = modules.optJSONObject(0);
                    if (object != null) {
                        result.edition = object.optString("Edition");
                        result.startTime = object.optLong("StartTime");
                        result.expireTime = object.optLong("ExpireTime");
                    }
                }
            } catch (Exception e) {
                ConsoleLogger.e("parse lic exception", e);
            }
            return result;
        }

        @Override
        public String toString() {
            return "id='" + id + '\'' +
                    ", type=" + type +
                    ", edition='" + edition + '\'' +
                    ", startTime=" + startTime +
                    ", expireTime=" + expireTime;
        }
    }

    /**
     * 播放器是否未初始化
     */
    public static boolean playerSdkNotInit() {
        // Counts as initialised once Env.getConfig() is non-null. A warning is
        // logged on every call that finds it null.
        boolean notInit = Env.getConfig() == null;
        if (notInit) {
            ConsoleLogger.w("vod sdk not init");
        }
        return notInit;
    }
}
