package com.velretix.drama.max.ui.main.fragment

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.ui.player.BasePlayerFragment
import com.velretix.drama.max.ui.startPlayerServers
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
        val titles = mutableListOf<String>()
        for (i in 0 until 3) {
            pager.setCurrentItem(i, false)
            until("page $i") { tab.childFragmentManager.findFragmentByTag("f${pager.adapter!!.getItemId(i)}")?.view != null }
            val page = tab.childFragmentManager.findFragmentByTag("f${pager.adapter!!.getItemId(i)}") as BasePlayerFragment
            until("page $i plays") { page.binding.seekBar.progress > 0 }
            titles += page.binding.tvFullName.text.toString()
        }
        assertEquals(3, titles.toSet().size)
        assertTrue(titles.all { it.isNotEmpty() })
    }
}
