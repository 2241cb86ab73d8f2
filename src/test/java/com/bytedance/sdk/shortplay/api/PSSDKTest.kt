/*
 * Runs the short-play SDK against a local loopback server in Robolectric, one fresh server per
 * test. startSdkServer waits for the SDK to finish initialising, points it at the server and wipes
 * the cached strategy and answers. await, plays and action turn the SDK's callbacks into blocking
 * calls with a 10-second limit.
 */
package com.bytedance.sdk.shortplay.api

import com.bytedance.sdk.shortplay.internal.DataApi
import com.bytedance.sdk.shortplay.internal.PSSDKInternal
import com.bytedance.sdk.shortplay.internal.stragegy.StrategyCenterUtils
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
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Starts the loopback server and points the short-play SDK at it, once the app has started the SDK. */
fun startSdkServer(): LoopbackServer {
    val ready = CompletableFuture<Boolean>()
    // Blocks until the app's own SDK init reports back. A failed init fails the assertion, and no
    // report within 10 seconds throws a timeout.
    PSSDKInternal.addInitializeListener { success, _ -> ready.complete(success) }
    assertTrue("sdk init", ready.get(10, TimeUnit.SECONDS))
    // Port 0 makes the server pick any free port, so baseUrl must be read back after it starts.
    val server = LoopbackServer.start(0)
    // Earlier tests' strategy and cached answers go, so each test sees only its own server.
    PSSDKInternal.getContext().getSharedPreferences("pssdk_strategy", 0).edit().clear()
        .putString("app_request_host", server.baseUrl()).commit()
    // Removes the SDK's cached list answers on disk, so a request cannot be answered from an
    // earlier test's cache.
    File(PSSDKInternal.getContext().cacheDir, "pssdk/rq").deleteRecursively()
    return server
}

/**
 * The call must complete the future it is given; otherwise get times out after 10 seconds and the
 * test fails.
 */
fun <T> await(call: (CompletableFuture<T>) -> Unit): T =
    CompletableFuture<T>().also(call).get(10, TimeUnit.SECONDS)

fun plays(call: (PSSDK.FeedListResultListener) -> Unit): List<ShortPlay> = await { f ->
    call(object : PSSDK.FeedListResultListener {
        override fun onSuccess(result: List<ShortPlay>) { f.complete(result) }
        // A failure becomes an AssertionError inside the future, so the get in await throws and
        // fails the test with the SDK's error text.
        override fun onFail(errorInfo: PSSDK.ErrorInfo) { f.completeExceptionally(AssertionError(errorInfo.toString())) }
    })
}

@RunWith(RobolectricTestRunner::class)
class PSSDKTest {

    private lateinit var server: LoopbackServer

    @Before fun setUp() { server = startSdkServer() }

    @After fun tearDown() { server.stop() }

    /**
     * Unlike plays, a failure completes the future normally with its ErrorInfo, so tests can
     * assert on error codes; a success maps to ErrorInfo.SUCCESS, whose code the tests expect to
     * be 0.
     */
    private fun action(call: (PSSDK.ActionResultListener) -> Unit): PSSDK.ErrorInfo = await { f ->
        call(object : PSSDK.ActionResultListener {
            override fun onSuccess() { f.complete(PSSDK.ErrorInfo.SUCCESS) }
            override fun onFail(errorInfo: PSSDK.ErrorInfo) { f.complete(errorInfo) }
        })
    }

    @Test fun initFinishesAndTheDetailPageCanBeMade() {
        assertEquals(PSSDKInternal.INITIALIZE_DONE, PSSDKInternal.getInitializeState())
        // single() also checks that the id lookup for 1001 returns exactly one drama.
        val play = plays { PSSDK.requestFeedListByCategoryIds(null, listOf(1001L), 1, 1, it) }.single()
        assertTrue(PSSDK.createDetailFragment(play, PSSDK.DetailPageConfig.Builder().build(), null) != null)
    }

