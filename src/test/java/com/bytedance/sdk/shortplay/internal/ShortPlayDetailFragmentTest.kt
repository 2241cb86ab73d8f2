/*
 * Robolectric tests of the short-play detail page. Each test fetches drama 1001 from the loopback
 * server, opens it in a FragmentActivity with a DetailPageConfig, and records the page's listener
 * calls in Host. until polls for an expected call. idle advances the main looper's fake clock, so
 * progress, completion and immersive timing are checked against time the test moves forward
 * itself.
 */
package com.bytedance.sdk.shortplay.internal

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bytedance.sdk.shortplay.R
import com.bytedance.sdk.shortplay.api.EpisodeData
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.bytedance.sdk.shortplay.api.ShortPlayFragment
import com.bytedance.sdk.shortplay.api.plays
import com.bytedance.sdk.shortplay.api.startSdkServer
import com.ss.ttvideoengine.Resolution
import j.drama.play.jowosdk.sdk.until
import loopback.LoopbackServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShortPlayDetailFragmentTest {

    /** Records what the page tells the host. */
    private class Host(val failHandled: Boolean = false) : PSSDK.ShortPlayDetailPageListener {
        val played = mutableListOf<Int>()
        val states = mutableListOf<Int>()
        val progress = mutableListOf<Pair<Int, Int>>()
        val completed = mutableListOf<Int>()
        val infos = mutableListOf<PSSDK.VideoPlayInfo>()
        val failures = mutableListOf<PSSDK.ErrorInfo>()
        val immersive = mutableListOf<String>()
        /**
         * Answering false for every episode means no episode waits on showAdIfNeed, which does
         * nothing.
         */
        override fun isNeedBlock(shortPlay: ShortPlay?, episodeIndex: Int) = false
        override fun showAdIfNeed(shortPlay: ShortPlay?, episodeIndex: Int, listener: PSSDK.ShortPlayBlockResultListener?) {}
        override fun onShortPlayPlayed(shortPlay: ShortPlay?, episodeIndex: Int, episode: EpisodeData?) { played += episodeIndex }
        override fun onVideoPlayStateChanged(shortPlay: ShortPlay?, episodeIndex: Int, state: Int) { states += state }
        override fun onProgressChange(shortPlay: ShortPlay?, episodeIndex: Int, current: Int, duration: Int) { progress += current to duration }
        override fun onVideoInfoFetched(shortPlay: ShortPlay?, episodeIndex: Int, videoPlayInfo: PSSDK.VideoPlayInfo) { infos += videoPlayInfo }
        override fun onVideoPlayCompleted(shortPlay: ShortPlay?, episodeIndex: Int) { completed += episodeIndex }
        override fun onItemSelected(position: Int, type: PSSDK.ShortPlayDetailPageListener.ItemType?, index: Int) {}
        override fun onExitImmersiveMode() { immersive += "exit" }
        override fun onEnterImmersiveMode() { immersive += "enter" }
        override fun onObtainPlayerControlViews(): MutableList<View> = mutableListOf()
        override fun onOverScroll(scrollY: Int) {}
        override fun onPlayFailed(errorInfo: PSSDK.ErrorInfo): Boolean { failures += errorInfo; return failHandled }
    }

    private lateinit var server: LoopbackServer
    private lateinit var activity: FragmentActivity

    @Before fun setUp() {
        server = startSdkServer()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After fun tearDown() { server.stop() }

    /**
     * Runs the main-looper tasks due within ms of fake time and moves the clock by that much.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * build is applied to a fresh builder, so open(host) alone uses the default config. commitNow
     * adds the page synchronously, so its view exists once this returns.
     */
    private fun open(host: Host, build: PSSDK.DetailPageConfig.Builder.() -> Unit = {}): ShortPlayFragment {
        val play = plays { PSSDK.requestFeedListByCategoryIds(null, listOf(1001L), 1, 1, it) }.single()
        val config = PSSDK.DetailPageConfig.Builder().apply(build).build()
        val page = PSSDK.createDetailFragment(play, config, host)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        return page
    }

    @Test fun firstEpisodePlaysAndReportsAsTimePasses() {
        val host = Host()
        open(host)
        until("first play") { host.played.isNotEmpty() }
        idle(3000)
        // Episode indexes here start at 1. After 3000 ms the current progress is at least 2, and
        // the duration reported beside it is above 60.
        assertEquals(listOf(1), host.played)
        assertEquals(1, host.states.last())
        assertEquals(4, host.infos.single().supportResolutions.size)
        assertTrue(host.progress.last().first >= 2)
        assertTrue(host.progress.last().second > 60)
    }

    @Test fun hiddenTextsTopBarAndProgressBarStayHidden() {
        val host = Host()
        // These three settings hide the texts, the progress bar and the top bar; each view must be
        // GONE, not just invisible.
        val page = open(host) { displayTextVisibility(0, false); displayProgressBar(false); hideLeftTopCloseAndTitle(true, null) }
        until("first play") { host.played.isNotEmpty() }
        for (id in listOf(R.id.pssdk_text_layout, R.id.pssdk_progress_bar, R.id.pssdk_top_bar)) {
            assertEquals(View.GONE, page.requireView().findViewById<View>(id).visibility)
        }
    }

    @Test fun immersiveModeHidesTheTextsUntilATouch() {
        val host = Host()
        val page = open(host) { enableImmersiveMode(1000) }
        until("first play") { host.played.isNotEmpty() }
        val texts = page.requireView().findViewById<View>(R.id.pssdk_text_layout)
        assertEquals(View.VISIBLE, texts.visibility)
        // 1200 ms passes the 1000 ms immersive delay, so the page has entered immersive mode once.
        idle(1200)
        assertEquals(listOf("enter"), host.immersive)
        assertEquals(View.GONE, texts.visibility)
        // The touch is dispatched synchronously, so the exit call and the restored texts are
        // visible on the very next lines.
        page.requireView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertEquals(listOf("enter", "exit"), host.immersive)
        assertEquals(View.VISIBLE, texts.visibility)
    }

    @Test fun startPlayIndexMovesToAnotherEpisode() {
        val host = Host()
        val page = open(host)
        until("first play") { host.played.isNotEmpty() }
        page.startPlayIndex(5)
        until("episode 5") { host.played.contains(5) }
        // Only the internal class exposes currentEpisode, hence the cast.
        assertEquals(5, (page as ShortPlayDetailFragment).currentEpisode.episodeData.index)
    }

    @Test fun theNextEpisodePlaysAtAnEpisodesEnd() {
        val host = Host()
        // Starting 200 seconds in gets episode 1 to its end without long idling. Playback then
        // moves on to episode 2 by itself.
        open(host) { startPlayAtTimeSeconds(200) }
        until("first play") { host.played.isNotEmpty() }
        until("episode 2") { host.played.contains(2) }
        // take(1) checks only that the first completion was episode 1, since later episodes may
        // complete too.
        assertEquals(listOf(1), host.completed.take(1))
    }

    @Test fun speedAndResolutionReachTheEngine() {
        val host = Host()
        val page = open(host)
        until("first play") { host.played.isNotEmpty() }
        idle(1000)
        val before = host.progress.last().first
        page.setVideoSpeed(2f)
        idle(4000)
        // At 2x speed, 4000 ms of fake time should add about 8; the assertion allows 7.
        assertTrue(host.progress.last().first - before >= 7)
        page.setResolution(Resolution.High)
        page.startPlayIndex(2)
        // infos.size == 2 waits for episode 2's own info, where the resolution set beforehand must
        // show.
        until("episode 2") { host.played.contains(2) && host.infos.size == 2 }
        assertEquals(Resolution.High, host.infos.last().currentResolution)
    }

    @Test fun aFailedPlayReachesOnPlayFailedAndShowsTheErrorView() {
        val host = Host()
        val play = plays { PSSDK.requestFeedListByCategoryIds(null, listOf(1001L), 1, 1, it) }.single()
        // The server stops after the drama is fetched but before the page exists, so only the
        // page's own play request fails.
        server.stop()
        val page = PSSDK.createDetailFragment(play, PSSDK.DetailPageConfig.Builder().build(), host)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        until("failure") { host.failures.isNotEmpty() }
        // Because Host returns false from onPlayFailed, the page shows its error view. The short
        // idle lets that view update before the check.
        idle(100)
        assertTrue(host.played.isEmpty())
        val error = page.requireView().findViewById<View>(R.id.pssdk_error)
        assertEquals(View.VISIBLE, error.visibility)
    }
}
