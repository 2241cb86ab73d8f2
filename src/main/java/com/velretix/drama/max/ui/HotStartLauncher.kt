package com.velretix.drama.max.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.google.android.libraries.ads.mobile.sdk.common.AdActivity

/**
 * Starts the hot-start screen when the app comes back to the foreground: the first activity started
 * after every one of them had stopped. Not over the licence gate or the splash, nor over an ad or
 * the hot-start screen itself.
 */
class HotStartLauncher : Application.ActivityLifecycleCallbacks {

    private var startedCount = 0
    private var wasInBackground = false

    override fun onActivityStarted(activity: Activity) {
        if (startedCount++ == 0 && wasInBackground && !SplashActivity.isSplashShowing &&
            activity !is PromoGateActivity && activity !is SplashActivity &&
            activity !is HotStartActivity && activity !is AdActivity
        ) {
            activity.startActivity(Intent(activity, HotStartActivity::class.java))
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // A configuration change stops and starts the activity without leaving the foreground.
        if (--startedCount == 0) wasInBackground = !activity.isChangingConfigurations
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
