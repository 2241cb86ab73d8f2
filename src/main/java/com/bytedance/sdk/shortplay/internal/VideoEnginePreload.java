package com.bytedance.sdk.shortplay.internal;

import android.content.Context;
import android.text.TextUtils;

import com.ss.ttvideoengine.TTVideoEngine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Engines made ahead for the episode after the one playing, so it opens at once when shown.
 */
public class VideoEnginePreload {

    private static final int MAX_ENGINES = 2;
    private static final Map<String, TTVideoEngine> sEngines = new LinkedHashMap<>();

    public static synchronized void preload(Context context, EpisodePlayData episodePlayData) {
        if (episodePlayData == null || TextUtils.isEmpty(episodePlayData.episodeData.vid)
                || sEngines.containsKey(episodePlayData.episodeData.vid)) {
            return;
        }
        TTVideoEngine engine = VodPlayerSDK.obtainVideoEngine(context, episodePlayData, true);
        if (engine == null) {
            return;
        }
        if (sEngines.size() >= MAX_ENGINES) {
            String oldest = sEngines.keySet().iterator().next();
            sEngines.remove(oldest).release();
        }
        sEngines.put(episodePlayData.episodeData.vid, engine);
    }

    /** The engine made for this episode, handed over once; null if none. */
    public static synchronized TTVideoEngine tryGetEngine(EpisodePlayData episodePlayData) {
        if (episodePlayData == null || episodePlayData.episodeData == null) {
            return null;
        }
        return sEngines.remove(episodePlayData.episodeData.vid);
    }
}
