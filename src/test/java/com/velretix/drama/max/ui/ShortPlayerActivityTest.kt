/*
 * Drives ShortPlayerActivity under Robolectric against a loopback server and checks playback,
 * picking an episode, speed and resolution, following, watch history and the error view. The
 * top-level helpers are also imported by other test classes. startPlayerServers stores the server
 * URL under api_base_url and waits for JowoHelper's init listener. openPlayer builds the activity
 * from the intent that ShortPlayerActivity.start records, and page, row, shownDialog and idle
 * reach into the running UI. Each test gets a fresh server in setUp that tearDown stops, and every
 * progress check reads seekBar.progress after idle has moved the main looper's simulated clock.
 */
package com.velretix.drama.max.ui

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.bytedance.sdk.shortplay.api.plays
import com.bytedance.sdk.shortplay.api.startSdkServer
import com.bytedance.sdk.shortplay.internal.ShortPlayDetailFragment
import com.ss.ttvideoengine.Resolution
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.data.model.DramaPlatform
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.helper.JowoHelper
import com.velretix.drama.max.ui.dialog.VideoEpisodeDialog
import com.velretix.drama.max.ui.dialog.VideoResolutionDialog
import com.velretix.drama.max.ui.dialog.VideoSpeedDialog
import com.velretix.drama.max.ui.main.fragment.ShortReelItemFragment
import com.velretix.drama.max.ui.player.BasePlayerFragment
import history.WatchHistoryRepository
import j.drama.play.jowosdk.entity.response.DramaInfo
import j.drama.play.jowosdk.sdk.awaitMain
import j.drama.play.jowosdk.sdk.until
import loopback.LoopbackServer
import offense.PrefsUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** Starts the loopback server for both content SDKs and the app's backend, and the JOWO SDK on it. */
fun startPlayerServers(): LoopbackServer {
    val app = RuntimeEnvironment.getApplication()
    val server = startSdkServer()
    // The same base URL goes into PrefsUtils and into the jowospUtils preferences with a /jowo/
    // suffix, and into app_settings with /app/. If PrefsUtils.getInstance() returns null, that
    // write is skipped and only the two preference files carry the URL. commit writes
    // synchronously, so the values are stored before JowoHelper.init runs below.
    PrefsUtils.getInstance()?.putString("api_base_url", server.baseUrl() + "/jowo/")
    app.getSharedPreferences("jowospUtils", 0).edit().putString("api_base_url", server.baseUrl() + "/jowo/").commit()
    app.getSharedPreferences("app_settings", 0).edit().putString("api_base_url", server.baseUrl() + "/app/").commit()
    JowoHelper.init(app)
    // awaitMain hands done to the init listener and returns only once the listener calls it, so
    // callers get the server with JowoHelper already initialised.
    awaitMain<Unit> { done -> JowoHelper.addInitListener { done(Unit) } }
    return server
}

/** Opens the player as ShortPlayerActivity.start asks for it. */
fun openPlayer(config: PlayerConfig, pangle: ShortPlay? = null, jowo: DramaInfo? = null): ActivityController<ShortPlayerActivity> {
    val app = RuntimeEnvironment.getApplication()
    // Called with the application context, start's intent is recorded by Robolectric rather than
    // launched; nextStartedActivity takes it, and setup drives the built activity through create,
    // start, resume and visible.
    ShortPlayerActivity.start(app, config, pangle, jowo)
    val intent: Intent = shadowOf(app).nextStartedActivity
    return Robolectric.buildActivity(ShortPlayerActivity::class.java, intent).setup()
}

/**
 * Casts whatever fragment sits in player_container, so a different fragment type there throws
 * ClassCastException.
 */
fun ShortPlayerActivity.page(): BasePlayerFragment =
    supportFragmentManager.findFragmentById(R.id.player_container) as BasePlayerFragment

/**
 * Advances the main looper's clock by ms and runs every task due in that window, which is how the
 * tests let simulated playback time pass.
 */
fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Row [index] of a RecyclerView, laid out. */
fun RecyclerView.row(index: Int): View {
    // Measures exactly 1080 wide and at most 1920 high, then lays out, so rows get bound; without
    // this the holder lookup returns null for an unbound position and the !! throws.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
    layout(0, 0, 1080, 1920)
    return findViewHolderForAdapterPosition(index)!!.itemView
}

