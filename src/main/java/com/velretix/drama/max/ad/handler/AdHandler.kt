package com.velretix.drama.max.ad.handler

import adcallback.AdCallback
import adcallback.AdShowCallback
import adcontent.AdContent
import android.app.Activity
import android.util.Log
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.vip.VipInfoManager
import com.yoadx.ad.lib.bean.LoadedAdObject
import com.yoadx.ad.lib.core.YoadAdSdk
import com.yoadx.ad.lib.core.iges_2

/**
 * One ad format's ads at the app's scenes. It asks the ad SDK for an ad at a scene and keeps what
 * loads; a scene then shows a kept ad. When nothing loads the caller hears "no ad" through its
 * callback. A VIP user gets no ads. Called on the main thread.
 */
class AdHandler(private val format: String) {

    private val ads = MutableLiveData<List<LoadedAdObject<AdContent>>>(emptyList())
    private var loading = false

    /** Ads are on for this user: the SDK serves them and the user is not VIP. */
    fun isEnabled(): Boolean = YoadAdSdk.isAdEnabled() && !VipInfoManager.instance.state().isVip()

    /** A loaded ad is kept. */
    fun hasAd(): Boolean = !ads.value.isNullOrEmpty()

    /** A kept ad can be shown now: no full-screen ad is on screen. */
    fun isReady(): Boolean = hasAd() && !iges_2.sonoluminescence.sonoluminescence()

    /** The loaded ads kept, oldest first. */
    fun adList(): LiveData<List<LoadedAdObject<AdContent>>> = ads

    /** Asks for an ad ahead of the scene, unless one is kept or on its way. */
    fun preload(scene: String, callback: AdCallback<AdContent>?) {
        when {
            !isEnabled() -> callback?.onAdFailedToShow()
            hasAd() -> callback?.onAdLoaded()
            !loading -> {
                loading = true
                request(scene) { ad ->
                    loading = false
                    if (ad != null) callback?.onAdLoaded() else callback?.onAdFailedToShow()
                }
            }
        }
    }

    /** Shows the oldest kept ad at the scene; with none it reports no ad and asks for one for next time. */
    fun showAd(activity: Activity, scene: String, callback: AdShowCallback<AdContent>?) {
        val ad = ads.value?.firstOrNull()
        if (!isEnabled() || ad == null || !isReady()) {
            callback?.onAdFailedToShow()
            preload(scene, null)
            return
        }
        ads.value = ads.value.orEmpty() - ad
        YoadAdSdk.showAd(activity, ad, object : YoadAdSdk.ShowListener {
            override fun onAdShown() {
                callback?.onAdShown(ad)
            }

            override fun onAdShowFailed() {
                callback?.onAdFailedToShow()
            }

            override fun onAdClicked() {
                callback?.onAdClicked()
            }

            override fun onAdClosed() {
                callback?.onAdClosed()
                preload(scene, null)
            }

            override fun onAdPaid(value: AdValue) {
                callback?.onPaidEvent(value)
            }
        })
    }

    /**
     * Loads a native ad for the scene into [view]'s screen: [onLoaded] gets it while [owner] is
     * alive. With ads off or no fill the view is hidden.
     */
    fun loadAd(activity: Activity, scene: String, owner: LifecycleOwner, view: View, onLoaded: (NativeAd) -> Unit) {
        if (!isEnabled()) {
            view.visibility = View.GONE
            return
        }
        request(scene) { ad ->
            val nativeAd = ad?.loadedAdObject as? NativeAd
            if (nativeAd == null) {
                view.visibility = View.GONE
            } else if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                onLoaded(nativeAd)
            }
        }
    }

    private fun request(scene: String, done: (LoadedAdObject<AdContent>?) -> Unit) {
        val context = DramaMaxApplication.getAppContext()
        YoadAdSdk.loadAd(context, format, scene, AdContent(scene), object : YoadAdSdk.LoadListener<AdContent> {
            override fun onAdLoaded(ad: LoadedAdObject<AdContent>) {
                ads.value = ads.value.orEmpty() + ad
                done(ad)
            }

            override fun onAdLoadFailed(code: Int, message: String) {
                Log.i(TAG, "no $format ad at $scene: $code $message")
                done(null)
            }
        })
    }

    companion object {
        private const val TAG = "AdHandler"

        private val native by lazy { AdHandler("native") }

        /** The native ads' handler, shared by every screen that shows one. */
        @JvmStatic
        fun nativeImpl(): AdHandler = native
    }
}