    @Test fun initWithoutAListenerStillFinishes() {
        // Back to before init, as a fresh process with no listener waiting.
        (PSSDKInternal::class.java.getDeclaredField("sInitializeState").apply { isAccessible = true }
            .get(null) as java.util.concurrent.atomic.AtomicInteger).set(PSSDKInternal.INITIALIZE_IDLE)
        PSSDK.init(PSSDKInternal.getContext(), PSSDKInternal.getConfig(), null)
        // Init runs asynchronously and no listener is passed, so the test polls the state until it
        // reaches done.
        until("init done") { PSSDKInternal.getInitializeState() == PSSDKInternal.INITIALIZE_DONE }
        val play = plays { PSSDK.requestFeedListByCategoryIds(null, listOf(1001L), 1, 1, it) }.single()
        assertTrue(PSSDK.createDetailFragment(play, PSSDK.DetailPageConfig.Builder().build(), null) != null)
    }

    @Test fun regionCheckAnswersSupportAndNetworkErrorWhenTheServerIsGone() {
        assertEquals(PSSDK.ServiceAvailableResult.SUPPORT,
            await<PSSDK.ServiceAvailableResult> { f -> PSSDK.checkPlayStatus { f.complete(it) } })
        // With the server stopped, the same check must report a network error rather than a stale
        // cached answer.
        server.stop()
        assertEquals(PSSDK.ServiceAvailableResult.NETWORK_ERROR,
            await<PSSDK.ServiceAvailableResult> { f -> PSSDK.checkPlayStatus { f.complete(it) } })
    }

    @Test fun feedPagesFollowOnWithoutRepeats() {
        // Asks for pages 1 to 3 of size 3. The server's 8 feed dramas split into 3, 3 and 2.
        val pages = (1..3).map { page -> plays { PSSDK.requestFeedList(page, 3, it) }.map { it.id } }
        assertEquals(listOf(3, 3, 2), pages.map { it.size })
        // 8 distinct ids across the pages means no drama is repeated on a later page.
        assertEquals(8, pages.flatten().toSet().size)
        val first = plays { PSSDK.requestFeedList(1, 3, it) }.first()
        // The first drama must come with its full episode list, episodes.size equal to total, and
        // at least one category.
        assertTrue(first.total > 1 && first.episodes.size == first.total && first.categories.isNotEmpty())
    }

    @Test fun popularListIsOrderedByViewsAndFilteredByCategory() {
        // Ordered by views, the top 3 are 1002, 1004 and 1001. Restricting to category 5 leaves
        // only 1003.
        assertEquals(listOf(1002L, 1004L, 1001L), plays { PSSDK.requestPopularDrama(1, 3, null, it) }.map { it.id })
        assertEquals(listOf(1003L), plays { PSSDK.requestPopularDrama(1, 10, listOf(5L), it) }.map { it.id })
    }

    @Test fun lookupByIdsKeepsTheirOrderAndAnUnknownIdComesBackEmpty() {
        // The answer follows the order of the ids asked for, not the catalogue's order.
        assertEquals(listOf(1003L, 1001L),
            plays { PSSDK.requestFeedListByCategoryIds(null, listOf(1003L, 1001L), 1, 2, it) }.map { it.id })
        // An unknown id gives an empty list through onSuccess, not a failure.
        assertTrue(plays { PSSDK.requestFeedListByCategoryIds(null, listOf(999L), 1, 1, it) }.isEmpty())
    }

    @Test fun contentLanguagesFilterTheFeed() {
        PSSDK.setContentLanguages(listOf("es"))
        try {
            assertEquals(setOf(1006L, 1007L), plays { PSSDK.requestFeedList(1, 20, it) }.map { it.id }.toSet())
        } finally {
            // Resets the language filter even if the assertion fails, so later tests see every
            // drama.
            PSSDK.setContentLanguages(null)
        }
    }

