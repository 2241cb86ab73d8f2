/*
 * Tests RecommendShortDialog over the player. When back opens it, the dialog pages through
 * recommended dramas in a ViewPager2. Play launches a new ShortPlayerActivity for the tapped drama
 * and finishes the current one, stay dismisses the dialog and playback resumes, and close finishes
 * the activity. A dialog shown with newInstance(false) closes on a touch outside. setUp starts the
 * shared player servers and loads the popular drama list, waiting until it is non-empty so the
 * dialog has data. backToTheDialog is the common path for the first two tests.
 */
package com.velretix.drama.max.ui.dialog

import android.view.MotionEvent
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.ui.ShortPlayerActivity
import com.velretix.drama.max.ui.catalogueDrama
import com.velretix.drama.max.ui.fragment.ItemRecommendShortFragment
import com.velretix.drama.max.ui.idle
import com.velretix.drama.max.ui.openPlayer
import com.velretix.drama.max.ui.page
import com.velretix.drama.max.ui.shownDialog
import com.velretix.drama.max.ui.startPlayerServers
import j.drama.play.jowosdk.sdk.until
import loopback.LoopbackServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecommendShortDialogTest {

    private lateinit var server: LoopbackServer

    @Before fun setUp() {
        server = startPlayerServers()
        ConfigManager.requestPopularDrama(1, 100)
        until("popular dramas") { ConfigManager.popularDramaList.value!!.isNotEmpty() }
    }

    @After fun tearDown() { server.stop() }

    /** Opens the player, goes back, and answers the dialog and its first item page once they show. */
    private fun backToTheDialog(): Triple<ShortPlayerActivity, RecommendShortDialog, ItemRecommendShortFragment> {
        val activity = openPlayer(PlayerConfig(1, 0), pangle = catalogueDrama(1001)).get()
        val page = activity.page()
        until("first play") { page.binding.seekBar.progress > 0 }
        // Back goes through the dispatcher; the next lines expect it to have shown
        // RecommendShortDialog on the page's child fragment manager rather than finishing the
        // activity.
        activity.onBackPressedDispatcher.onBackPressed()
        idle(100)
        val dialog = page.shownDialog<RecommendShortDialog>()
        val pager = dialog.requireView().findViewById<ViewPager2>(R.id.view_pager)
        // Requires at least two items so the pager has pages, then waits for an item page whose
        // view exists before its buttons are looked up.
        until("recommendations") { (pager.adapter?.itemCount ?: 0) >= 2 }
        until("item page") { dialog.childFragmentManager.fragments.any { it is ItemRecommendShortFragment && it.view != null } }
        // first() takes the earliest attached item page in fragment manager order.
        return Triple(activity, dialog, dialog.childFragmentManager.fragments.filterIsInstance<ItemRecommendShortFragment>().first())
    }

    @Test fun playOpensTheRecommendedDramaAndLeavesThePlayer() {
        val (activity, _, item) = backToTheDialog()
        item.requireView().findViewById<View>(R.id.play_button).performClick()
        idle(100)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ShortPlayerActivity::class.java.name, opened.component!!.className)
        // The drama of the item tapped; the dialog may recommend any catalogue drama, this one too.
        val id = Regex("\"id\":(\\d+),").find(item.requireArguments().getString(ItemRecommendShortFragment.ARG_PLAY)!!)!!.groupValues[1]
        assertTrue(opened.getStringExtra("pangle_drama")!!.contains("\"id\":$id,"))
        assertTrue(activity.isFinishing)
    }

    @Test fun keepWatchingResumesAndExitLeaves() {
        val (activity, dialog, item) = backToTheDialog()
        val page = activity.page()
        item.requireView().findViewById<View>(R.id.stay_button).performClick()
        idle(100)
        // Stay removes the dialog without finishing, and 2000 ms of idling must then move the bar,
        // showing that playback resumed.
        assertFalse(dialog.isAdded)
        assertFalse(activity.isFinishing)
        val at = page.binding.seekBar.progress
        idle(2000)
        assertTrue(page.binding.seekBar.progress > at)
        // A second back brings up a fresh dialog, and its close button must finish the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        idle(100)
        page.shownDialog<RecommendShortDialog>().requireView().findViewById<View>(R.id.close_button).performClick()
        idle(100)
        assertTrue(activity.isFinishing)
    }

    @Test fun aDialogNotOpenedByBackClosesOnATapOutside() {
        val activity = openPlayer(PlayerConfig(1, 0), pangle = catalogueDrama(1001)).get()
        val page = activity.page()
        until("first play") { page.binding.seekBar.progress > 0 }
        // Shows the dialog directly with false, as something other than back would.
        RecommendShortDialog.newInstance(false).show(page.childFragmentManager, null)
        idle(100)
        val dialog = page.shownDialog<RecommendShortDialog>()
        val pager = dialog.requireView().findViewById<ViewPager2>(R.id.view_pager)
        until("recommendations") { (pager.adapter?.itemCount ?: 0) >= 2 }
        // ACTION_OUTSIDE sent straight to Dialog.onTouchEvent cancels the dialog only if it is
        // cancelable and set to close on a touch outside, so dismissal shows that this instance
        // is.
        dialog.requireDialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10f, -10f, 0))
        idle(100)
        assertFalse(dialog.isAdded)
    }
}
