/*
 * Walks GuideActivity's five pages with the next button and checks the page indicator on each.
 * After the last page, it checks that the guide is marked completed. Once the main looper has run
 * 8 more seconds, MainActivity must have been started with entrance guide_page and the drama_id
 * the guide was launched with. The content SDK server is started and the app backend URL stored
 * before the activity is built.
 */
package com.velretix.drama.max.ui.guide

import android.content.Intent
import com.bytedance.sdk.shortplay.api.startSdkServer
import com.velretix.drama.max.MainActivity
import com.velretix.drama.max.ui.SplashActivity
import loopback.LoopbackServer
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
import android.os.Looper
import org.robolectric.shadows.ShadowLooper
import settings.AppSettings
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GuideActivityTest {

    private lateinit var server: LoopbackServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        server = startSdkServer()
        app.getSharedPreferences("app_settings", 0).edit().putString("api_base_url", server.baseUrl() + "/app/").commit()
    }

    @After fun tearDown() { server.stop() }

    @Test fun nextWalksTheFivePagesAndTheLastPageClosesTheGuide() {
        val intent = Intent(app, GuideActivity::class.java).putExtra("drama_id", "1003")
        val guide = Robolectric.buildActivity(GuideActivity::class.java, intent).setup().get()
        val dots = guide.binding.indicatorLayout
        for (page in 0..4) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the double-click guard
            assertEquals(page, guide.binding.viewPager.currentItem)
            // Reads each dot's width from its layout params. The current page's dot must be the
            // widest and every other dot the narrowest, e.g. on page 2 the widths read min, min,
            // max, min, min.
            val widths = (0..4).map { dots.getChildAt(it).layoutParams.width }
            assertEquals(widths.indices.map { if (it == page) widths.max() else widths.min() }, widths)
            // Requiring max above min makes a row of equal dots fail.
            assertTrue(widths.max() > widths.min())
            // Nothing may start before the last click.
            assertNull(shadowOf(guide).nextStartedActivity)
            guide.binding.nextButton.performClick()
        }
        assertEquals(true, AppSettings.isGuideCompleted())
        // Runs 8 seconds of looper time so delayed work scheduled after the last click runs before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        val toMain = shadowOf(guide).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        assertEquals("guide_page", toMain.getStringExtra("entrance"))
        assertFalse(SplashActivity.isSplashShowing) // no ad came, so the main screen may open the link
        assertEquals("1003", toMain.getStringExtra("drama_id"))
        assertTrue(guide.isFinishing)
    }
}
