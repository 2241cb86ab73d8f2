/*
 * Exercises the JOWO SDK under Robolectric against a local loopback server. startJowoServer points
 * the SDK's base-URL preference at the server, and setUp then initialises JowoHelper and blocks
 * until its init listener fires. Each SDK call goes through jowo, which turns the Callback into a
 * value by way of awaitMain; awaitMain polls with until, which keeps draining the main looper so
 * callbacks posted there can run. The tests compare returned pages and result codes with the
 * server's hit counts, and they read or age the episode cache in the videoplay table directly.
 */
package j.drama.play.jowosdk.sdk

import android.os.Looper
import com.velretix.drama.max.helper.JowoHelper
import j.drama.play.jowosdk.entity.DramaPlay
import j.drama.play.jowosdk.entity.PageResult
import j.drama.play.jowosdk.entity.response.DramaInfo
import j.drama.play.jowosdk.entity.response.TagListResponse
import loopback.LoopbackServer
import offense.ContextHolder
import offense.PrefsUtils
import offense.VideoDatabaseHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the loopback server and points the JOWO SDK's base-URL setting at it. */
fun startJowoServer(): LoopbackServer {
    val server = LoopbackServer.start(0)
    // commit() writes synchronously, so the URL is stored before setUp goes on to JowoHelper.init.
    RuntimeEnvironment.getApplication().getSharedPreferences("jowospUtils", 0).edit()
        .putString("api_base_url", server.baseUrl() + "/jowo/").commit()
    // The SDK keeps the prefs of the app it first started with.
    PrefsUtils.getInstance()?.putString("api_base_url", server.baseUrl() + "/jowo/")
    return server
}

/** Waits up to 10 s for done(), running the main looper and moving its clock on meanwhile. */
fun until(what: String, done: () -> Boolean) {
    // The deadline is wall-clock time, and the looper clock is moved separately from it.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("waited for $what", System.currentTimeMillis() < end)
        // Each pass sleeps 10 ms of real time so background threads can progress, then moves the
        // main looper 50 ms, running whatever is posted or due; delayed posts therefore fire much
        // sooner than in real time.
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}

/** Waits for a callback that arrives on the main thread. */
fun <T> awaitMain(call: ((T) -> Unit) -> Unit): T {
    // NONE is a private sentinel compared by identity, so a callback that delivers null or Unit
    // still counts as an answer.
    var answer: Any? = NONE
    call { answer = it }
    until("an answer") { answer !== NONE }
    // The erased cast cannot fail here; a wrong T surfaces only where the caller uses the value.
    @Suppress("UNCHECKED_CAST")
    return answer as T
}

private val NONE = Any()

/**
 * The lambda hands the SDK call a Callback that resolves awaitMain with whatever Result arrives,
 * whatever its code.
 */
fun jowo(call: (Callback) -> Unit): Result<*> = awaitMain { done -> call(Callback { done(it) }) }

@RunWith(RobolectricTestRunner::class)
class JOWOSdkTest {

    private lateinit var server: LoopbackServer

    @Before fun setUp() {
        server = startJowoServer()
        JowoHelper.init(RuntimeEnvironment.getApplication())
        // A listener added after a successful init is called straight away, as the first test
        // checks, so this returns whether init finished before or after it was added.
        awaitMain<Unit> { done -> JowoHelper.addInitListener { done(Unit) } }
    }

    /**
     * Stops this run's server, so each setUp starts a new one and points the SDK at it.
     */
    @After fun tearDown() { server.stop() }

    @Suppress("UNCHECKED_CAST")
    private fun page(result: Result<*>) = result.data as PageResult<DramaInfo>

    @Test fun initSucceedsAndTheListenerFiresOnlyForAnAcceptedApp() {
        // setUp has already waited for init, so success is expected here.
        assertTrue(JOWOSdk.isInitSuccess())
        var fired = false
        JowoHelper.addInitListener { fired = true }
        assertTrue(fired)
        assertEquals(401, jowo { JOWOSdk.init(RuntimeEnvironment.getApplication(), "", "", it) }.code)
    }

