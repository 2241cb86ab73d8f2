/*
 * Sets up crash and custom-error monitoring through the iges_2 object and sends one page-view
 * report. initApm builds the monitor and adds the player SDK version to user data. It then sets
 * the device id and derives endpoint URLs from a host read via StrategyCenterUtils. After that it
 * installs the error reporter, schedules the page view on a worker thread and flushes any error
 * stored before init. State is shared through static fields: until the reporter exists,
 * reportCustomError keeps only the latest error. onDidUpdate resets the device id later and sends
 * the page view if it hasn't gone yet.
 */
package com.bytedance.sdk.shortplay.internal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.apmps.insight.amazingly_2;
import com.apmps.insight.b;
import com.apmps.insight.iges_2;
import com.apmps.insight.knowability_2;
import com.apmps.insight.sonoluminescence_2;
import com.bytedance.sdk.shortplay.internal.stragegy.StrategyCenterUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APMHelper {

    private static final String TAG = "PSSDK.APM";
    private static final String APM_SERVER_HOST_DEFAULT = "https://apm.service.example";
    private static final String APM_AID = "YOUR_APM_AID";
    /**
     * Copied from the SDK config in initApm and reused in the page-view body.
     */
    private static String appId;
    private static iges_2 sMonitorCrash;
    /**
     * Stays null until initApm gets past monitor setup. Whether it is set decides if
     * reportCustomError sends at once or stores the error.
     */
    private static CustomErrorReporter sCustomErrorReporter;
    /**
     * Holds at most one error raised before init, and each new one replaces the last.
     */
    private static CustomErrorInfo sPendingCustomErrorInfo;
    private static boolean sHasReportPV;

    public static void initApm(Context context) {
        appId = PSSDKInternal.getConfig().appId;
        String[] processes = {
                "com.bytedance.sdk.shortplay"
        };
        try {
            String did = DeviceUtils.getAppLogDeviceId();
            sMonitorCrash = iges_2.reappointment(context,
                    APM_AID,
                    "1.9.0.0",
                    processes);
            sMonitorCrash.sonoluminescence = new sonoluminescence_2() {
                @Override
                public Map<? extends String, ? extends String> getUserData(b crashType) {
                    Map<String, String> data = new HashMap<>();
                    data.put("vod_sdk_ver", VodPlayerSDK.getVersion());
                    return data;
                }
            };
            // The id may still be empty at this point; onDidUpdate sets it again when a new one
            // arrives.
            sMonitorCrash.policlinic.policlinic(did);
            String apmHost = getApmServerHost();
            if (!TextUtils.isEmpty(apmHost)) {
                int firstValidIndex = apmHost.indexOf("://");
                if (firstValidIndex < 0) {
                    apmHost = "https://" + apmHost;
                    firstValidIndex = 8;
                } else {
                    firstValidIndex += 3;
                }
                int lastIndex = apmHost.indexOf("/", firstValidIndex);
                if (lastIndex >= 0) {
                    apmHost = apmHost.substring(0, lastIndex);
                }
                knowability_2.petroleuse("set url " + apmHost);

                parroquet.sonoluminescence_2 config = amazingly_2.three();
                String configUrl = apmHost + "/monitor/collect/c/exception";
                if (!TextUtils.isEmpty(configUrl)) {
                    config.knowability = configUrl;

                    int validHttpIndex = configUrl.indexOf("//");
                    String asan_url;
                    if (validHttpIndex == -1) {
                        asan_url = configUrl.substring(0, configUrl.indexOf("/") + 1) +
                                "monitor/collect/c/exception/dump_collection";
                    } else {
                        asan_url = configUrl.substring(0,
                                configUrl.indexOf("/", validHttpIndex + 2) + 1) +
                                "monitor/collect/c/exception/dump_collection";
                    }

                    config.iges = asan_url;
                }

                // Each further endpoint is assigned on the object returned by a new
                // amazingly_2.three() call.
                config = amazingly_2.three();
                configUrl = apmHost + "/monitor/collect/c/crash";
                if (!TextUtils.isEmpty(configUrl)) {
                    config.xdr = configUrl;
                }

                config = amazingly_2.three();
                configUrl = apmHost + "/monitor/collect/c/native_bin_crash";
                if (!TextUtils.isEmpty(configUrl)) {
                    config.nightglass = configUrl;
                }

                config = amazingly_2.three();
                configUrl = apmHost + "/settings/get";
                if (!TextUtils.isEmpty(configUrl)) {
                    config.petroleuse = configUrl;
                }
            }

            // Tags reports with the host app id, the SDK version and the same channel that the
            // page-view header sends.
            sMonitorCrash.policlinic("host_appid", appId);
            sMonitorCrash.policlinic("sdk_version", "1.9.0.0");
            sMonitorCrash.policlinic.sonoluminescence(getChannel());
            // Installed only after the monitor is configured, so errors reported through it go to
            // sMonitorCrash.
            sCustomErrorReporter = new CustomErrorReporter() {
                @Override
                public void reportCustomError(String log, String type, Throwable throwable) {
                    sMonitorCrash.xdr(log, type, throwable);
                }
            };
            // apm report pv
            if (!TextUtils.isEmpty(did)) {
                ThreadUtils.runOnWorkThread(new ThreadUtils.IRunnable("reportApmPV") {
                    @Override
                    public void run() {
                        reportPv(did);
                    }
                });
            }

            // Clears the field before reporting so the stored error is sent only once.
            if (sPendingCustomErrorInfo != null) {
                CustomErrorInfo errorInfo = sPendingCustomErrorInfo;
                sPendingCustomErrorInfo = null;
                sCustomErrorReporter.reportCustomError(errorInfo.message,
                        errorInfo.type,
                        errorInfo.throwable);
            }
        } catch (Throwable e) {
            ConsoleLogger.w("init Apm fail or not include Apm module, " + e.getMessage());
        }

    }

    /**
     * Does nothing before initApm has created the monitor. The unlocked sHasReportPV test is only
     * a pre-check, because reportPv checks again under the lock.
     */
    public static void onDidUpdate(String did) {
        if (sMonitorCrash != null) {
            sMonitorCrash.policlinic.policlinic(did);
            if (!sHasReportPV && !TextUtils.isEmpty(did)) {
                reportPv(did);
            }
        }
    }

    public static void reportCustomError(String log, String type, Throwable throwable) {
        if (sCustomErrorReporter != null) {
            sCustomErrorReporter.reportCustomError(log, type, throwable);
        } else {
            // Until the reporter exists, only the most recent early error is kept.
            sPendingCustomErrorInfo = new CustomErrorInfo(log, type, throwable);
        }
    }

    private static String getApmServerHost() {
        return StrategyCenterUtils.getString("apm_request_host", APM_SERVER_HOST_DEFAULT);
    }

    private static synchronized void reportPv(String did) {
        // The flag is checked and set under the class lock before sending, so initApm's task and
        // onDidUpdate send one page view between them, never retried even if this send fails.
        if (sHasReportPV) {
            return;
        }
        sHasReportPV = true;
        // Uses the configured host value exactly as returned, then appends the session path with
        // version, platform and aid as the query.
        String url = getApmServerHost() + String.format("/monitor/collect/c/session?"
                + "version_code=%s&device_platform=%s&aid=%s", "1.9.0.0",
                "android", APM_AID);
        DataApi.reportPVToApm(buildPvRequestBody(did), url);
    }

    /**
     * On a JSONException the error is logged and the partly filled body is still returned, so
     * callers always get a non-null object. The body is a header with the device fields, a nested
     * custom object, a top-level local_time, and a launch array with one timestamp entry.
     */
    private static JSONObject buildPvRequestBody(String did) {
        JSONObject body = new JSONObject();
        try {
            JSONObject header = new JSONObject();
            JSONObject custom = new JSONObject();
            custom.put("sdk_version", "1.9.0.0");
            // If appId is null, JSONObject.put removes the key, so the field is left out.
            custom.put("host_app_id", appId);
            header.putOpt("custom", custom);
            header.put("os", "Android");//操作系统
            header.put("os_version", Build.VERSION.RELEASE); //操作系统版本
            header.put("device_model", Build.MODEL); //设备型号
            header.put("device_brand", Build.BRAND); // 设备品牌
            header.put("sdk_version_name", "0.0.5"); //sdk版本名称
            header.put("channel", getChannel());
            header.put("aid", APM_AID);
            header.put("update_version_code", 1900); //	int	app的版本号
            header.put("bd_did", did);  //string	bd设备id
            body.putOpt("header", header);
            body.putOpt("local_time", System.currentTimeMillis());
            JSONArray launch = new JSONArray();
            launch.put(new JSONObject().put("local_time_ms", System.currentTimeMillis()));
            body.putOpt("launch", launch);
        } catch (JSONException e) {
            ConsoleLogger.e("apm body build exception", e);
        }
        return body;
    }

    /**
     * The same constant feeds both the monitor's channel and the page-view header.
     */
    private static String getChannel() {
        return "release";
    }

    interface CustomErrorReporter {
        void reportCustomError(String log, String type, Throwable throwable);
    }

    /**
     * Holds one custom error raised before initApm installed the reporter, so it can be replayed
     * later.
     */
    static class CustomErrorInfo {

        public final String message;
        public final String type;
        public final Throwable throwable;

        public CustomErrorInfo(String message, String type, Throwable throwable) {
            this.message = message;
            this.type = type;
            this.throwable = throwable;
        }
    }
}
