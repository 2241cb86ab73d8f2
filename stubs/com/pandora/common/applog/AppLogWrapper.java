// Stand-in for TTSDK's AppLogWrapper (com.pandora.common.applog, closed, not obtainable): the
// app-log instance only keeps the user id it is given; nothing is sent anywhere.
package com.pandora.common.applog;

public class AppLogWrapper {
    private static final AppLogInstance sInstance = new AppLogInstance();

    private AppLogWrapper() {}

    public static AppLogInstance getAppLogInstance() {
        return sInstance;
    }

    public static class AppLogInstance {
        private volatile String userUniqueID;

        public void setUserUniqueID(String id) {
            userUniqueID = id;
        }
    }
}
