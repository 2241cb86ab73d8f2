/*
 * Background task that downloads a JSON map of gate texts and stores its string values in the
 * activity's "promo_cfg" prefs. It then asks the activity, on the UI thread, to redraw its promo
 * view from them. A non-2xx status or any error before apply leaves the prefs untouched and skips
 * the redraw.
 */
package com.velretix.drama.max.ui;

import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/** Fetches the licence gate's texts from the gate server into the "promo_cfg" prefs and applies them to the gate screen. */
class GatePromoConfigFetcher implements Runnable {

    private final PromoGateActivity activity;
    private final String baseUrl;
    private final String appId;
    private final int timeoutMs;

    GatePromoConfigFetcher(PromoGateActivity activity, String baseUrl, String appId, int timeoutMs) {
        this.activity = activity;
        this.baseUrl = baseUrl;
        this.appId = appId;
        this.timeoutMs = timeoutMs;
    }

    @Override public void run() {
        HttpURLConnection conn = null;
        try {
            // The app id is URL-encoded, so an id with spaces or "&" cannot break the query.
            URL url = new URL(baseUrl + "?api=promo&app=" + URLEncoder.encode(appId, "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            int status = conn.getResponseCode();
            // Only 2xx answers go on; a 404 or 500 ends the run with nothing stored.
            if (status < 200 || status >= 300) return;

            // Lines are joined without separators, which JSON parsing does not need.
            StringBuilder sb = new StringBuilder(); String line;
            try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                while ((line = br.readLine()) != null) sb.append(line);
            }
            JSONObject cfg = new JSONObject(sb.toString());
            SharedPreferences.Editor ed = activity.getSharedPreferences("promo_cfg", 0).edit();
            for (Iterator<String> it = cfg.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = cfg.get(key);
                // Only string values are kept; numbers, booleans and nested objects are dropped,
                // so a key sent as 5 never reaches the prefs.
                if (value instanceof String) ed.putString(key, (String) value);
            }
            ed.apply();
            activity.runOnUiThread(() -> activity.applyPromoConfigToView(activity.promoRoot));
        } catch (Throwable __) {
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
