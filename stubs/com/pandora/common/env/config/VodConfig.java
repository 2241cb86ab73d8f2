// Stand-in for TTSDK's VodConfig (com.pandora.common.env.config, closed, not obtainable): the video
// cache settings, kept as given. The stand-in player caches nothing.
package com.pandora.common.env.config;

import android.content.Context;

public class VodConfig {
    private final Context context;
    private final String cacheDirPath;
    private final int maxCacheSize;

    private VodConfig(Builder b) {
        context = b.context;
        cacheDirPath = b.cacheDirPath;
        maxCacheSize = b.maxCacheSize;
    }

    public static class Builder {
        private final Context context;
        private String cacheDirPath;
        private int maxCacheSize;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCacheDirPath(String cacheDirPath) {
            this.cacheDirPath = cacheDirPath;
            return this;
        }

        /** Bytes. */
        public Builder setMaxCacheSize(int maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public VodConfig build() {
            return new VodConfig(this);
        }
    }
}
