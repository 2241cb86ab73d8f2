/*
 * Registers one set of activity callbacks on the Application. It logs each activity's simple class
 * name when that activity resumes, and the other callbacks do nothing.
 */
package com.bytedance.sdk.shortplay.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Logs the host's pages as they come to the front.
 */
public class ActivityLifeCycleHelper {

    private static boolean sRegistered;

    public static synchronized void init(Context context) {
        // Only an Application context can register. Any other context returns without setting the
        // flag, so a later call with the Application still registers.
        if (sRegistered || !(context instanceof Application)) {
            return;
        }
        // The flag is set under the class lock, so repeated or concurrent calls register only
        // once.
        sRegistered = true;
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle bundle) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { ConsoleLogger.d("resumed", activity.getClass().getSimpleName()); }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }
}
