/*
 * Tests GuideActivity's language and tag picking. start waits for seven tags and then the
 * languages. tap clicks a bound row with the looper drained before and after. submitAndWait
 * presses the customize button and returns the activity started after 8 seconds of looper time.
 * Picking a language relabels the screen, and picked tags reach both the loopback server and
 * user_prefs as category ids. Submitting with no tag leaves user_prefs untouched yet still opens
 * MainActivity and marks the guide completed.
 */
package com.velretix.drama.max.ui.main.activity

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.shortplay.api.startSdkServer
import com.velretix.drama.max.MainActivity
import com.velretix.drama.max.ui.SplashActivity
import j.drama.play.jowosdk.sdk.until
import loopback.LoopbackServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

    private fun start(): GuideActivity {
        val intent = Intent(app, GuideActivity::class.java).putExtra("drama_id", "1003")
        val guide = Robolectric.buildActivity(GuideActivity::class.java, intent).setup().get()
        // Exactly seven tags are expected; any other count keeps the wait polling.
        until("tags") { guide.binding.tagList.adapter!!.itemCount == 7 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // the languages come 40 ms in
        return guide
    }

    private fun RecyclerView.tap(position: Int) {
        // Idling first lets pending layout and adapter work finish so the holder at position is
        // bound; idling after runs what the click posted.
        ShadowLooper.idleMainLooper()
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun GuideActivity.submitAndWait(): Intent {
        binding.customizeButton.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        return shadowOf(this).nextStartedActivity
    }

    @Test fun aPickedLanguageRelabelsTheGuideAndPickedTagsReachTheBackend() {
        val guide = start()
        guide.binding.languageList.tap(9) // es
        assertEquals("Omitir", guide.binding.skipButton.text.toString())
        assertEquals("Empezar a ver", guide.binding.customizeText.text.toString())
        // The tag texts are relabelled too, not only the buttons.
        val secondTag = guide.binding.tagList.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(com.velretix.drama.max.aos.R.id.tag_text)
        assertEquals("Venganza", secondTag.text.toString())

        guide.binding.tagList.tap(0)
        guide.binding.tagList.tap(1)
        val toMain = guide.submitAndWait()
        // Tags at positions 0 and 1 must send ids 1 and 2; sorting makes the check independent of
        // the order they arrive in.
        until("preferences") { server.preferences().sorted() == listOf("1", "2") }
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        assertEquals("guide_page", toMain.getStringExtra("entrance"))
        assertFalse(SplashActivity.isSplashShowing) // no ad came, so the main screen may open the link
        assertEquals("1003", toMain.getStringExtra("drama_id"))
        assertEquals(true, AppSettings.isGuideCompleted())
        // The stored ids are split, sorted and rejoined, so "2,1" also passes as "1,2"; a missing
        // key gives null and fails.
        assertEquals("1,2", app.getSharedPreferences("user_prefs", 0).getString("selected_category_ids", null)?.split(",")?.sorted()?.joinToString(","))
    }

    @Test fun submittingWithNoTagKeepsTheStoredCategoriesAndStillOpensMain() {
        val guide = start()
        val toMain = guide.submitAndWait()
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        // With nothing picked, no selected_category_ids key is written at all, so it reads null.
        assertNull(app.getSharedPreferences("user_prefs", 0).getString("selected_category_ids", null))
        assertEquals(true, AppSettings.isGuideCompleted())
    }
}
