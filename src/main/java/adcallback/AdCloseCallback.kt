package adcallback

import adcontent.AdContent
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.yoadx.ad.lib.bean.LoadedAdObject

/** For a scene that shows its ad on the way out and needs to hear nothing back. */
open class AdCloseCallback : AdShowCallback<AdContent> {
    override fun onAdShown(adObject: LoadedAdObject<AdContent>) {}

    override fun onAdFailedToShow() {}

    override fun onAdClosed() {}

    override fun onPaidEvent(adValue: AdValue) {}
}
