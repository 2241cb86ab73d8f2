// Stand-in for the short-play SDK's crash monitor (APM Insight's MonitorCrash, shipped under
// scrambled names), which can't be had: it keeps what it is given and reports nothing.
package com.apmps.insight;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class iges_2 {

    /** Extra data the crash monitor would attach to a report. */
    public sonoluminescence_2 sonoluminescence;
    public final Settings policlinic = new Settings();
    private final Map<String, String> tags = new HashMap<>();

    /** Starts monitoring for the given app id, version and processes. */
    public static iges_2 reappointment(Context context, String aid, String version, String[] processes) {
        return new iges_2();
    }

    /** Adds a tag to later reports. */
    public void policlinic(String key, String value) {
        tags.put(key, value);
    }

    /** Reports a custom error; the stand-in only logs it. */
    public void xdr(String message, String type, Throwable throwable) {
        knowability_2.petroleuse("custom error " + type + ": " + message);
    }

    public static class Settings {
        private String deviceId;
        private String channel;

        public void policlinic(String deviceId) {
            this.deviceId = deviceId;
        }

        public void sonoluminescence(String channel) {
            this.channel = channel;
        }
    }
}
