// Stand-in for TTSDK's Config (com.pandora.common.env.config, closed, not obtainable): what Env.init
// is given, kept as given.
package com.pandora.common.env.config;

import android.content.Context;

import com.pandora.ttlicense2.LicenseManager;

public class Config {
    private final Context applicationContext;
    private final String appID;
    private final String appName;
    private final String appChannel;
    private final String licenseUri;
    private final LicenseManager.Callback licenseCallback;
    private final VodConfig vodConfig;

    private Config(Builder b) {
        applicationContext = b.applicationContext;
        appID = b.appID;
        appName = b.appName;
        appChannel = b.appChannel;
        licenseUri = b.licenseUri;
        licenseCallback = b.licenseCallback;
        vodConfig = b.vodConfig;
    }

    public String getLicenseUri() {
        return licenseUri;
    }

    public LicenseManager.Callback getLicenseCallback() {
        return licenseCallback;
    }

    public static class Builder {
        private Context applicationContext;
        private String appID;
        private String appName;
        private String appChannel;
        private String licenseUri;
        private LicenseManager.Callback licenseCallback;
        private VodConfig vodConfig;

        public Builder setApplicationContext(Context applicationContext) {
            this.applicationContext = applicationContext;
            return this;
        }

        public Builder setAppID(String appID) {
            this.appID = appID;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public Builder setLicenseUri(String licenseUri) {
            this.licenseUri = licenseUri;
            return this;
        }

        public Builder setLicenseCallback(LicenseManager.Callback licenseCallback) {
            this.licenseCallback = licenseCallback;
            return this;
        }

        public Builder setVodConfig(VodConfig vodConfig) {
            this.vodConfig = vodConfig;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
