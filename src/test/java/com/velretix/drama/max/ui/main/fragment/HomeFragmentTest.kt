/*
 * Runs HomeFragment inside a bare AppCompat activity under Robolectric and checks what the home
 * tab shows. Loopback servers are started before each test and stopped after it. open builds the
 * Host activity, whose onCreate adds the fragment synchronously, and returns the fragment's view
 * binding. feed, texts and tapTag read the feed adapter, collect row texts and click a tag chip by
 * name. Each test starts loads through ConfigManager, the HomeViewModel or the player, waits with
 * until for the views to reach expected counts, then asserts. The tests cover the catalogue and a
 * banner tap, tag filtering and paging, the continue-watching popup, a failed recent cover, and an
 * offline start.
 */
package com.velretix.drama.max.ui.main.fragment

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.model.DramaPlayInfo
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.data.model.RecentWatchItem
import com.velretix.drama.max.ui.ShortPlayerActivity
import com.velretix.drama.max.ui.catalogueDrama
import com.velretix.drama.max.ui.main.HomeViewModel
import com.velretix.drama.max.ui.openPlayer
import com.velretix.drama.max.ui.page
import com.velretix.drama.max.ui.row
import com.velretix.drama.max.ui.startPlayerServers
import history.WatchHistoryRepository
import databinding.FragmentHomeBinding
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import resigned.RecentWatchAdapter

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    /** Hosts the tab alone, as MainActivity's pager does. */
    class Host : AppCompatActivity() {
        /**
         * The AppCompat theme is set before super.onCreate because AppCompat's activity needs an
         * AppCompat theme in place when it builds its window; NoActionBar leaves the fragment
         * alone on screen.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar)
            super.onCreate(savedInstanceState)
            // Only on a fresh start: after recreation the fragment manager restores the fragment
            // itself, and adding it again would give two, breaking the single() lookup in open.
            if (savedInstanceState == null) {
                // commitNow adds the fragment before onCreate returns, so setup() in open leaves
                // it attached alongside the activity.
                supportFragmentManager.beginTransaction().add(android.R.id.content, HomeFragment.createFragment).commitNow()
            }
        }
    }

    private lateinit var server: LoopbackServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        server = startPlayerServers()
    }

    @After fun tearDown() { server.stop() }

    private fun open(): Pair<Host, FragmentHomeBinding> {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val fragment = host.supportFragmentManager.fragments.single() as HomeFragment
        return host to fragment.binding
    }

    /**
     * Ids of the feed's DramaPlayInfo entries in adapter order; other item kinds in the adapter
     * are filtered out, so the counts below are dramas only.
     */
    private fun feed(home: FragmentHomeBinding): List<String> {
        val adapter = home.recyclerView.adapter as adapter.MightLikeAdapter
        return adapter.items().filterIsInstance<DramaPlayInfo>().map { it.id }
    }

    /**
     * Depth-first walk over the list and all its descendants, collecting the text of each TextView
     * with the given id; only rows attached as child views at that moment are seen.
     */
    private fun texts(list: RecyclerView, id: Int): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.id == id && v is TextView) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(list)
        return out
    }

    /**
     * name must be in ConfigManager.buildTagList(), otherwise indexOfFirst gives -1 and the wait
     * for its view holder cannot pass. The list is scrolled first because a view holder exists
     * only for a bound, laid-out position.
     */
    private fun tapTag(home: FragmentHomeBinding, name: String) {
        val tags = home.categoryRecyclerView
        val index = ConfigManager.buildTagList().indexOfFirst { it.tag == name }
        tags.scrollToPosition(index)
        until("tag $name shown") { tags.findViewHolderForAdapterPosition(index) != null }
        tags.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    }

    /**
     * The loads asked for up front fill the ConfigManager state the tab reads when it opens; the
     * waits check each section's count, and the assertions compare shown names against
     * HomeFragment.dramaPlayInfos and exploreItems.
     */
    @Test fun theTabShowsTheCataloguesBannersListsAndCategoriesAndABannerTapPlaysThatDrama() {
        // what the app's start asks for
        ConfigManager.fetchConfig()
        ConfigManager.requestDramaTagList()
        ConfigManager.requestPopularDrama(1, 100)
        ConfigManager.requestJowoHotList()
        val (host, home) = open()
        until("banners") { home.bannerViewpager.data.size == 4 }
        until("hot list") { (home.hotList.adapter?.itemCount ?: 0) > 0 }
        until("new releases") { home.llNewRelease.visibility == View.VISIBLE }
        until("categories") { (home.categoryListView.adapter?.itemCount ?: 0) == 6 }
        until("feed") { feed(home).size == 11 }
        until("tags") { (home.categoryRecyclerView.adapter?.itemCount ?: 0) == 8 }
        assertEquals(View.GONE, home.emptyView.visibility)
        val catalogue = HomeFragment.dramaPlayInfos.map { it.name }
        assertTrue(catalogue.containsAll(listOf("Queen Reborn", "The CEO's Hidden Bride")))
        assertTrue(texts(home.hotList, R.id.tv_name).isNotEmpty() && catalogue.containsAll(texts(home.hotList, R.id.tv_name)))
        assertTrue(texts(home.categoryListView, R.id.tv_category).contains("Romance"))
        val newest = setOf("Queen Reborn", "The Luna Who Left", "Stolen Years", "Amor por contrato", "Mafia Boss's Sweetheart")
        assertEquals(newest, HomeFragment.exploreItems.map { it.title }.toSet())
        // Only attached rows are read, so this checks that every shown new release is one of the
        // five newest titles, not that all five are shown.
        assertTrue(texts(home.newReleaseRecycler, R.id.tv_name).isNotEmpty() && newest.containsAll(texts(home.newReleaseRecycler, R.id.tv_name)))

        // The banner's first child is its ViewPager2, whose first child is the RecyclerView it
        // pages with; the holder at position 0 there is the page clicked below.
        val pages = home.bannerViewpager.getChildAt(0) as androidx.viewpager2.widget.ViewPager2
        val firstPage = (pages.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        val banner = home.bannerViewpager.data[0] as com.velretix.drama.max.data.model.HomeBannerDramaInfo
        firstPage.performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(ShortPlayerActivity::class.java.name, started.component!!.className)
        // The drama arrives under either of two extras; the test accepts either and only checks
        // that its text contains the banner's title.
        val drama = started.getStringExtra("pangle_drama") ?: started.getStringExtra("jowo_drama")
        assertTrue(drama!!.contains(banner.title))
    }

    @Test fun aTagNarrowsTheFeedLoadMoreAppendsAndAnEmptyTagShowsTheEmptyView() {
        ConfigManager.requestDramaTagList()
        until("tags") { ConfigManager.dramaTagList.value?.size == 7 }
        val (host, home) = open()
        until("first page") { feed(home).size == 11 }

        tapTag(home, "Romance")
        // The Romance chip narrows the feed to four ids; comparing sets ignores order.
        until("romance") { feed(home).toSet() == setOf("1001", "1003", "1004", "1007") }

        // Tag 1 once with category 2, then with no category: the tag's own list, not category 2's pages.
        val model = ViewModelProvider(host)[HomeViewModel::class.java]
        model.requestShortPlayByCategory(true, "1", "2")
        until("category 2") { feed(home).toSet() == setOf("1002", "1004", "1006") }
        model.requestShortPlayByCategory(true, "1", "")
        until("tag 1's list") { feed(home).toSet() == setOf("1001", "1003", "1004", "1007") }

        tapTag(home, "all")
        until("all, first page") { feed(home).size == 11 }
        home.refreshLayout.autoLoadMore()
        // autoLoadMore asks for the next page; 11 + 2 = 13 items means page two was appended
        // rather than replacing page one.
        until("second page appended") { feed(home).size == 13 }
        // 13 distinct ids among 13 entries: no drama from page one came back in page two.
        assertEquals(13, feed(home).toSet().size)

        tapTag(home, "Comedy")
        until("empty view") { home.emptyView.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.no_data), home.tvEmptyTitle.text.toString())
        assertTrue(feed(home).isEmpty())
    }

    @Test fun aDramaPlayedAndLeftIsOfferedToContinueWithItsCover() {
        // Plays a catalogue drama from episode 2 and leaves it, so the history's newest record is
        // this drama before the tab opens.
        val drama = catalogueDrama(1002)
        val player = openPlayer(PlayerConfig(2, 0), pangle = drama)
        until("it plays") { player.get().page().binding.seekBar.progress >= 2 }
        // Walking the player activity through pause, stop and destroy is what the history wait
        // below relies on.
        player.pause().stop().destroy()
        until("history") { WatchHistoryRepository.loadRecent(1).firstOrNull()?.dramaId == drama.id }
        val (_, home) = open()
        until("the continue-watching popup") { home.root.findViewById<View>(R.id.card_view_bg) != null }
        assertEquals(drama.title, home.root.findViewById<TextView>(R.id.tv_title).text.toString())
        val cover = home.root.findViewById<ImageView>(R.id.iv_cover)
        until("its cover") { cover.drawable != null }
    }

    @Test fun aRecentCoverThatFailsToLoadStopsItsSpinner() {
        val (_, home) = open()
        val recent = home.recentRecyclerView
        // The cover URL points at a path on this test's loopback server that is expected to fail,
        // so the image load ends in an error.
        val missing = RecentWatchItem(id = 1, shortPlayId = 1002, shortPlayName = "Queen Reborn", shortPlayCover = server.baseUrl() + "/cover/missing.jpg")
        (recent.adapter as RecentWatchAdapter).submitList(listOf(missing))
        until("the row") { recent.adapter!!.itemCount == 1 }
        val spinner = recent.row(0).findViewById<View>(R.id.cover_loader)
        until("the spinner stopped") { spinner.visibility == View.GONE }
    }

    @Test fun withNoNetworkTheNoNetworkViewShows() {
        server.stop()
        // A null active NetworkInfo is how the shadow ConnectivityManager reports no connection.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val (_, home) = open()
        until("no-network view") { home.emptyView.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.no_network), home.tvEmptyTitle.text.toString())
        assertEquals(View.GONE, home.loadingView.visibility)
    }
}
