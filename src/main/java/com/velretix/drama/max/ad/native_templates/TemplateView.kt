/*
 * Shows a native ad's headline in a TextView that initView adds once. setNativeAd keeps the ad and
 * fills the text, and destroyNativeAdIfNeed destroys the kept ad and clears the text. Until
 * initView has run, setNativeAd keeps the ad but shows no headline.
 */
package com.velretix.drama.max.ad.native_templates

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import nativetemplates.NativeTemplateStyle

/** The template a screen shows a native ad in: the ad's headline, in the style it is given. */
class TemplateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var headline: TextView? = null
    private var styles: NativeTemplateStyle? = null
    private var nativeAd: NativeAd? = null

    fun initView() {
        if (headline == null) headline = TextView(context).also { addView(it) }
    }

    fun setStyles(styles: NativeTemplateStyle) {
        this.styles = styles
    }

    /**
     * With no ad kept, this only clears the text.
     */
    fun destroyNativeAdIfNeed() {
        nativeAd?.destroy()
        nativeAd = null
        headline?.text = null
    }

    fun setNativeAd(ad: NativeAd) {
        nativeAd = ad
        headline?.text = ad.headline
    }
}