    @Test fun categoryListComesFromTheCatalogueInTheAskedLanguage() {
        fun categories(language: String) = await<List<ShortPlay.ShortPlayCategory>> { f ->
            PSSDK.getCategoryList(language, object : PSSDK.CategoryListResultListener {
                override fun onSuccess(categories: List<ShortPlay.ShortPlayCategory>) { f.complete(categories) }
                override fun onFail(errorInfo: PSSDK.ErrorInfo) { f.completeExceptionally(AssertionError(errorInfo.toString())) }
            })
        }
        val english = categories("en")
        assertEquals(7, english.size)
        assertEquals("Romance", english.first { it.id == 1L }.name)
        assertEquals("Venganza", categories("es").first { it.id == 2L }.name)
        // A language the catalogue lacks, fr here, gets the English names.
        assertEquals(english.map { it.name }, categories("fr").map { it.name })
    }

    @Test fun searchMatchesTitlesAndFuzzySearchAlsoDescriptions() {
        fun search(keyword: String, fuzzy: Boolean) = await<List<ShortPlay>> { f ->
            PSSDK.searchDrama(keyword, fuzzy, 1, 10, object : DataApi.DataListRequestListener<ShortPlay> {
                override fun onSuccess(result: List<ShortPlay>) { f.complete(result) }
                override fun onFail(errorInfo: PSSDK.ErrorInfo) { f.completeExceptionally(AssertionError(errorInfo.toString())) }
            })
        }.map { it.id }
        assertEquals(listOf(1001L, 1002L, 1004L), search("the", false))
        // "nurse" appears only in a description, so a title-only search finds nothing and the
        // fuzzy search finds 1005.
        assertTrue(search("nurse", false).isEmpty())
        assertEquals(listOf(1005L), search("nurse", true))
    }

    @Test fun collectAndLikeReachTheServerAndAnUnknownEpisodeFails() {
        assertEquals(0, action { PSSDK.setCollected(1001, true, it) }.code)
        // Checks the server's own state, so a success code alone is not enough to pass.
        assertTrue(server.isCollected(1001))
        assertEquals(0, action { PSSDK.setLike(1001, 1001003, true, it) }.code)
        assertTrue(server.isLiked(1001, 1001003))
        // Episode 1001999 does not exist, so setLike reports the server's 404 through onFail.
        assertEquals(404, action { PSSDK.setLike(1001, 1001999, true, it) }.code)
    }

    @Test fun clearingTheCacheEmptiesTheSdkCacheFolder() {
        val root = File(PSSDKInternal.getContext().cacheDir, "pssdk")
        File(root, "rq").mkdirs()
        File(root, "rq/list1").writeText("{}")
        PSSDK.clearLocalCache()
        // The SDK clears the cache asynchronously, so the test polls for the folder to disappear.
        until("the cache folder gone") { !root.exists() }
        assertFalse(root.exists())
    }

    @Test fun theDiskCacheAnswersARepeatedListRequest() {
        StrategyCenterUtils.initStrategyCenter(PSSDKInternal.getContext())
        // Caching of answers depends on the strategy fetched from the server, so the test waits
        // until req_cache_strategy is loaded.
        until("the strategy") { StrategyCenterUtils.getString("req_cache_strategy", "").isNotEmpty() }
        val first = plays { PSSDK.requestPopularDrama(1, 2, listOf(4L), it) }.map { it.id }
        val cached = File(PSSDKInternal.getContext().cacheDir, "pssdk/rq")
        // Written, not only created: the file exists empty while the answer is being written.
        until("the cached answer") { cached.listFiles()?.any { it.length() > 0 } == true }
        val again = plays { PSSDK.requestPopularDrama(1, 2, listOf(4L), it) }.map { it.id }
        assertEquals(first, again)
        // The server saw one list request for two calls, so the second answer came from the disk
        // cache.
        assertEquals(1, server.hits("/sdk/feed/list"))
    }
}
