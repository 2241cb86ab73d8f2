// Stand-in for TTSDK's Env (com.pandora.common.env, closed, not obtainable): keeps the Config it is
// initialised with. The licence is always refused: init reports it through the Config's
// LicenseManager.Callback as failing to load. The stand-in player plays without one.
package com.pandora.common.env;

import com.pandora.common.env.config.Config;
import com.pandora.ttlicense2.LicenseManager;

public class Env {
    private static final String VERSION = "stand-in";

    private static volatile Config sConfig;

    private Env() {}

    /**
     * Keeps the config, then, before returning, calls its licence callback's onLicenseLoadError
     * (not retryable). No licence is read, checked or made.
     */
    public static void init(Config config) {
        sConfig = config;
        LicenseManager.Callback callback = config == null ? null : config.getLicenseCallback();
        if (callback != null) {
            callback.onLicenseLoadError(config.getLicenseUri(),
                    new Exception("no licence: the stand-in player has none and makes none"), false);
        }
    }

    /** The stand-in's version name, "stand-in". */
    public static String getVersion() {
        return VERSION;
    }

    /** The config init was given, or null before init. */
    public static Config getConfig() {
        return sConfig;
    }
}
