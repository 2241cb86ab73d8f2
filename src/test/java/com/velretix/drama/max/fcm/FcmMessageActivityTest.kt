/*
 * Checks where a notification tap leads. FcmMessageActivity reads the message extras and finishes
 * itself. It then starts the player if MainActivity is running, starts nothing for an unknown
 * action, and starts SplashActivity otherwise. The SDK server from startSdkServer answers the
 * drama lookup that the player route needs, and the test stops it at the end.
 */
package com.velretix.drama.max.fcm

import android.content.Intent
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.bytedance.sdk.shortplay.api.startSdkServer
import com.velretix.drama.max.MainActivity
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.ui.ShortPlayerActivity
import com.velretix.drama.max.ui.SplashActivity
import j.drama.play.jowosdk.sdk.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FcmMessageActivityTest {

    /**
     * Every tap carries the same drama data and differs only in its action. tap also asserts that
     * the activity is already finishing after setup.
     */
    private fun tap(action: String): FcmMessageActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), FcmMessageActivity::class.java)
            .putExtra("action", action).putExtra("drama_id", "1003").putExtra("drama_episode", "3")
            // FCM hands a message's data as strings.
            .putExtra("drama_play_time", "12").putExtra("provider", "pangle").putExtra("push_type", "daily")
        return Robolectric.buildActivity(FcmMessageActivity::class.java, intent).setup().get()
            .also { assertTrue(it.isFinishing) }
    }

    @Test fun aTapOpensTheDramaWhileMainRunsAndTheSplashWithTheSameExtrasOtherwise() {
        val server = startSdkServer()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Idling the main looper lets MainActivity run its posted start-up work before the first
        // tap.
        ShadowLooper.idleMainLooper()

        val opened = tap("open_drama_detail")
        // The player is started only after an asynchronous lookup, so the test polls for the
        // started intent.
        until("the player") { shadowOf(opened).peekNextStartedActivity() != null }
        val toPlayer = shadowOf(opened).nextStartedActivity
        assertEquals(ShortPlayerActivity::class.java.name, toPlayer.component!!.className)
        // The string extras "3" and "12" arrive as ints in the PlayerConfig's episode and play
        // time.
        assertEquals(listOf(3, 12), toPlayer.getParcelableExtra<PlayerConfig>("player_config")!!.let { listOf(it.episode, it.playTimesInSecond) })
        // The drama travels as JSON in "pangle_drama" and is parsed back to check its id.
        assertEquals(1003L, GsonUtils.fromJson(toPlayer.getStringExtra("pangle_drama"), ShortPlay::class.java).id)

        val unknown = tap("open_web")
        // The sleep and idle give any asynchronous start the same chance the player route had, so
        // null here means nothing was started.
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(unknown).nextStartedActivity)

        // MainActivity is unregistered as a network listener and then destroyed, so the next tap
        // finds it gone.
        NetworkUtils.unregisterNetworkStatusChangedListener(main.get())
        main.pause().stop().destroy()
        // There is no wait here, so the splash route must be started within the tap itself.
        val toSplash = shadowOf(tap("open_drama_detail")).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, toSplash.component!!.className)
        // The splash receives the extras as strings again, except drama_play_time, which is now an
        // int.
        assertEquals(listOf("open_drama_detail", "1003", "3", "pangle"),
            listOf("action", "drama_id", "drama_episode", "provider").map { toSplash.getStringExtra(it) })
        assertEquals(12, toSplash.getIntExtra("drama_play_time", 0))
        server.stop()
    }
}
