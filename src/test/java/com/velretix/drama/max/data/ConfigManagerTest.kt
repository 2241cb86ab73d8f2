/*
 * Exercises ConfigManager's network requests against local loopback servers that are started in
 * setUp and stopped in tearDown. Each request runs asynchronously and publishes into a LiveData
 * list. A test therefore clears the list, fires the request, and polls with until for the expected
 * size before asserting. ConfigManager is a singleton whose lists outlive a single test, which is
 * why each test resets the list it checks.
 */
package com.velretix.drama.max.data

import android.content.Context
import android.net.ConnectivityManager
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.velretix.drama.max.data.model.DramaPlatform
import com.velretix.drama.max.ui.startPlayerServers
import history.PlayHistoryManager
import j.drama.play.jowosdk.sdk.awaitMain
import j.drama.play.jowosdk.sdk.until
import loopback.LoopbackServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import recommend.RecommendTag

@RunWith(RobolectricTestRunner::class)
class ConfigManagerTest {

    private lateinit var server: LoopbackServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        server = startPlayerServers()
    }

    @After fun tearDown() { server.stop() }

    @Test fun bannersComeFromBothPlatforms() {
        // Clearing first lets the until below tell a fresh result apart from a list left by an
        // earlier test.
        ConfigManager.bannerList.value = emptyList()
        ConfigManager.requestBusinessInfo()
        until("banners") { ConfigManager.bannerList.value!!.size == 4 }
        val banners = ConfigManager.bannerList.value!!
        assertEquals(setOf("1002", "2002", "1004", "2001"), banners.map { it.dramaId }.toSet())
        // Each banner must carry its own platform's object. A jowo banner needs jowoObj and a
        // title; a pangle banner needs pangleObj and an image URL.
        assertTrue(banners.filter { it.platform == "jowo" }.all { it.jowoObj != null && it.title.isNotEmpty() })
        assertTrue(banners.filter { it.platform == "pangle" }.all { it.pangleObj != null && it.imageUrl.isNotEmpty() })
    }

    @Test fun categoriesLoadOneByOneAndEmptyOnesAreSkipped() {
        ConfigManager.categoryDramaList.value = emptyList()
        ConfigManager.requestBusinessInfo()
        // The wait ends at the first non-empty value, yet all six categories are asserted, so they
        // are expected to arrive in one update.
        until("categories") { ConfigManager.categoryDramaList.value!!.isNotEmpty() }
        val categories = ConfigManager.categoryDramaList.value!!
        // Categories without dramas are absent, and the remaining ones keep this order.
        assertEquals(listOf("Romance", "Revenge", "CEO", "Family", "Fantasy", "Thriller"), categories.map { it.category })
        assertEquals(setOf("1001", "1003", "1004", "1007", "2001", "2004"), categories[0].dramaList.map { it.id }.toSet())
        // The first category mixes dramas from both platforms.
        assertEquals(setOf(DramaPlatform.PANGLE, DramaPlatform.JOWO), categories[0].dramaList.map { it.platform }.toSet())
    }

    @Test fun recommendationsAreMergedInTheServersOrder() {
        ConfigManager.recommendList.value = emptyList()
        ConfigManager.requestRecommendList(app, listOf(RecommendTag("5", "Fantasy")))
        // Thirteen is the full merged length; only the first four positions of the order are
        // checked.
        until("merged list") { ConfigManager.recommendList.value!!.size == 13 }
        val ids = ConfigManager.recommendList.value!!.map { it.id }
        assertEquals(listOf("2002", "2003", "1003", "1002"), ids.take(4))
    }

    @Test fun tagListBeginsWithAllPicksAreUploadedAndHotTagsAreRankedByViews() {
        ConfigManager.requestDramaTagList()
        // dramaTagList reaching seven entries marks the request as done, and buildTagList then
        // works on it synchronously.
        until("tags") { ConfigManager.dramaTagList.value?.size == 7 }
        val tags = ConfigManager.buildTagList()
        // An "all" entry is placed ahead of the server's tags.
        assertEquals("all", tags[0].tag)
        assertEquals(listOf("Romance", "Revenge"), tags.drop(1).take(2).map { it.localTag })
        ConfigManager.uploadUserPreference(tags.drop(1).take(2))
        // server.preferences() returns what the server received, so the two picks must arrive as
        // the ids "1" and "2".
        until("preferences") { server.preferences() == listOf("1", "2") }
        ConfigManager.hotTagList.value = emptyList()
        ConfigManager.requestHotTag()
        until("hot tags") { ConfigManager.hotTagList.value!!.isNotEmpty() }
        assertEquals(6, ConfigManager.hotTagList.value!!.size)
        assertEquals("Romance", ConfigManager.hotTagList.value!![0].categoryName)
    }

    @Test fun likeCountsMoveByOne() {
        val start = ConfigManager.getLikeCount(77)
        // Only membership among these eight values is fixed; the test does not pin which one id 77
        // gets.
        assertTrue(start in listOf(35, 16, 103, 205, 46, 146, 24, 68))
        ConfigManager.updateLikeCount(77, true)
        // A like adds one, and the unlike below brings the count back to its start.
        assertEquals(start + 1, ConfigManager.getLikeCount(77))
        ConfigManager.updateLikeCount(77, false)
        assertEquals(start, ConfigManager.getLikeCount(77))
    }

    @Test fun playNextKeepsSameCategoryDramasAndLeavesOutRecentHistory() {
        ConfigManager.popularDramaList.value = emptyList()
        ConfigManager.requestPopularDrama(1, 100)
        until("popular list") { ConfigManager.popularDramaList.value!!.isNotEmpty() }
        // Drama 1004 is put into play history here, and the expected set below leaves it out.
        PlayHistoryManager.add(1004, DramaPlatform.PANGLE.title)
        val categories = listOf(1L, 2L).map { ShortPlay.ShortPlayCategory().apply { id = it } }
        // runBlocking holds the test thread until the call returns its list.
        val next = runBlocking { ConfigManager.generatePlayRecommendList(categories) }
        assertEquals(setOf("1001", "1002", "1003", "1006", "1007"), next.map { it.id }.toSet())
    }

    @Test fun lookupsByIdAnswerNullForAnUnknownId() {
        // awaitMain turns the callback into a return value, and an id the server does not know
        // comes back as null.
        assertEquals(1003L, awaitMain<ShortPlay?> { done -> ConfigManager.requestShortPlay(1003) { done(it) } }!!.id)
        assertNull(awaitMain<ShortPlay?> { done -> ConfigManager.requestShortPlay(999_999) { done(it) } })
        // The Jowo lookup answers Any?, so the result is cast to DramaInfo to read its vid.
        assertEquals(2005, awaitMain<Any?> { done -> ConfigManager.requestJowoDrama(2005) { done(it) } }
            .let { (it as j.drama.play.jowosdk.entity.response.DramaInfo).vid })
        assertNull(awaitMain<Any?> { done -> ConfigManager.requestJowoDrama(9_999) { done(it) } })
    }

    @Test fun offlineTheListsComeFromTheCaches() {
        ConfigManager.popularDramaList.value = emptyList()
        ConfigManager.jowoRecommendList.value = emptyList()
        ConfigManager.requestPopularDrama(1, 5)
        ConfigManager.requestJowoHotList()
        until("lists") { ConfigManager.popularDramaList.value!!.size == 5 && ConfigManager.jowoRecommendList.value!!.size == 5 }
        val popular = ConfigManager.popularDramaList.value!!.map { it.id }
        // The sleep gives the first answers time to reach the caches before the server stops,
        // because the second round reads from those caches.
        Thread.sleep(200)

        server.stop()
        // Stopping the server and clearing the active network push the second round onto the
        // offline path.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        ConfigManager.popularDramaList.value = emptyList()
        ConfigManager.jowoRecommendList.value = emptyList()
        ConfigManager.requestPopularDrama(1, 5)
        ConfigManager.requestJowoHotList()
        until("cached lists") { ConfigManager.popularDramaList.value!!.size == 5 && ConfigManager.jowoRecommendList.value!!.size == 5 }
        // The cached popular list must keep its ids in the same order; the Jowo list is compared
        // only as a set of vids.
        assertEquals(popular, ConfigManager.popularDramaList.value!!.map { it.id })
        assertEquals(setOf(2001, 2002, 2003, 2004, 2005), ConfigManager.jowoRecommendList.value!!.map { it.vid }.toSet())
    }

    @Test fun topValuesAnswerZeroForAnUnknownDrama() {
        ConfigManager.requestDramaTopValues(app)
        // getTopValue answers "0" until the values arrive, so a different value marks the load. An
        // unknown id still answers "0" afterwards.
        until("top values") { ConfigManager.getTopValue(1002) != "0" }
        assertEquals("91.5", ConfigManager.getTopValue(1002))
        assertEquals("0", ConfigManager.getTopValue(424242))
    }
}
