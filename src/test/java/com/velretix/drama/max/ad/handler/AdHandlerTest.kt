/*
 * Robolectric tests of the ad scene handler when the ad SDK fills no ad. A resumed activity hosts
 * the profile tab, and scenes preload and show through AdSceneManager.instance.handler(). Each
 * check compares the events a Heard recorded with the scene names parsed from the "AdHandler" log.
 * The VIP flag in VipInfoManager is shared singleton state, so notVip clears it after every test;
 * otherwise one test's VIP setting would turn ads off in the next.
 */
package com.velretix.drama.max.ad.handler

import adcallback.AdCallback
import adcontent.AdContent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.velretix.drama.max.ui.main.fragment.ProfileFragment
import com.velretix.drama.max.vip.VipInfoManager
import com.yoadx.ad.lib.bean.LoadedAdObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdHandlerTest {

    /**
     * Built through setup, so the activity is resumed and can host fragments and be the lifecycle
     * owner for LiveData observers.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /** Records what a scene hears. */
    private class Heard : AdCallback<AdContent> {
        // Events are appended in arrival order, so comparing the list checks both which callbacks
        // fired and their sequence.
        val events = ArrayList<String>()
        override fun onAdLoaded() { events += "loaded" }
        override fun onAdShown(adObject: LoadedAdObject<AdContent>) { events += "shown" }
        override fun onAdFailedToShow() { events += "no ad" }
        override fun onAdClosed() { events += "closed" }
        override fun onPaidEvent(adValue: AdValue) { events += "paid" }
    }

    /** The scenes the ad SDK was asked at. */
    private fun asked() = ShadowLog.getLogsForTag("AdHandler").map { it.msg.substringAfter(" at ").substringBefore(":") }

    /** The profile tab, resumed: it asks for its native ad on resume. */
    private fun profile(): ProfileFragment = ProfileFragment.newInstance().also {
        // commitNow runs the transaction synchronously, so the fragment has resumed and made its
        // ad request before profile() returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }

    @After
    fun notVip() = VipInfoManager.instance.state().setVip(false)

    @Test
    fun noFillReachesTheCallerAndTheScreenKeepsItsAdViewHidden() {
        val profile = profile()
        assertEquals(listOf("ad_scenes_mine_page"), asked())
        // With no fill, both the ad template and its divider stay GONE.
        assertEquals(View.GONE, profile.binding.templateView.visibility)
        assertEquals(View.GONE, profile.binding.templateDivide.visibility)

        val scene = AdSceneManager.instance.handler()
        assertTrue(scene.isEnabled())
        val preload = Heard()
        scene.preload("ad_scenes_hot_start", preload)
        assertEquals(listOf("no ad"), preload.events)
        // A preload that failed leaves nothing cached, so hasAd is false.
        assertFalse(scene.hasAd())
        val show = Heard()
        scene.showAd(activity, "ad_scenes_close_guide_page", show)
        assertEquals(listOf("no ad"), show.events)
        // The show found no ad and asked for one for next time.
        assertEquals(listOf("ad_scenes_mine_page", "ad_scenes_hot_start", "ad_scenes_close_guide_page"), asked())
    }

    @Test
    fun aVipUserIsAskedNoAd() {
        val published = ArrayList<Boolean>()
        VipInfoManager.instance.state().liveData().observe(activity) { published += it }
        VipInfoManager.instance.state().setVip(true)
        // The observer receives the current false value when it registers, then the true from
        // setVip, in that order.
        assertEquals(listOf(false, true), published)

        val profile = profile()
        assertEquals(View.GONE, profile.binding.templateView.visibility)
        val scene = AdSceneManager.instance.handler()
        assertFalse(scene.isEnabled())
        val show = Heard()
        scene.showAd(activity, "ad_scenes_switch_episode", show)
        assertEquals(listOf("no ad"), show.events)
        // While ads are disabled, no scene request reaches the log, not even the profile tab's
        // request on resume.
        assertEquals(emptyList<String>(), asked())
    }
}
