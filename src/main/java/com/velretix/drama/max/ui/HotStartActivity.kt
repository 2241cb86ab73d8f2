/*
 * Shows a hot-start splash with a progress bar while it waits up to about five seconds for a
 * full-screen ad, then shows whichever ad source has one and closes itself. initView preloads the
 * scene ad, runs the config and SDK start-up hooks, starts the lifecycle-driven polling and starts
 * the progress animation. A main-thread Handler runs pollRunnable once a second, and polling stops
 * on pause or destroy. showAdThenFinish ends the wait, and finishOnResume closes the screen when
 * the user comes back from a shown ad.
 */
package com.velretix.drama.max.ui

import adcallback.AdShowCallback
import adcontent.AdContent
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import androidx.activity.addCallback
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.velretix.drama.max.ad.handler.AdSceneManager
import com.velretix.drama.max.ad.handler.FullScreenAdManager
import com.velretix.drama.max.base.BaseActivity
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.helper.JowoHelper
import com.velretix.drama.max.widget.ProgressInterpolator
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.yoadx.ad.lib.bean.LoadedAdObject
import databinding.ActivityHotStartBinding
import j.drama.play.jowosdk.sdk.JOWOSdk

class HotStartActivity : BaseActivity<ActivityHotStartBinding>() {

    private var progressAnimator: ValueAnimator? = null
    /**
     * Set when a full-screen ad reports it was shown, so onResume finishes the activity when the
     * user returns from the ad.
     */
    private var finishOnResume = false

    /**
     * Reset to zero by startPolling, so each resume gets a fresh five-second window.
     */
    private var elapsedSeconds = 0
    private var handler = Handler(Looper.getMainLooper())

    // Checks once a second for a ready ad and gives up after five tries.
    private val pollRunnable = object : Runnable {
        override fun run() {
            // The count goes up before the check. With no ad, checks run at 1 to 5 seconds, and
            // the fifth tick, where the count is 5, falls through to showAdThenFinish, which then
            // just finishes.
            elapsedSeconds++
            if (FullScreenAdManager.currentAd().isReady() ||
                AdSceneManager.instance.handler().isEnabled() && AdSceneManager.instance.handler().hasAd()
            ) {
                handler.removeCallbacks(this)
                showAdThenFinish()
            } else if (elapsedSeconds < 5) {
                handler.postDelayed(this, 1000)
            } else {
                handler.removeCallbacks(this)
                showAdThenFinish()
            }
        }
    }

    override fun createBinding(): ActivityHotStartBinding {
        return ActivityHotStartBinding.inflate(layoutInflater)
    }

    override fun initView() {
        // Starts loading the scene ad early, so it may be ready by the first poll one second
        // later.
        AdSceneManager.instance.handler().preload("ad_scenes_hot_start", null)
        // Back presses are swallowed while this screen is shown.
        onBackPressedDispatcher.addCallback {
        }

        ConfigManager.onHotStart()
        // The SDK is only started here when it is not already initialised, and ConfigManager is
        // told when the listener fires.
        if (!JOWOSdk.isInitSuccess()) {
            JowoHelper.init(application)
            JowoHelper.addInitListener {
                ConfigManager.onJowoInitialized()
            }
        }

        observeLifecycle()
        startProgressAnimation(5000)
    }

    override fun initData() {
    }

    private fun observeLifecycle() {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                startPolling()
            }

            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
                stopPolling()
            }

            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                stopPolling()
            }
        })
        // Polling starts here as well as on resume, but startPolling removes any pending run
        // first, so only one chain is ever queued.
        startPolling()
    }

    private fun startPolling() {
        handler.removeCallbacks(pollRunnable)
        elapsedSeconds = 0
        handler.postDelayed(pollRunnable, 1000)
    }

    private fun stopPolling() {
        handler.removeCallbacks(pollRunnable)
    }

    /**
     * Cancels the animator before writing 100%, so a later animation update cannot pull the bar
     * back down.
     */
    private fun resetProgress() {
        progressAnimator?.cancel()
        progressAnimator = null
        binding.progressBar.progress = 100
        binding.progressText.text = "100%"
    }

    private fun startProgressAnimation(predictedLoadTime: Long) {
        progressAnimator = ValueAnimator.ofInt(1, 100).apply {
            interpolator = ProgressInterpolator()
            // With 5000 passed in, the bar runs from 1 to 100 over 4500 ms after a 100 ms delay,
            // reaching 100% at about 4.6 s, just before the last poll at 5 s.
            duration = predictedLoadTime - 500
            startDelay = 100
            addUpdateListener {
                val progress = it.animatedValue as Int
                binding.progressBar.progress = progress
                binding.progressText.text = "$progress%"
            }
            start()
        }
    }

    /**
     * The full-screen ad finishes the screen through its callbacks or through finishOnResume. The
     * scene-handler path calls finish right after showAd. With no ad, it finishes at once.
     */
    private fun showAdThenFinish() {
        resetProgress()
        if (FullScreenAdManager.currentAd().isReady()) {
            FullScreenAdManager.currentAd().showAd(
                this,
                "ad_scenes_hot_start",
                object : AdShowCallback<AdContent> {
                    override fun onAdFailedToShow() {
                        finish()
                    }

                    override fun onAdShown(adObject: LoadedAdObject<AdContent>) {
                        finishOnResume = true
                    }

                    override fun onAdClosed() {
                        finish()
                    }

                    override fun onAdClicked() {
                    }

                    override fun onPaidEvent(adValue: AdValue) {
                    }
                })
        } else if (AdSceneManager.instance.handler().isEnabled() && AdSceneManager.instance.handler().hasAd()) {
            AdSceneManager.instance.handler().showAd(this, "ad_scenes_hot_start", null)
            finish()
        } else if (FullScreenAdManager.currentAd().isReady()) {
            FullScreenAdManager.currentAd().showAd(
                this,
                "ad_scenes_hot_start",
                object : AdShowCallback<AdContent> {
                    override fun onAdFailedToShow() {
                        finish()
                    }

                    override fun onAdShown(adObject: LoadedAdObject<AdContent>) {
                        finishOnResume = true
                    }

                    override fun onAdClosed() {
                        finish()
                    }

                    override fun onAdClicked() {
                    }

                    override fun onPaidEvent(adValue: AdValue) {
                    }
                })
        } else if (AdSceneManager.instance.handler().isReady() && AdSceneManager.instance.handler().hasAd()) {
            AdSceneManager.instance.handler().showAd(this, "ad_scenes_hot_start", null)
            finish()
        } else {
            finish()
        }

    }


    /**
     * This runs after every resume, so once an ad has been shown, returning here closes the
     * splash.
     */
    override fun onResume() {
        super.onResume()
        if (finishOnResume) {
            finish()
        }
    }

}
