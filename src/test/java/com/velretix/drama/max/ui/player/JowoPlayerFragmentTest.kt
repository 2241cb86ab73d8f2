/*
 * Opens the player activity on JOWO dramas fetched through jowoDrama, with loopback servers
 * started and stopped around each test, and checks the JowoPlayerFragment page. It covers playing
 * from a chosen episode and advancing to the next, and the play log sent to the server. It also
 * covers the pause ad after a dialog closes, keeping progress and history when the activity is
 * paused and destroyed, and the error view for a drama with no episodes.
 */
package com.velretix.drama.max.ui.player

import android.view.View
import com.velretix.drama.max.data.model.DramaPlatform
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.ui.dialog.LoadingDialog
import com.velretix.drama.max.ui.idle
import com.velretix.drama.max.ui.openPlayer
import com.velretix.drama.max.ui.page
import com.velretix.drama.max.ui.startPlayerServers
import com.velretix.drama.max.util.DialogUtils
import history.WatchHistoryRepository
import j.drama.play.jowosdk.entity.PageResult
import j.drama.play.jowosdk.entity.response.DramaInfo
import j.drama.play.jowosdk.sdk.JOWOSdk
import j.drama.play.jowosdk.sdk.Result
import j.drama.play.jowosdk.sdk.awaitMain
import j.drama.play.jowosdk.sdk.until
import loopback.LoopbackServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** A JOWO drama from the catalogue, as the app's lists hand it to the player. */
fun jowoDrama(vid: Int): DramaInfo {
    // awaitMain turns the SDK callback into a return value; one vid is asked for, and single()
    // below fails unless the page holds exactly one drama.
    val result = awaitMain<Result<*>> { done -> JOWOSdk.requestFeedListByVidList(listOf(vid)) { done(it) } }
    @Suppress("UNCHECKED_CAST")
    return (result.data as PageResult<DramaInfo>).list.single()
}

@RunWith(RobolectricTestRunner::class)
class JowoPlayerFragmentTest {

    private lateinit var server: LoopbackServer

    @Before fun setUp() { server = startPlayerServers() }

    @After fun tearDown() { server.stop() }

    @Test fun playsFromTheEpisodeAdvancesAndLogsEachPlayToTheServer() {
        val drama = jowoDrama(2001)
        // PlayerConfig(4, 0) starts at episode 4, which the title line shows as "EP 4".
        val page = openPlayer(PlayerConfig(4, 0), jowo = drama).get().page() as JowoPlayerFragment
        until("episode 4 plays") { page.binding.seekBar.progress > 0 }
        assertEquals(drama.name, page.binding.tvFullName.text.toString())
        assertEquals("EP 4", page.binding.tvCurrentVideoSeriesTitle.text.toString())
        val before = page.binding.seekBar.progress
        idle(3000)
        // Idling 3000 ms of looper time must move progress by at least 2.
        assertTrue(page.binding.seekBar.progress >= before + 2)
        // Episode 5 comes from the SDK's play cache, which sends the play log.
        idle(100_000)
        until("episode 5 plays") { page.binding.tvCurrentVideoSeriesTitle.text.toString() == "EP 5" && page.binding.seekBar.progress > 0 }
        until("play log") { server.hits("/jowo/SdkUser/saveUserVideoLogs") > 0 }
        assertTrue(ShadowLog.getLogsForTag("AdHandler").any { "ad_scene_play_page_pause" in it.msg })

        // Once a loading dialog over the page is gone, a pause shows the pause ad again.
        DialogUtils.show(LoadingDialog.create(), page.childFragmentManager)
        idle(100)
        page.childFragmentManager.fragments.filterIsInstance<LoadingDialog>().single().dismiss()
        idle(100)
        page.startPlay()
        // The native ad view is INVISIBLE while playing and VISIBLE on pause.
        until("it plays again") { page.binding.nativeAdView.visibility == View.INVISIBLE }
        page.pausePlay()
        until("the pause ad") { page.binding.nativeAdView.visibility == View.VISIBLE }
    }

    @Test fun leavingMidEpisodePausesItAndKeepsItInTheHistoryAtItsPlace() {
        val drama = jowoDrama(2002)
        val controller = openPlayer(PlayerConfig(2, 0), jowo = drama)
        val page = controller.get().page() as JowoPlayerFragment
        until("episode 2 plays") { page.binding.seekBar.progress >= 3 }
        controller.pause()
        val seconds = page.binding.seekBar.progress
        idle(3000)
        // Paused through the activity controller, progress must not move across 3000 ms.
        assertEquals(seconds, page.binding.seekBar.progress)
        controller.stop().destroy()
        // JOWO history is keyed by the drama's vid as a Long.
        until("history") { WatchHistoryRepository.loadRecent(1).firstOrNull()?.dramaId == drama.vid.toLong() }
        val record = WatchHistoryRepository.loadRecent(1).single()
        assertEquals(listOf(DramaPlatform.JOWO.title, 2), listOf(record.platform, record.episode))
        // Saved progress is at least where playback was paused.
        assertTrue(record.progress >= seconds)
    }

    @Test fun aDramaWithNoEpisodesShowsTheErrorView() {
        // dramaCount = 0 gives a drama with no episodes to play.
        val empty = DramaInfo().apply { vid = 2999; name = "No episodes"; dramaCount = 0 }
        val page = openPlayer(PlayerConfig(1, 0), jowo = empty).get().page() as JowoPlayerFragment
        until("error view") { page.binding.netErrorView.visibility == View.VISIBLE }
        assertEquals(View.GONE, page.binding.seekBar.visibility)
    }
}
