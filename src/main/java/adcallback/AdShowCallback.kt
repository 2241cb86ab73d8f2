package adcallback

import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.yoadx.ad.lib.bean.LoadedAdObject

/** What a scene hears when it shows a full-screen ad; with no ad to show it hears onAdFailedToShow. */
interface AdShowCallback<T> {
    fun onAdShown(adObject: LoadedAdObject<T>)

    fun onAdFailedToShow()

    fun onAdClosed()

    fun onAdClicked() {}

    fun onPaidEvent(adValue: AdValue)
}
