package com.velretix.drama.max.ad.handler

import adcallback.AdCallback
import adcontent.AdContent
import android.view.View
import androidx.activity.ComponentActivity
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.velretix.drama.max.ad.native_templates.TemplateView
import com.velretix.drama.max.vip.VipInfoManager
import com.yoadx.ad.lib.bean.LoadedAdObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdHandlerTest {

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    /** Records what a scene hears. */
    private class Heard : AdCallback<AdContent> {
        val events = ArrayList<String>()
        override fun onAdLoaded() { events += "loaded" }
        override fun onAdShown(adObject: LoadedAdObject<AdContent>) { events += "shown" }
        override fun onAdFailedToShow() { events += "no ad" }
        override fun onAdClosed() { events += "closed" }
        override fun onPaidEvent(adValue: AdValue) { events += "paid" }
    }

    private fun requests() = ShadowLog.getLogsForTag("AdHandler").size

    @After
    fun notVip() = VipInfoManager.instance.state().setVip(false)

    @Test
    fun noFillReachesTheCallerAndHidesTheNativeView() {
        val view = TemplateView(activity)
        var loaded: Any? = null
        AdHandler.nativeImpl().loadAd(activity, "ad_scenes_mine_page", activity, view) { loaded = it }
        assertEquals(View.GONE, view.visibility)
        assertNull(loaded)
        assertEquals(1, requests())

        val scene = AdSceneManager.instance.handler()
        assertTrue(scene.isEnabled())
        val preload = Heard()
        scene.preload("ad_scenes_hot_start", preload)
        assertEquals(listOf("no ad"), preload.events)
        assertFalse(scene.hasAd())
        val show = Heard()
        scene.showAd(activity, "ad_scenes_close_guide_page", show)
        assertEquals(listOf("no ad"), show.events)
        // Each scene asked the SDK: the preload, and the show's request for next time.
        assertEquals(3, requests())
    }

    @Test
    fun aVipUserIsAskedNoAd() {
        val published = ArrayList<Boolean>()
        VipInfoManager.instance.state().liveData().observe(activity) { published += it }
        VipInfoManager.instance.state().setVip(true)
        assertEquals(listOf(false, true), published)

        val scene = AdSceneManager.instance.handler()
        assertFalse(scene.isEnabled())
        val show = Heard()
        scene.showAd(activity, "ad_scenes_switch_episode", show)
        val view = TemplateView(activity)
        AdHandler.nativeImpl().loadAd(activity, "ad_scenes_home_page", activity, view) { }
        assertEquals(listOf("no ad"), show.events)
        assertEquals(View.GONE, view.visibility)
        assertEquals(0, requests())
    }
}