    @Test fun listsByVidAndByBlockAndTheTagsComeFromTheCatalogue() {
        // Vid 1001 is missing from the result, and the others keep the order they were asked in.
        assertEquals(listOf(2003, 2001, 2005),
            page(jowo { JOWOSdk.requestFeedListByVidList(listOf(2003, 1001, 2001, 2005), it) }).list.map { it.vid })
        // hasNext comes from the server: it is true here although only two dramas came back, and
        // false for the second query.
        val recommended = page(jowo { JOWOSdk.requestFeedListByBlockId(1, 2, 5, it) })
        assertEquals(listOf(2002, 2001), recommended.list.map { it.vid })
        assertTrue(recommended.hasNext)
        assertEquals("Queen Reborn", recommended.list[0].name)
        assertTrue(recommended.list[0].tagInfos.isNotEmpty())
        val latest = page(jowo { JOWOSdk.requestFeedListByBlockId(2, 4, 6, it) })
        assertEquals(listOf(2002), latest.list.map { it.vid })
        assertFalse(latest.hasNext)
        assertEquals(6, (jowo { JOWOSdk.requestTagList(it) }.data as TagListResponse).tagList.size)
    }

    @Test fun aDramasEpisodesAreCachedAndUsedWithinADayAndDroppedAfter() {
        // The first play of drama 2001 fetches the episode info and, separately, the episode list
        // that fills the cache.
        val first = jowo { JOWOSdk.requestDramaPlay(2001, 1, it) }
        assertEquals(0, first.code)
        assertEquals("f2001_1", (first.data as DramaPlay).fileId)
        // Waits for the list request and at least 25 cached rows before relying on the cache.
        until("the episode list cached") {
            server.hits("/jowo/SdkVideoCenter/getVideoDramaList") > 0 && cachedEpisodesOf(2001) >= 25
        }
        // Episode 7 is served from the cache, so the info endpoint still shows one hit.
        val cached = jowo { JOWOSdk.requestDramaPlay(2001, 7, it) }
        assertEquals(7, (cached.data as DramaPlay).dramaNum)
        assertEquals(1, server.hits("/jowo/SdkVideoCenter/getVideoDramaInfo"))

        // A cached episode saved more than a day ago goes back to the server.
        VideoDatabaseHelper.getInstance(ContextHolder.context).writableDatabase
            .execSQL("UPDATE videoplay SET savetime = ?", arrayOf(System.currentTimeMillis() - 25 * 3_600_000L))
        assertEquals(0, jowo { JOWOSdk.requestDramaPlay(2001, 7, it) }.code)
        assertEquals(2, server.hits("/jowo/SdkVideoCenter/getVideoDramaInfo"))

        // So does every episode once the cache was last cleared more than a day ago.
        PrefsUtils.getInstance().setTimestamp(System.currentTimeMillis() - 25 * 3_600_000L)
        assertEquals(0, jowo { JOWOSdk.requestDramaPlay(2001, 3, it) }.code)
        assertEquals(3, server.hits("/jowo/SdkVideoCenter/getVideoDramaInfo"))
        // Preference "b" is found renewed within the last minute, so the request that cleared the
        // cache also reset that time.
        assertTrue(System.currentTimeMillis() - PrefsUtils.getInstance().preferences.getLong("b", 0) < 60_000)
    }

    @Test fun aCachedPlayIsLoggedAndAServerCodeOtherThanZeroIsAFailure() {
        // Playing drama 2003 fills its cache with at least 21 rows; the next episode played from
        // that cache still sends a play log, which is polled for.
        jowo { JOWOSdk.requestDramaPlay(2003, 1, it) }
        until("the episode list cached") { cachedEpisodesOf(2003) >= 21 }
        jowo { JOWOSdk.requestDramaPlay(2003, 2, it) }
        until("the play log") { server.hits("/jowo/SdkUser/saveUserVideoLogs") > 0 }
        // A drama the server lacks and the block query (1, 10, 99) both come back as code 404
        // through the callback.
        val missing = jowo { JOWOSdk.requestDramaPlay(9999, 1, it) }
        assertEquals(404, missing.code)
        assertEquals(404, jowo { JOWOSdk.requestFeedListByBlockId(1, 10, 99, it) }.code)
    }

    /**
     * Locks the helper instance while counting; use() closes the cursor after reading the single
     * COUNT(*) row.
     */
    private fun cachedEpisodesOf(vid: Int): Int = synchronized(VideoDatabaseHelper.getInstance(ContextHolder.context)) {
        VideoDatabaseHelper.getInstance(ContextHolder.context).readableDatabase
            .rawQuery("SELECT COUNT(*) FROM videoplay WHERE vid = ?", arrayOf(vid.toString())).use { it.moveToFirst(); it.getInt(0) }
    }
}