/**
 * single() fails when no dialog, or more than one, of type T is attached to the child fragment
 * manager.
 */
inline fun <reified T : Fragment> Fragment.shownDialog(): T = childFragmentManager.fragments.filterIsInstance<T>().single()

/**
 * Passes id as the only category id, and single() fails unless exactly one drama comes back.
 */
fun catalogueDrama(id: Long): ShortPlay = plays { PSSDK.requestFeedListByCategoryIds(null, listOf(id), 1, 1, it) }.single()

/**
 * NATIVE graphics mode makes Canvas drawing and Bitmap.compress produce real pixels, which the
 * screenshot in the first test depends on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShortPlayerActivityTest {

    private lateinit var server: LoopbackServer

    @Before fun setUp() { server = startPlayerServers() }

    @After fun tearDown() { server.stop() }

    // Reads the page's episode label, e.g. "EP 3" while the third episode plays.
    private fun ShortReelItemFragment.episodeLabel() = binding.tvCurrentVideoSeriesTitle.text.toString()

    @Test fun opensAtTheGivenEpisodeShowsItsTitleAndAdvances() {
        val play = catalogueDrama(1001)
        val activity = openPlayer(PlayerConfig(3, 0), pangle = play).get()
        val page = activity.page() as ShortReelItemFragment
        // Both conditions must hold before the title and label are read: the SDK's active fragment
        // is on index 3, matching PlayerConfig(3, 0), and the bar has started moving.
        until("episode 3 plays") { ShortPlayDetailFragment.getCurrentActive()?.currentEpisode?.episodeData?.index == 3 && page.binding.seekBar.progress > 0 }
        assertEquals(play.title, page.binding.tvFullName.text.toString())
        assertEquals("EP 3", page.episodeLabel())
        val before = page.binding.seekBar.progress
        idle(3000)
        // 3000 ms of simulated time must move the bar by at least 2, one less than the 3 seconds
        // idled.
        assertTrue(page.binding.seekBar.progress >= before + 2)
        val decor = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from throwing on a decor view that was never given a
        // nonzero size.
        val shot = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(shot))
        // The path is relative to the working directory, and outputStream throws if target does
        // not exist there.
        File("target/player.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test fun episodeDialogPlaysThePickedEpisode() {
        val activity = openPlayer(PlayerConfig(1, 0), pangle = catalogueDrama(1002)).get()
        val page = activity.page() as ShortReelItemFragment
        until("first play") { page.binding.seekBar.progress > 0 }
        page.binding.selectionButton.performClick()
        idle(100)
        val dialog = page.shownDialog<VideoEpisodeDialog>()
        val episodes = dialog.requireView().findViewById<RecyclerView>(R.id.rv_episode)
        // Row 4 is the fifth row, and the wait below expects index 5, so rows map to episodes
        // offset by one.
        episodes.row(4).performClick()
        until("episode 5 plays") { ShortPlayDetailFragment.getCurrentActive()?.currentEpisode?.episodeData?.index == 5 }
        assertEquals("EP 5", page.episodeLabel())
        // The dialog must have removed itself after the pick.
        assertTrue(page.childFragmentManager.fragments.none { it is VideoEpisodeDialog })
    }

    @Test fun speedAndResolutionPickedInTheDialogsReachTheEngine() {
        val activity = openPlayer(PlayerConfig(1, 0), pangle = catalogueDrama(1003)).get()
        val page = activity.page() as ShortReelItemFragment
        // Also waits for a non-empty resolution label, so the resolution dialog opened later
        // starts from a known value.
        until("resolutions known") { page.binding.seekBar.progress > 0 && page.binding.tvResolution.text.isNotEmpty() }
        page.binding.tvSpeed.performClick()
        idle(100)
        // Row 3 of the speed options must set 1.5f, so reordering the options breaks the assertion
        // below.
        page.shownDialog<VideoSpeedDialog>().requireView().findViewById<RecyclerView>(R.id.rv_options).row(3).performClick()
        assertEquals(1.5f, page.playbackSpeed)
        val before = page.binding.seekBar.progress
        idle(4000)
        // At 1.5x, 4000 ms should move the bar 6; asking for 5 leaves one of slack and still fails
        // at 1x, which would give 4.
        assertTrue(page.binding.seekBar.progress - before >= 5)
        page.binding.tvResolution.performClick()
        idle(100)
        val options = page.shownDialog<VideoResolutionDialog>().requireView().findViewById<RecyclerView>(R.id.rv_options)
        val rows = (0 until options.adapter!!.itemCount).map { options.row(it) }
        // The row is found by its label, not its position; first throws NoSuchElementException if
        // no row reads SuperHigh.
        rows.first { it.findViewById<TextView>(R.id.speed_text).text == "SuperHigh" }.performClick()
        // The choice is read back from the SDK fragment's static field, while the page's label
        // shows it as 720p.
        assertEquals(Resolution.SuperHigh, ShortPlayDetailFragment.sUserChooseResolution)
        assertEquals("720p", page.binding.tvResolution.text.toString())

        // The next episode keeps the picked speed.
        // (notifications allowed, so no tip pauses it)
        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Jumps the active detail fragment straight to episode 2, without the episode dialog.
        ShortPlayDetailFragment.getCurrentActive()!!.startPlayIndex(2)
        // progress in 1..2 catches episode 2 near its start, so the 6-second window measures only
        // that episode's playback.
        until("episode 2 plays") { ShortPlayDetailFragment.getCurrentActive()?.currentEpisode?.episodeData?.index == 2 && page.binding.seekBar.progress in 1..2 }
        val start = page.binding.seekBar.progress
        idle(6000)
        // 6000 ms at the kept 1.5x would give 9; requiring 8 leaves one of slack and fails at 1x,
        // which would give about 6.
        assertTrue("from $start to ${page.binding.seekBar.progress}", page.binding.seekBar.progress - start >= 8)
    }

    @Test fun followAndLeavingGoToTheFollowListAndTheWatchHistory() {
        val play = catalogueDrama(1004)
        val controller = openPlayer(PlayerConfig(2, 0), pangle = play)
        val page = controller.get().page() as ShortReelItemFragment
        // At least 3 gives the history record below a position to compare against.
        until("episode 2 plays") { page.binding.seekBar.progress >= 3 }
        page.binding.likeButton.performClick()
        // likeButton works as the follow toggle; the second click at the end unfollows.
        until("followed") { WatchHistoryRepository.isFollowed(play.id) }
        assertEquals(play.title, WatchHistoryRepository.followList().first().seriesTitle)
        val seconds = page.binding.seekBar.progress
        // The controller moves the activity through onPause and onStop, and the wait then polls
        // until the newest history record is this drama.
        controller.pause().stop()
        until("history") { WatchHistoryRepository.loadRecent(1).firstOrNull()?.dramaId == play.id }
        val record = WatchHistoryRepository.loadRecent(1).single()
        // The record must carry the platform's title, episode 2 from PlayerConfig(2, 0), and a
        // progress no lower than the bar showed before leaving.
        assertEquals(DramaPlatform.PANGLE.title, record.platform)
        assertEquals(2, record.episode)
        assertTrue(record.progress >= seconds)
        page.binding.likeButton.performClick()
        until("unfollowed") { !WatchHistoryRepository.isFollowed(play.id) }
    }

    @Test fun aDramaTheServerDoesNotKnowShowsTheErrorView() {
        // An id the loopback server does not know; total = 10 only gives the page an episode
        // count.
        val unknown = ShortPlay().apply { id = 999_999; title = "Nobody's drama"; total = 10 }
        val page = openPlayer(PlayerConfig(1, 0), pangle = unknown).get().page() as ShortReelItemFragment
        // The page's own notice, or the player's when the episode page comes up after the failure.
        until("error view") {
            // Passes when the bar is hidden and either error view shows; ?. lets the SDK's
            // pssdk_error view be absent from the hierarchy without throwing.
            page.binding.seekBar.visibility == View.GONE && (page.binding.netErrorView.visibility == View.VISIBLE ||
                page.requireView().findViewById<View>(com.bytedance.sdk.shortplay.R.id.pssdk_error)?.visibility == View.VISIBLE)
        }
    }
}
