/*
 * Builds JSON params for events and writes each event to the console log through onEvent. Nothing
 * is sent over the network here. Both report methods still log their event if filling the params
 * fails partway.
 */
package com.bytedance.sdk.shortplay.internal;

import android.content.Context;
import android.os.SystemClock;

import com.bytedance.sdk.shortplay.api.PSSDK;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * The SDK's event log. Events go to the console log under "PSSDK".
 */
public class AppLogger {

    /** Returns the milliseconds init took. */
    public static long init(Context context) {
        // init does nothing but log, so the time it returns measures only that one log call.
        long start = SystemClock.elapsedRealtime();
        ConsoleLogger.d("event log ready for", context.getPackageName());
        return SystemClock.elapsedRealtime() - start;
    }

    public static void onEvent(String event, JSONObject params) {
        ConsoleLogger.d("event", event, params);
    }

    public static void reportRevenue(EpisodePlayData episode, String playSessionId, PSSDK.RevenueInfo revenueInfo) {
        JSONObject params = new JSONObject();
        try {
            params.put("play_session_id", playSessionId);
            // The episode id is left out when either the episode or its episodeData is null.
            // revenueInfo is not read.
            if (episode != null && episode.episodeData != null) {
                params.put("episode_id", episode.episodeData.id);
            }
        } catch (Exception e) {
            ConsoleLogger.e("", e);
        }
        onEvent("revenue", params);
    }

    public static void reportRequestServerError(Response response, int code, String msg) {
        JSONObject params = new JSONObject();
        try {
            // A null response throws here. The catch logs the exception, and because url is put
            // first, the event is logged with no fields.
            params.put("url", response.request().url().toString());
            params.put("error_code", code);
            params.put("error_msg", msg);
        } catch (Exception e) {
            ConsoleLogger.e("", e);
        }
        onEvent("request_server_error", params);
    }
}
