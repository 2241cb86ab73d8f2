/*
 * Sets up the process at start. onCreate first stores the application as the context that
 * getAppContext hands to the rest of the code. It then starts, in this order, the utility library,
 * the short-play SDK, the JOWO helper, referrer tracking with the key from resources, the
 * hot-start launcher and the activity tracker.
 */
package com.velretix.drama.max

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.provider.Settings
import android.util.Log
import com.blankj.utilcode.util.Utils
import com.bytedance.sdk.shortplay.api.PSSDK
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.helper.JowoHelper
import com.velretix.drama.max.ui.HotStartLauncher
import canonicals.ActivityTracker
import jalsano.ReferrerManager

class DramaMaxApplication : Application() {

    companion object {
        private const val TAG = "DramaMaxApp"

        /**
         * Lateinit: getAppContext throws until onCreate has assigned it.
         */
        private lateinit var appContext: Context

        @JvmStatic
        fun getAppContext(): Context = appContext
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
        Utils.init(this)
        initShortPlaySdk()
        JowoHelper.init(this)
        ReferrerManager.init(this, getString(R.string.appsflyer_key))
        registerActivityLifecycleCallbacks(HotStartLauncher())
        ActivityTracker.init(this)
    }

    /** Starts the short-play SDK; the app's audience is 18+, as the SDK asks hosts to declare. */
    private fun initShortPlaySdk() {
        val config = PSSDK.Config().apply {
            appId = "dramamax"
            vodAppId = "dramamax_vod"
            securityKey = "dramamax_pssdk"
            licenseAssertPath = "pssdk/vod_license.lic"
            // The device's ANDROID_ID, or "android-unknown" when Settings returns null.
            userId = deviceUserId()
        }
        // The result is only logged; setEligibleAudience below does not wait for this callback.
        PSSDK.init(this, config) { success, errorInfo ->
            Log.i(TAG, "short-play sdk init: $success, $errorInfo")
        }
        PSSDK.setEligibleAudience(true)
    }

    @SuppressLint("HardwareIds")
    private fun deviceUserId(): String =
        Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: "android-unknown"
}
