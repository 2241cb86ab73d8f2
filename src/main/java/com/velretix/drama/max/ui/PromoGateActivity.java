/*
 * Shows an activation screen that keeps the user out of the main activity until a license expiry
 * stored in the "license" preferences lies in the future. On create it fills the labels from the
 * "promo_cfg" preferences and starts a background config fetch. If the stored expiry is still
 * valid it forwards at once; otherwise a worker thread tries the offline grace window or
 * re-verifies the saved code. A code typed by the user goes through remoteVerify, which posts it
 * to the server and, when that gives no expiry, checks it as a locally signed HMAC-SHA256 token.
 * The result returns to the UI thread, which either opens the main activity or shows a status and
 * maybe a renewal dialog, while license_exp, license_code and last_verify_ok_ts are shared by all
 * these paths.
 */
package com.velretix.drama.max.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.masterpanel.config.Brand;
import com.masterpanel.config.UrlCodec;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class PromoGateActivity extends Activity {

    /**
     * Loaded by name through reflection in openMainActivity; if the class cannot be loaded, the
     * package's launch intent is used instead.
     */
    private static final String MAIN_ACTIVITY_CLASS       = "com.velretix.drama.max.ui.SplashActivity";
    private static final String TAG = "PromoGate";

    /**
     * Always passed through UrlCodec.decode before use, both as the config source and, with a
     * query appended, as the activation endpoint.
     */
    private static final String BASE_API_URL         = "https://gate.example/panel/multipanel/api/check_code.php";
    private static final String APP_ID               = "dramamax";
    /**
     * Key for the HMAC-SHA256 check in verifyLicense; a token signed with any other key yields 0.
     */
    private static final String LOCAL_HMAC_SECRET    = "CHANGE_ME_SECRET_32";
    /**
     * Applied to both the connect and the read timeout of the activation request.
     */
    private static final int    HTTP_TIMEOUT_MS      = 4000;
    /**
     * checkOfflineGraceCached turns 3 days into 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms.
     */
    private static final int   OFFLINE_GRACE_DAYS   = 3;

    /**
     * Package-private and null when the layout has no promo_card view, in which case
     * applyPromoConfigFromPrefs does nothing.
     */
    View promoRoot;
    private EditText promoInput;
    private TextView promoStatus;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout is looked up by name at runtime; a result of 0 means it is absent, and
            // the gate is skipped entirely.
            int lay = getResources().getIdentifier("promo_gate", "layout", getPackageName());
            if (lay == 0) { openMainActivity(); return; }

            setContentView(lay);

            promoRoot = findViewById(getResId("promo_card", "id"));
            promoInput = findViewById(getResId("license_input", "id"));
            promoStatus = findViewById(getResId("license_status", "id"));

            // Cached text is applied before fetchPromoConfig runs, because the fetch clears
            // promo_cfg and later reads would fall back to the defaults.
            applyPromoConfigFromPrefs();
            fetchPromoConfig();

            SharedPreferences sp = getSharedPreferences("license", MODE_PRIVATE);
            long exp = sp.getLong("license_exp", 0L);
            // A stored expiry strictly later than now skips all network work; an expiry equal to
            // now counts as expired.
            if (exp > System.currentTimeMillis()) { openMainActivity(); return; }
            // The check runs off the UI thread because remoteCheckCachedOrFetch may block on HTTP;
            // only a future expiry is persisted and navigates, otherwise the gate stays up for
            // manual entry.
            new Thread(() -> {
                long st = remoteCheckCachedOrFetch();
                if (st > System.currentTimeMillis()) {
                    SharedPreferences s2 = getSharedPreferences("license", MODE_PRIVATE);
                    SharedPreferences.Editor ed = s2.edit();
                    ed.putLong("license_exp", st);
                    ed.apply();
                    runOnUiThread(this::openMainActivity);
                }
            }).start();

        } catch (Throwable __) {
            // Any Throwable during setup ends in openMainActivity, and a second failure there is
            // swallowed.
            try { openMainActivity(); } catch (Throwable ____) {}
        }
    }

    /**
     * Returns 0 when no resource of that name and type exists; setText checks for 0 before calling
     * findViewById.
     */
    private int getResId(String name, String type) { return getResources().getIdentifier(name, type, getPackageName()); }

    private void fetchPromoConfig() {
        // The outer thread clears promo_cfg and then starts GatePromoConfigFetcher on its own
        // thread with this activity, the decoded URL, APP_ID and the timeout.
        new Thread(() -> {
            try {
                SharedPreferences sp = getSharedPreferences("promo_cfg", MODE_PRIVATE);
                sp.edit().clear().apply();
                new Thread(new GatePromoConfigFetcher(this, UrlCodec.decode(BASE_API_URL), APP_ID, HTTP_TIMEOUT_MS)).start();
            } catch (Throwable __) {}
        }).start();
    }

    /**
     * Each label takes its value from Brand.pref on promo_cfg with a built-in default; setText
     * skips ids the layout does not contain.
     */
    void applyPromoConfigFromPrefs() {
        try {
            if (promoRoot == null) return;
            SharedPreferences sp = getSharedPreferences("promo_cfg", 0);
            setText("promo_title",   Brand.pref(sp, "title",   "DramaMax · Master Panel"));
            setText("promo_badge",   Brand.pref(sp, "badge",   "Activación Master Panel"));
            setText("promo_bullet1", Brand.pref(sp, "bullet1", "Ingresa el código entregado por tu proveedor."));
            setText("promo_bullet2", Brand.pref(sp, "bullet2", "La vigencia depende de tu plan contratado."));
            setText("promo_bullet3", Brand.pref(sp, "bullet3", "Consulta a tu proveedor para renovar."));
            setBtnTxt("promo_close",    Brand.pref(sp, "close",    "Cerrar"));
            setBtnTxt("promo_activate", Brand.pref(sp, "activate", "Activar"));
            if (promoInput != null) promoInput.setHint(Brand.pref(sp, "hint", "Código de activación"));
        } catch (Throwable __) {}
    }

    /**
     * The root argument is ignored; the activity's own views are refreshed.
     */
    void applyPromoConfigToView(View root) { applyPromoConfigFromPrefs(); }

    private void setText(String idName, String val) {
        // Text is set only when the id exists and the view is a TextView; since Button extends
        // TextView, setBtnTxt can reuse this method.
        try { int id = getResId(idName, "id"); if (id != 0) { View v = findViewById(id); if (v instanceof TextView) ((TextView) v).setText(val); } } catch (Throwable __) {}
    }
    private void setBtnTxt(String idName, String val) { setText(idName, val); }

    /**
     * Extras from the incoming intent are copied so they reach the next screen, and finish removes
     * the gate from the back stack.
     */
    private void openMainActivity() {
        try {
            Intent self = getIntent();
            Class<?> cls;
            cls = Class.forName(MAIN_ACTIVITY_CLASS);
            Intent toMain = new Intent(this, cls);
            Bundle extras = new Bundle();
            if (self != null && self.getExtras() != null) extras.putAll(self.getExtras());
            toMain.putExtras(extras);
            startActivity(toMain); finish();
        } catch (Throwable t1) {
            try {
                Intent self = getIntent(); String pkg = getPackageName();
                Intent launch = getPackageManager().getLaunchIntentForPackage(pkg);
                // With no launch intent the method returns without finishing, so the gate stays on
                // screen.
                if (launch == null) return;
                if (self != null && self.getExtras() != null) launch.putExtras(self.getExtras());
                startActivity(launch); finish();
            } catch (Throwable t2) { finish(); }
        }
    }

    /**
     * Tries the grace cache first, with no network, and then re-verifies the saved code with
     * fromUi false, so nothing is written here; the caller persists the result. Returns 0 when
     * neither gives an expiry.
     */
    private long remoteCheckCachedOrFetch() {
        long cached = checkOfflineGraceCached();
        if (cached > 0L) return cached;
        try {
            SharedPreferences sp = getSharedPreferences("license", MODE_PRIVATE);
            String saved = sp.getString("license_code", "");
            if (!TextUtils.isEmpty(saved)) { long st = remoteVerify(saved, false); if (st > 0L) return st; }
        } catch (Throwable __) {}
        return 0L;
    }

    private long checkOfflineGraceCached() {
        try {
            SharedPreferences sp = getSharedPreferences("license", MODE_PRIVATE);
            long exp     = sp.getLong("license_exp", 0L);
            long lastOk  = sp.getLong("last_verify_ok_ts", 0L);
            long graceMs = OFFLINE_GRACE_DAYS * 24L * 60 * 60 * 1000L;
            // Example: with exp in the future and lastOk two days ago, 172,800,000 < 259,200,000,
            // so exp is returned; four days ago gives 0.
            if (exp > System.currentTimeMillis() && lastOk > 0L && (System.currentTimeMillis() - lastOk) < graceMs) return exp;
        } catch (Throwable __) {}
        return 0L;
    }

    /**
     * Trims the code and posts it with device details. It succeeds when the response is 2xx, the
     * body reports success and exp_epoch_sec > 0; otherwise it falls back to verifyLicense on the
     * trimmed code.
     */
    private long remoteVerify(String code, boolean fromUi) {
        if (TextUtils.isEmpty(code)) return 0L;
        code = code.trim();
        long expires = 0L; boolean reached = false;
        HttpURLConnection conn = null;
        try {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // A fixed placeholder replaces an empty ANDROID_ID, so device_id is never empty.
            if (TextUtils.isEmpty(androidId)) androidId = "android-unknown";
            String devName = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;

            String body = "code=" + URLEncoder.encode(code, "UTF-8")
                    + "&device_id=" + URLEncoder.encode(androidId, "UTF-8")
                    + "&device_name=" + URLEncoder.encode(devName, "UTF-8")
                    + "&app=" + URLEncoder.encode(APP_ID, "UTF-8");

            URL url = new URL(UrlCodec.decode(BASE_API_URL + "?api=activate&app=") + URLEncoder.encode(APP_ID, "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(HTTP_TIMEOUT_MS);
            conn.setReadTimeout(HTTP_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
            // Declaring the exact length sends a Content-Length header and streams the body
            // without buffering it.
            conn.setFixedLengthStreamingMode(bodyBytes.length);

            OutputStream os = conn.getOutputStream();
            os.write(bodyBytes); os.close();

            int code2 = conn.getResponseCode();
            // A non-2xx status is thrown into the catch, so the local token check still gets a
            // chance.
            if (code2 < 200 || code2 >= 300) throw new Exception("HTTP " + code2);

            // readLine drops line breaks, so the joined body is a single line; the substring
            // checks below do not depend on them.
            java.io.BufferedReader br = new java.io.BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(); String line;
            while ((line = br.readLine()) != null) sb.append(line);
            br.close();
            String jsonResp = sb.toString();

            // Success is found by substring, with either no space or one space after the colon.
            if (!jsonResp.contains("\"success\":true") && !jsonResp.contains("\"success\": true")) throw new Exception("invalid");

            long expSec = extractLong(jsonResp, "exp_epoch_sec");
            // Seconds become milliseconds: 1,700,000,000 gives 1,700,000,000,000. A missing or
            // zero value leaves reached false.
            if (expSec > 0) { expires = expSec * 1000L; reached = true; }
        } catch (Throwable t) { reached = false; }
        finally { try { if (conn != null) conn.disconnect(); } catch (Throwable __) {} }

        // Fall back to the locally signed token when the server gave no usable answer
        if (!reached) expires = verifyLicense(code);

        // Only UI calls persist anything: a future expiry stores the code, the expiry and the
        // success time used by the grace window, and any other result records the failure time.
        if (fromUi && expires > System.currentTimeMillis()) {
            SharedPreferences sp = getSharedPreferences("license", MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putLong("license_exp", expires);
            ed.putString("license_code", code);
            ed.putLong("last_verify_ok_ts", System.currentTimeMillis());
            ed.apply();
        } else if (fromUi) {
            getSharedPreferences("license", MODE_PRIVATE).edit().putLong("last_verify_fail_ts", System.currentTimeMillis()).apply();
        }
        return expires;
    }

    /**
     * A small scanner that finds the quoted key, the colon after it, skips spaces and tabs, and
     * collects digits and '-'. For example, "exp_epoch_sec": 1700000000, gives 1700000000, while a
     * quoted or missing value leaves an empty string, parseLong throws, and the result is 0.
     */
    private static long extractLong(String json, String key) {
        try {
            int ki = json.indexOf("\"" + key + "\"");
            if (ki < 0) return 0L;
            // ki + key.length() + 2 is the index just past the key's closing quote.
            int ci = json.indexOf(':', ki + key.length() + 2);
            if (ci < 0) return 0L;
            int vs = ci + 1;
            while (vs < json.length() && (json.charAt(vs) == ' ' || json.charAt(vs) == '\t')) vs++;
            StringBuilder num = new StringBuilder();
            int ve = vs;
            while (ve < json.length() && ((json.charAt(ve) >= '0' && json.charAt(ve) <= '9') || json.charAt(ve) == '-')) { num.append(json.charAt(ve)); ve++; }
            return Long.parseLong(num.toString());
        } catch (Throwable __) { return 0L; }
    }

    // Token format: base64url(payload).base64url(HMAC-SHA256(payload)); payload is "...|expEpochSec|..."
    private long verifyLicense(String code) {
        // Needs exactly two dot-separated parts and an HMAC over the raw payload bytes equal to
        // the decoded signature. The second '|' field of the payload is the expiry in seconds, so
        // "a|1700000000|b" gives 1,700,000,000,000 ms. Any decode or parse error gives 0.
        try {
            if (TextUtils.isEmpty(code)) return 0L;
            String[] p = code.split("\\.");
            if (p.length != 2) return 0L;
            byte[] payload = Base64.decode(base64UrlNormalize(p[0]), Base64.NO_WRAP);
            byte[] sig = Base64.decode(base64UrlNormalize(p[1]), Base64.NO_WRAP);
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(LOCAL_HMAC_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal(payload);
            if (!java.util.Arrays.equals(expected, sig)) return 0L;
            String payloadStr = new String(payload, StandardCharsets.UTF_8);
            String[] parts = payloadStr.split("\\|");
            if (parts.length < 2) return 0L;
            long expSec = Long.parseLong(parts[1]);
            return expSec * 1000L;
        } catch (Throwable __) { return 0L; }
    }

    private static String base64UrlNormalize(String s) {
        // Maps the URL-safe alphabet back to standard Base64 and pads to a multiple of 4: length
        // 10 gets (4 - 2) % 4 = 2 '=', and length 8 gets 0.
        s = s.replace('-', '+').replace('_', '/'); int pad = (4 - (s.length() % 4)) % 4;
        StringBuilder sb = new StringBuilder(s); for (int i = 0; i < pad; i++) sb.append('='); return sb.toString();
    }

    /**
     * Tries finishAndRemoveTask, then finishAffinity, then plain finish.
     */
    public void onPromoClose(View v) { try { finishAndRemoveTask(); } catch (Throwable __) { try { finishAffinity(); } catch (Throwable ____) { finish(); } } }

    /**
     * Verification runs on a new thread because remoteVerify blocks on the network, and its result
     * is posted back to the UI thread.
     */
    public void onPromoJoinNow(View v) {
        try {
            String code = promoInput == null ? "" : promoInput.getText().toString().trim();
            if (promoStatus != null) promoStatus.setText("Verificando...");
            String finalCode = code;
            new Thread(() -> { long st = remoteVerify(finalCode, true); runOnUiThread(() -> { handleActivationResult(st); }); }).start();
        } catch (Throwable __) { openMainActivity(); }
    }

    /**
     * A future expiry refreshes the config and opens the main activity. A positive past expiry
     * means the code checked out but has lapsed, so the renewal dialog follows after 350 ms; 0
     * only shows the status text.
     */
    private void handleActivationResult(long st) {
        if (st > System.currentTimeMillis()) { fetchPromoConfig(); openMainActivity(); return; }
        if (promoStatus != null) {
            SharedPreferences sp = getSharedPreferences("promo_cfg", 0);
            promoStatus.setText(sp.getString("invalid", "Código inválido o vencido"));
        }
        if (st > 0) new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(this::showRenewalDialog, 350);
    }

    /**
     * Text comes from promo_cfg with defaults, and support_readmore is added after a blank line
     * when it is set. The dialog cannot be cancelled, and its button only dismisses it.
     */
    private void showRenewalDialog() {
        try {
            SharedPreferences sp = getSharedPreferences("promo_cfg", 0);
            String title = sp.getString("renew_title", "Tu licencia expiró");
            String message = sp.getString("renew_message", "Contacta a tu vendedor para renovar.");
            String contactInfo = sp.getString("support_readmore", "");
            if (!TextUtils.isEmpty(contactInfo)) message = message + "\n\n" + contactInfo;
            String ok = sp.getString("renew_action", "Ok, entendido");
            new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(ok, null).show();
        } catch (Throwable __) { openMainActivity(); }
    }
}
