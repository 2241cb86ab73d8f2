/*
 * Drives MainActivity in Robolectric against the loopback servers started by startPlayerServers:
 * tab switching, deep links into the player, the rating view, network loss and return, ad consent,
 * and network listener cleanup. start builds and resumes a screen and records it in started, so
 * tearDown can unregister each screen's network listener before stopping the server.
 */
package com.velretix.drama.max

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.unity3d.ads.metadata.MetaData
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.event.EventIntentLiveData
import com.velretix.drama.max.ui.ShortPlayerActivity
import com.velretix.drama.max.ui.dialog.NetworkTipDialog
import com.velretix.drama.max.ui.main.fragment.HomeFragment
import com.velretix.drama.max.ui.startPlayerServers
import com.vungle.ads.VunglePrivacySettings
import com.yoadx.ad.lib.core.YoadAdSdk
import j.drama.play.jowosdk.entity.response.DramaInfo
import j.drama.play.jowosdk.sdk.until
import loopback.LoopbackServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.ConsentOptions
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var server: LoopbackServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        server = startPlayerServers()
    }

    /**
     * Every screen created by start, or added by a test, ends up here, so none stays registered
     * with NetworkUtils after the test.
     */
    private val started = mutableListOf<MainActivity>()

    // The screens' network listeners would outlive this test.
    @After fun tearDown() {
        started.forEach { NetworkUtils.unregisterNetworkStatusChangedListener(it) }
        server.stop()
    }

    private fun start(vararg extras: Pair<String, String>): MainActivity {
        val intent = Intent(app, MainActivity::class.java)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        // setup runs create, start and resume. Idling the main looper afterwards lets the posted
        // work from startup run before the test checks anything.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { started += it; ShadowLooper.idleMainLooper() }
    }

    /**
     * Moves the main looper's clock forward by millis and runs the delayed tasks that fall due.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private val titles by lazy {
        // Reads the titles from the same catalogue the loopback server uses, so page text can be
        // matched against real drama titles.
        val catalogue = JSONObject(javaClass.classLoader!!.getResource("loopback/catalogue.json")!!.readText()).getJSONArray("dramas")
        (0 until catalogue.length()).map { catalogue.getJSONObject(it).getString("title") }.toSet()
    }

    /**
     * Collects the text of every TextView under view, depth first.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test fun eachTabShowsItsPageAndBackToTopShowsOnlyOnDiscover() {
        val main = start()
        val b = main.binding
        assertEquals(0, b.viewPager.currentItem)
        b.dramaButton.performClick()
        assertEquals(1, b.viewPager.currentItem)
        until("the discover page's dramas") {
            // The discover page loads asynchronously, so the test waits until one of the
            // catalogue's titles appears in its views.
            main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()?.view?.let { page -> texts(page).any { it in titles } } == true
        }
        assertEquals(listOf(false, true, false), listOf(b.recommendIcon, b.dramaIcon, b.profileIcon).map { it.isSelected })
        // The discover page scrolled down
        val appBar = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().binding.appbarLayout
        // Collapsing the app bar without animation stands in for scrolling down. The 700 ms idle
        // lets the delayed button swap run.
        appBar.setExpanded(false, false)
        idle(700)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(b.dramaButton.visibility, b.topButton.visibility))
        b.profileTab.performClick()
        assertEquals(2, b.viewPager.currentItem)
        // On the profile page the drama button comes back and the back-to-top button hides, even
        // though discover is still scrolled.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(b.dramaButton.visibility, b.topButton.visibility))
        // Back on it, still scrolled, its next scroll shows the button again.
        b.dramaButton.performClick()
        // Lays the app bar out again so it reports its collapsed offset again, which is what
        // brings the button back.
        appBar.requestLayout()
        idle(700)
        assertEquals(View.VISIBLE, b.topButton.visibility)
        b.profileTab.performClick()
        assertEquals(listOf(false, false, true), listOf(b.recommendIcon, b.dramaIcon, b.profileIcon).map { it.isSelected })
        b.recommendTab.performClick()
        assertEquals(0, b.viewPager.currentItem)
        assertTrue(b.recommendIcon.isSelected)
    }

    @Test fun aLinkOpensThePlayerAtItsDramaOnEitherPlatformAndAnUnknownIdOpensNothing() {
        // The shared link extras ask for episode 2 at 30 seconds; each start below adds its own
        // drama id and, where needed, a provider.
        val link = arrayOf("action" to "open_drama_detail", "drama_episode" to "2", "drama_play_time" to "30")
        val main = start(*link, "drama_id" to "1003")
        until("the player") { shadowOf(main).peekNextStartedActivity() != null }
        val toPlayer = shadowOf(main).nextStartedActivity
        assertEquals(ShortPlayerActivity::class.java.name, toPlayer.component!!.className)
        val config = toPlayer.getParcelableExtra<PlayerConfig>("player_config")!!
        // The player receives the link's episode and start time unchanged, as 2 and 30.
        assertEquals(listOf(2, 30), listOf(config.episode, config.playTimesInSecond))
        assertEquals(1003L, GsonUtils.fromJson(toPlayer.getStringExtra("pangle_drama"), ShortPlay::class.java).id)

        val jowo = start(*link, "drama_id" to "2005", "provider" to "jowo")
        until("the JOWO player") { shadowOf(jowo).peekNextStartedActivity() != null }
        // With provider jowo, the drama is sent as JOWO DramaInfo JSON under jowo_drama instead of
        // pangle_drama.
        assertEquals(2005, GsonUtils.fromJson(shadowOf(jowo).nextStartedActivity.getStringExtra("jowo_drama"), DramaInfo::class.java).vid)

        val unknown = start(*link, "drama_id" to "999999")
        // The id lookup runs on a real background thread, so real time has to pass before the
        // looper is idled and the absence of an activity is checked.
        Thread.sleep(1500)
        idle(1000)
        assertNull(shadowOf(unknown).nextStartedActivity)
    }

    @Test fun theRatingViewOpensTheStoreForAHighRatingAndShowsTheTipForALowOne() {
        val rated = app.getSharedPreferences("app_rating", 0)
        fun rate(stars: Float): MainActivity {
            // Set before every start, including the second one in this test.
            MainActivity.consentChecked = true
            val main = start()
            main.binding.dramaButton.performClick()
            idle(1000)
            val bar = main.binding.root.findViewById<RatingBar>(R.id.rating_bar)
            // Calls the listener directly with fromUser set to true, as if the user had tapped the
            // stars.
            bar.onRatingBarChangeListener.onRatingChanged(bar, stars, true)
            ShadowLooper.idleMainLooper()
            return main
        }
        val store = shadowOf(rate(5f)).nextStartedActivity
        assertEquals("market://details?id=com.velretix.drama.max.aos", store.dataString)
        // The stored value is the star count times 20, so 5 stars give 100 and 2 stars give 40.
        assertEquals(100, rated.getInt("stars", 0))

        // Clearing the stored rating lets the rating view appear again for the second screen.
        rated.edit().clear().commit()
        val low = rate(2f)
        assertNull(shadowOf(low).nextStartedActivity)
        assertEquals(app.getString(R.string.rate_result_tip), ShadowToast.getTextOfLatestToast())
        assertEquals(40, rated.getInt("stars", 0))
    }

    // NetworkUtils tells its listeners of a change; they are told here directly, since its receiver is
    // registered once per process and other tests' screens may hold it.
    @Test fun aLostNetworkShowsTheTipAndItsReturnHidesItAndReloads() {
        val main = start()
        // Calls the screen's listener methods directly, so no real connectivity change is needed.
        main.onDisconnected()
        ShadowLooper.idleMainLooper()
        assertTrue(main.supportFragmentManager.fragments.any { it is NetworkTipDialog })

        val events = mutableListOf<String>()
        EventIntentLiveData.getLiveEvent().observeForever { events += it.action }
        // Emptying the list first means its refill can only come from the reload that the
        // reconnect triggers.
        ConfigManager.popularDramaList.value = emptyList()
        main.onConnected(NetworkUtils.NetworkType.NETWORK_WIFI)
        // Both the reconnect event and the refilled list must be seen; the test polls because the
        // reload is asynchronous.
        until("the reload") { "event_network_reconnect" in events && ConfigManager.popularDramaList.value!!.isNotEmpty() }
        assertFalse(main.supportFragmentManager.fragments.any { it is NetworkTipDialog })
    }

    // The ad SDKs' stand-ins keep what they are told in private fields.
    private fun told(type: Class<*>, field: String): Any? = type.getDeclaredField(field).apply { isAccessible = true }.get(null)

    @Test fun aDeclinedConsentReachesTheAdSdksAsDeclined() {
        // Forces the ad library's stored consent to declined for this test. The finally block puts
        // it back to true for the tests that follow.
        val answer = YoadAdSdk::class.java.getDeclaredField("consentGiven").apply { isAccessible = true }
        answer.set(null, false)
        try {
            start()
            ShadowLooper.idleMainLooper()
            assertEquals(false, told(VunglePrivacySettings::class.java, "gdprConsent"))
            // Unity's committed metadata and Bigo's consent map must each hold false under their
            // own consent keys.
            assertEquals(false, (told(MetaData::class.java, "COMMITTED") as Map<*, *>)["gdpr.consent"])
            assertEquals(false, (told(BigoAdSdk::class.java, "CONSENT") as Map<*, *>)[ConsentOptions.CCPA])
        } finally {
            answer.set(null, true)
        }
    }

    @Test fun aClosedMainScreenNoLongerListensToTheNetwork() {
        // Built without start, so the test can drive the lifecycle down to destroy itself.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Added to started so tearDown still unregisters the screen if an assertion fails before
        // destroy.
        val main = controller.get().also { started += it }
        ShadowLooper.idleMainLooper()
        assertTrue(NetworkUtils.isRegisteredNetworkStatusChangedListener(main))
        controller.pause().stop().destroy()
        ShadowLooper.idleMainLooper()
        // After destroy the screen must no longer be registered as a network listener.
        assertFalse(NetworkUtils.isRegisteredNetworkStatusChangedListener(main))
    }
}
