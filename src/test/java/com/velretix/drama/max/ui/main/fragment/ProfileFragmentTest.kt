/*
 * Checks the profile tab with an SDK loopback server started before and stopped after each test.
 * It covers watch history in the recent row and the full list, renaming, the privacy page, the
 * following list, switching language, and clearing caches. profile attaches the fragment to a bare
 * FragmentActivity, while mainProfile builds MainActivity and clicks its profile tab, recording
 * each activity for tearDown. History and follows are seeded through WatchHistoryRepository with
 * records built by record, and openedPlayer reads back the drama and episode from the player
 * intent a tap starts. Dialogs are found among the fragment's child fragments after the main
 * looper is idled.
 */
package com.velretix.drama.max.ui.main.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.bytedance.sdk.shortplay.api.plays
import com.bytedance.sdk.shortplay.api.startSdkServer
import com.velretix.drama.max.MainActivity
import com.velretix.drama.max.data.model.DramaPlatform
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.ui.FollowListActivity
import com.velretix.drama.max.ui.ShortPlayerActivity
import com.velretix.drama.max.ui.browser.BrowserActivity
import com.velretix.drama.max.ui.dialog.ClearCacheDialogFragment
import com.velretix.drama.max.ui.dialog.EditNameDialog
import com.velretix.drama.max.ui.dialog.LanguagesDialogFragment
import com.velretix.drama.max.ui.history.HistoryListActivity
import databinding.DialogClearCacheBinding
import databinding.DialogEditNameBinding
import history.WatchHistoryRepository
import history.WatchRecord
import j.drama.play.jowosdk.sdk.until
import loopback.LoopbackServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {

    private lateinit var server: LoopbackServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val systemLocale = Locale.getDefault()
    /**
     * Every MainActivity built by mainProfile; tearDown unregisters each from NetworkUtils'
     * network-status listeners.
     */
    private val started = mutableListOf<MainActivity>()

    @Before fun setUp() {
        server = startSdkServer()
    }

    @After fun tearDown() {
        started.forEach { NetworkUtils.unregisterNetworkStatusChangedListener(it) }
        server.stop()
        // Restores the default Locale read when this test instance was created.
        Locale.setDefault(systemLocale)
    }

    /** The profile tab on a screen of its own (the main screen's first tab plays dramas, and so adds history). */
    private fun profile(): ProfileFragment = ProfileFragment.newInstance().also {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }

    /** The app's main screen on its profile tab. */
    private fun mainProfile(intent: Intent? = null): ProfileFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { started += it }
        // Idling the main looper lets work posted during startup run before the tab click, and
        // again after it, so the profile fragment exists when it is looked up.
        ShadowLooper.idleMainLooper()
        main.binding.profileTab.performClick()
        ShadowLooper.idleMainLooper()
        return main.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single()
    }

    /**
     * Builds a PANGLE history record with a fixed progress of 42; content holds the play
     * serialized by GsonUtils.
     */
    private fun record(play: ShortPlay, episode: Int) = WatchRecord(
        play.id, DramaPlatform.PANGLE.title, progress = 42, seriesTitle = play.title, coverUrl = play.coverImage,
        content = GsonUtils.toJson(play), episode = episode,
    )

    private fun RecyclerView.titles(): List<String> {
        // Forces a layout pass now so rows are bound; findViewHolderForAdapterPosition returns
        // null for positions not laid out and the !! then fails, so all rows must fit in 2000
        // pixels.
        measure(0, 0); layout(0, 0, 1080, 2000)
        return (0 until adapter!!.itemCount).map {
            findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(com.velretix.drama.max.aos.R.id.tv_title).text.toString()
        }
    }

    private fun RecyclerView.tap(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    /** The player the app opened last, with the episode it starts at. */
    private fun openedPlayer(): Pair<Long, Int> {
        val app = shadowOf(app)
        // peek leaves the intent queued, so nextStartedActivity below still returns it.
        until("the player") { app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        assertEquals(ShortPlayerActivity::class.java.name, intent.component!!.className)
        // The drama is read from the "pangle_drama" extra as ShortPlay JSON, and the start episode
        // from the PlayerConfig parcel.
        val play = GsonUtils.fromJson(intent.getStringExtra("pangle_drama"), ShortPlay::class.java)
        return play.id to intent.getParcelableExtra<PlayerConfig>("player_config")!!.episode
    }

    @Test fun theRecentRowAndTheListShowTheHistoryNewestFirstAndResumeAtTheSavedEpisode() {
        val (first, second) = plays { PSSDK.requestFeedList(1, 2, it) }
        // Saved after first, so second is the newer record and leads both lists below.
        WatchHistoryRepository.save(record(first, 3))
        WatchHistoryRepository.save(record(second, 5))

        val profile = profile()
        val row = profile.binding.rvHistory
        until("the recent row") { row.adapter!!.itemCount == 2 }
        assertEquals(View.VISIBLE, profile.binding.historyLayout.visibility)
        assertEquals(listOf(second.title, first.title), row.titles())
        row.tap(0)
        // Tapping the newest row resumes second at its saved episode 5.
        assertEquals(second.id to 5, openedPlayer())

        profile.binding.flHistory.performClick()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(HistoryListActivity::class.java.name, open.component!!.className)
        val list = Robolectric.buildActivity(HistoryListActivity::class.java, open).setup().get().binding.historyList
        until("the history list") { list.adapter!!.itemCount == 2 }
        assertEquals(listOf(second.title, first.title), list.titles())
        // Position 1 is first, saved at episode 3.
        list.tap(1)
        assertEquals(first.id to 3, openedPlayer())
    }

    @Test fun renamingShowsTheNewNameAndAnEmptyNameIsRefused() {
        val profile = profile()
        profile.binding.llEditName.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = profile.childFragmentManager.fragments.filterIsInstance<EditNameDialog>().single()
        val edit = DialogEditNameBinding.bind(dialog.requireView())
        edit.nameInput.setText("  ")
        edit.confirmButton.performClick()
        ShadowLooper.idleMainLooper()
        // Blank input is refused: the dialog stays added.
        assertTrue(dialog.isAdded)
        edit.nameInput.setText("Lena")
        edit.confirmButton.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Lena", profile.binding.skitTvSettingName.text.toString())
        assertFalse(dialog.isAdded)
    }

    @Test fun thePrivacyItemOpensItsPageInTheBrowser() {
        profile().binding.privacyButton.performClick()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, open.component!!.className)
        val page = Robolectric.buildActivity(BrowserActivity::class.java, open).setup().get().binding
        assertEquals("Privacy policy", page.tvTitle.text.toString())
        // Robolectric's WebView shadow records the last URL loaded, so the page's URL is checked
        // without any network.
        assertEquals("https://legal.example/privacy_policy.html", shadowOf(page.webView).lastLoadedUrl)
    }

    @Test fun followingADramaPutsItOnTheFollowingList() {
        val play = plays { PSSDK.requestFeedList(1, 1, it) }.single()
        // Follows the drama directly in the repository with a record at episode 1, the episode the
        // follow list opens.
        WatchHistoryRepository.setFollowed(record(play, 1), true)

        profile().binding.followingButton.performClick()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(FollowListActivity::class.java.name, open.component!!.className)
        val list = Robolectric.buildActivity(FollowListActivity::class.java, open).setup().get().binding.recyclerView
        until("the followed drama") { list.adapter!!.itemCount == 1 }
        assertEquals(listOf(play.title), list.titles())
        list.tap(0)
        assertEquals(play.id to 1, openedPlayer())
    }

    @Test fun switchingToSpanishChangesTheProfileTexts() {
        val profile = mainProfile()
        // The app starts in English, so the check after the switch shows a real change.
        assertEquals("English", profile.binding.tvLanguage.text.toString())
        profile.binding.languageButton.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = profile.childFragmentManager.fragments.filterIsInstance<LanguagesDialogFragment>().single()
        val languages = dialog.requireView() as RecyclerView
        languages.measure(0, 0); languages.layout(0, 0, 1080, 2000)
        // Position of the row whose TextView reads Español; first throws if no such row is bound.
        val spanish = (0 until languages.adapter!!.itemCount).first {
            (languages.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text == "Español"
        }
        languages.tap(spanish)
        // Picking a language starts MainActivity again; that intent is passed to mainProfile, so
        // the new screen is built as the app would build it.
        val reopened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, reopened.component!!.className)

        val again = mainProfile(reopened)
        assertEquals("Español", again.binding.tvLanguage.text.toString())
        // The language button's first child is its label, expected in Spanish after the restart.
        assertEquals("Idioma", again.requireView().findViewById<View>(com.velretix.drama.max.aos.R.id.language_button)
            .let { (it as android.view.ViewGroup).getChildAt(0) as TextView }.text.toString())
    }

    @Test fun clearCacheEmptiesOnlyTheTickedCaches() {
        // Fake caches at the paths the dialog is expected to measure: 200,000 bytes of images and
        // 100 bytes of video.
        val images = File(app.cacheDir, "image_manager_disk_cache").apply { mkdirs() }
        File(images, "cover.0").writeBytes(ByteArray(200_000))
        val videos = File(app.cacheDir, "pssdk/pssdk_video_cache").apply { mkdirs() }
        File(videos, "episode.mp4").writeBytes(ByteArray(100))

        val profile = profile()
        profile.binding.clearCacheButton.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = profile.childFragmentManager.fragments.filterIsInstance<ClearCacheDialogFragment>().single()
        val clear = DialogClearCacheBinding.bind(dialog.requireView())
        until("the sizes") { clear.imageCacheSizeText.text.isNotEmpty() }
        // Sizes are shown in MB with one decimal: 200,000 / 1,048,576 ≈ 0.19, shown as 0.2MB in
        // the default locale.
        assertEquals(String.format(Locale.getDefault(), "%.1fMB", 200_000 / 1048576.0), clear.imageCacheSizeText.text.toString())

        // nothing ticked: the button does nothing
        clear.videoCacheLayout.performClick()
        clear.imageCacheLayout.performClick()
        clear.clearCacheButton.performClick()
        // Its first child staying visible is what the test takes as the click having done nothing.
        assertEquals(View.VISIBLE, clear.clearCacheButton.getChildAt(0).visibility)

        // Each layout click flips its tick; the two clicks above left neither ticked, so this one
        // ticks images alone.
        clear.imageCacheLayout.performClick()
        clear.clearCacheButton.performClick()
        until("the dialog to close") { !dialog.isAdded }
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast())
        // Only the ticked image cache is emptied; the video file must survive.
        assertTrue(images.listFiles().isNullOrEmpty())
        assertTrue(File(videos, "episode.mp4").exists())
    }
}
