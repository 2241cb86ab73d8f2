/*
 * Checks where SplashActivity sends a launch that carries a drama deep link. Before the guide is
 * completed it goes to GuideActivity with drama_id; afterwards it goes to MainActivity with both
 * action and drama_id. startFromGate builds the splash from an intent naming the class as a
 * string, asserts that the splash finishes itself, and returns the one activity it started.
 */
package com.velretix.drama.max.ui

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.AppSettings

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /** Starts the splash as the gate does: by its class name, with the launch extras copied. */
    private fun startFromGate(): Intent {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, Class.forName("com.velretix.drama.max.ui.SplashActivity"))
            .putExtra("action", "open_drama_detail").putExtra("drama_id", "1003")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity
    }

    @Test fun opensTheGuideOnAFreshInstallAndMainOnceTheGuideIsDone() {
        val toGuide = startFromGate()
        assertEquals("com.velretix.drama.max.ui.main.activity.GuideActivity", toGuide.component!!.className)
        assertEquals("1003", toGuide.getStringExtra("drama_id"))

        // Flips the route for the second launch; the first launch relies on the guide not being
        // completed by default on a fresh run.
        AppSettings.setGuideCompleted(true)
        val toMain = startFromGate()
        assertEquals("com.velretix.drama.max.MainActivity", toMain.component!!.className)
        assertEquals("open_drama_detail", toMain.getStringExtra("action"))
        assertEquals("1003", toMain.getStringExtra("drama_id"))
    }
}
