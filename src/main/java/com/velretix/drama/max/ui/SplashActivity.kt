package com.velretix.drama.max.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.velretix.drama.max.MainActivity
import com.velretix.drama.max.ui.main.activity.GuideActivity
import settings.AppSettings

/**
 * The app's first screen behind the licence gate, and where a push opens the app when the main
 * screen isn't running. It opens the first-run guide until the guide is done, and the main screen
 * after that, handing on the launch intent's extras (a drama from a link or a push).
 */
class SplashActivity : Activity() {

    companion object {
        /** True while an ad started on the way in covers the main screen; the main screen clears it when it goes. */
        @JvmStatic
        var isSplashShowing = false

        /** Whether the close-guide ad shows over the main screen; the main screen opens a launch drama only once it's gone. */
        @JvmStatic
        fun setAdShown(shown: Boolean) {
            isSplashShowing = shown
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val next = Intent(this, if (AppSettings.isGuideCompleted()) MainActivity::class.java else GuideActivity::class.java)
        intent.extras?.let { next.putExtras(it) }
        startActivity(next)
        finish()
    }
}
