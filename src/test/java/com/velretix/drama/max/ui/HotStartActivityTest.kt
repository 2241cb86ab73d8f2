/*
 * Tests the hot-start screen. It shows rising progress while it asks the hot-start ad scene, then
 * finishes at 100% when no ad fills. A foreground return launches it, but a first start or a
 * rotation does not. setUp points both the Jowo preferences and the app_settings preferences at
 * the loopback SDK server, each with its own path prefix, so requests stay local.
 */
package com.velretix.drama.max.ui

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bytedance.sdk.shortplay.api.startSdkServer
import loopback.LoopbackServer
import offense.PrefsUtils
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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HotStartActivityTest {

    private lateinit var server: LoopbackServer

    @Before fun setUp() {
        server = startSdkServer()
        val app = RuntimeEnvironment.getApplication()
        PrefsUtils.getInstance()?.putString("api_base_url", server.baseUrl() + "/jowo/")
        // commit writes synchronously, so the URL is stored before any screen reads it.
        app.getSharedPreferences("app_settings", 0).edit().putString("api_base_url", server.baseUrl() + "/app/").commit()
    }

    @After fun tearDown() { server.stop() }

    @Test fun showsItsProgressAsksTheHotStartSceneAndFinishesWithNoFill() {
        // Animation frames wait for the clock, so the progress is seen as time passes.
        ShadowChoreographer.setPaused(true)
        val screen = Robolectric.buildActivity(HotStartActivity::class.java).setup().get()
        val main = shadowOf(Looper.getMainLooper())
        // Twenty steps of 100 ms advance the main looper's clock by two seconds.
        repeat(20) { main.idleFor(Duration.ofMillis(100)) }
        val progress = screen.binding.progressBar.progress
        // After two seconds the progress lies strictly between start and end, and the label
        // mirrors it with a percent sign.
        assertTrue("progress $progress", progress in 2..99)
        assertEquals("$progress%", screen.binding.progressText.text.toString())
        assertFalse(screen.isFinishing)
        assertTrue(ShadowLog.getLogsForTag("AdHandler").any { "ad_scenes_hot_start" in it.msg })

        // No ad fills, so after its five one-second polls the screen leaves for the one underneath.
        repeat(40) { main.idleFor(Duration.ofMillis(100)) }
        assertTrue(screen.isFinishing)
        // On finishing, the bar is set to 100 even though no ad arrived.
        assertEquals(100, screen.binding.progressBar.progress)
        assertEquals("100%", screen.binding.progressText.text.toString())
    }

    @Test fun startsWhenTheAppComesBackToTheForegroundNotOnARotation() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val screen = shadowOf(controller.get())
        // The first launch does not trigger a hot start.
        assertNull("not on the first start", screen.nextStartedActivity)
        controller.pause().stop()
        // Going through stop and then restart counts as coming back to the foreground.
        controller.restart().resume()
        assertEquals(HotStartActivity::class.java.name, screen.nextStartedActivity.component!!.className)
        // recreate also stops and restarts, but as a configuration change it must not launch the
        // screen; the check uses the new instance's shadow.
        controller.recreate()
        assertNull("not on a configuration change", shadowOf(controller.get()).nextStartedActivity)
    }
}
