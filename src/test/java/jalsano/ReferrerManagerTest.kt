package jalsano

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import superconduct.InstallInfo
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReferrerManagerTest {

    private val told = mutableListOf<Pair<Boolean, InstallInfo>>()

    /** Hands AppsFlyer's conversion data to the manager, as its listener does, and waits for the listeners. */
    private fun convert(vararg data: Pair<String, Any>): Pair<Boolean, InstallInfo> {
        ReferrerManager.handleConversionData(mapOf(*data))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        return told.last()
    }

    private fun listen() {
        // The Application started the manager; with no Play Store here the referrer side ends in its error branch.
        shadowOf(Looper.getMainLooper()).idle()
        ReferrerManager.addListener(object : ReferrerListener {
            override fun onAttribution(isValid: Boolean, referrerInfo: InstallInfo) { told += isValid to referrerInfo }
            override fun onReady() {}
            override fun onDone() {}
        })
    }

    @Test fun aNonOrganicInstallIsStoredReportedAndToldToListeners() {
        listen()
        val (valid, info) = convert("af_status" to "Non-organic", "media_source" to "bytedanceglobal_int", "campaign" to "drama_s1")
        assertTrue(valid)
        assertEquals("TikTok", info.utmSource)
        assertEquals("drama_s1", info.utmCampaign)
        assertEquals("TikTok", ReferrerManager.readInstallInfo().utmSource)
    }

    @Test fun theSourceIsChosenByTheNetworkThatBroughtTheInstall() {
        listen()
        assertEquals("Facebook", convert("af_status" to "Non-organic", "is_fb" to true, "media_source" to "x").second.utmSource)
        assertEquals("Google Ads ACI", convert("af_status" to "Non-organic", "media_source" to "googleadwords_int").second.utmSource)
        assertEquals("moloco_int", convert("af_status" to "Non-organic", "media_source" to "moloco_int").second.utmSource)
        // The first stored record stays; later ones are reported but don't replace it.
        assertEquals("Facebook", ReferrerManager.readInstallInfo().utmSource)
        // With no network named, the source the Play referrer gave is kept (none here).
        assertEquals("", convert("af_status" to "Non-organic").second.utmSource)
    }
}
