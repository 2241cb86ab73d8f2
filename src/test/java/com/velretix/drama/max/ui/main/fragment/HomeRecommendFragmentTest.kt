/*
 * Attaches HomeRecommendFragment to a bare FragmentActivity and drives its ViewPager2 feed, with
 * loopback servers started and stopped around the test. It pages through the first three dramas
 * and checks that each page's player fragment plays a distinct title. It then checks that
 * off-screen pages stay still and that paging to the end leaves the feed Empty with no state text.
 * Finally, a forced load started while another is Loading must end without any Error state. The
 * feed state is read from the ShortReelFeedViewModel scoped to the fragment.
 */
package com.velretix.drama.max.ui.main.fragment

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.ui.idle
import com.velretix.drama.max.ui.main.FeedState
import com.velretix.drama.max.ui.main.ShortReelFeedViewModel
import com.velretix.drama.max.ui.player.BasePlayerFragment
import com.velretix.drama.max.ui.startPlayerServers
import j.drama.play.jowosdk.sdk.until
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import loopback.LoopbackServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeRecommendFragmentTest {

    private lateinit var server: LoopbackServer

    @Before fun setUp() { server = startPlayerServers() }

    @After fun tearDown() { server.stop() }

    @Test fun pagesThroughCatalogueDramasEachOnItsPlayerPage() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tab = HomeRecommendFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        val pager = tab.requireView().findViewById<ViewPager2>(R.id.view_pager)
        until("feed") { (pager.adapter?.itemCount ?: 0) >= 3 }
        // FragmentStateAdapter tags each page fragment "f" plus its item id, so this finds page
        // i's player fragment, or null while it is not created.
        fun page(i: Int) = tab.childFragmentManager.findFragmentByTag("f${pager.adapter!!.getItemId(i)}") as BasePlayerFragment?
        val titles = mutableListOf<String>()
        for (i in 0 until 3) {
            pager.setCurrentItem(i, false)
            until("page $i") { page(i)?.view != null }
            val shown = page(i)!!
            until("page $i plays") { shown.binding.seekBar.progress > 0 }
            titles += shown.binding.tvFullName.text.toString()
        }
        assertEquals(3, titles.toSet().size)
        assertTrue(titles.all { it.isNotEmpty() })
        // Pages off screen hold still: the one scrolled away and the next one, not shown yet.
        until("the next page") { page(3)?.view != null }
        // After the loop the current item is 2, so page 1 has been scrolled away and page 3 is the
        // preloaded next page; their progress is captured before idling.
        val offScreen = listOf(page(1)!!, page(3)!!)
        val held = offScreen.map { it.binding.seekBar.progress }
        idle(2000)
        assertEquals(held, offScreen.map { it.binding.seekBar.progress })

        // Past the last drama the feed runs out, and no "Retry" covers the dramas it holds.
        val feed = ViewModelProvider(tab)[ShortReelFeedViewModel::class.java]
        pager.setCurrentItem(pager.adapter!!.itemCount - 1, false)
        until("the feed runs out") { feed.feedState.value is FeedState.Empty }
        assertEquals(View.GONE, tab.requireView().findViewById<View>(R.id.tv_state).visibility)

        // A load asked for while another is fetching takes over, and the one it cancels shows no error.
        val seen = CopyOnWriteArrayList<FeedState<*>>()
        // An Unconfined collector runs as soon as the flow delivers a value, recording the states
        // it is given from here on until cancelled.
        val recorder = CoroutineScope(Dispatchers.Unconfined).launch { feed.feedState.collect { seen += it } }
        feed.load(refresh = false, force = true)
        // The main looper stands still, so the load waits there for the JOWO SDK's answer.
        val end = System.currentTimeMillis() + 10_000
        // Polls with sleep on the test thread instead of running the looper; after 10 seconds it
        // gives up, and the assert below then fails.
        while (feed.feedState.value !is FeedState.Loading && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(feed.feedState.value is FeedState.Loading)
        // The second forced load is asked for while the first is still Loading; it is the one
        // expected to finish.
        feed.load(refresh = false, force = true)
        until("the second load ends") { feed.feedState.value !is FeedState.Loading }
        recorder.cancel()
        assertTrue("$seen", seen.none { it is FeedState.Error })
    }
}
