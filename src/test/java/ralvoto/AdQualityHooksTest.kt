/*
 * Drives ad-quality hooks with plain objects. Handlers pull the creative type from a
 * StaticResource and the events listener from a fullscreen controller, and TrackedViewMap reports
 * each put to a CallTracker. ProcessItemsTask runs a callback per WorkItem through an
 * ItemProcessor whose StatusRegistry holds StatusEntry objects by name. A failing item must set
 * its entry's state and last update and store the root cause's text under the task's key.
 */
package ralvoto

import android.view.View
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController
import com.ironsource.adqualitysdk.sdk.i.u9a2
import com.ironsource.adqualitysdk.sdk.i.u9ac
import net.pubnative.lite.sdk.vpaid.models.vast.StaticResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference
import java.util.WeakHashMap

@RunWith(RobolectricTestRunner::class)
class AdQualityHooksTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test fun hooksReadTheHookedAdObjects() {
        val context = HookContext()
        // Handlers take the hooked call's arguments as a list, here a one-element list holding the
        // hooked object.
        assertEquals("image/png", CreativeTypeHandler(StaticResourceHook()).handle(arrayListOf(StaticResource("image/png")), context))
        val listener = Any()
        val controller = InneractiveFullscreenVideoContentController().apply { setEventsListener(listener) }
        assertSame(listener, EventsListenerHandler(FullscreenVideoHook()).handle(arrayListOf(controller), context))

        val tracker = CallTracker()
        val views = TrackedViewMap(tracker, WeakHashMap<Any, Any>(), context)
        val view = View(app)
        views[view] = WeakReference(view)
        // The put was recorded as one call whose fourth argument is an array with the key view
        // first.
        assertSame(view, (tracker.calls.single()[3] as Array<*>)[0])
        assertEquals(1, views.size)
        // Wrapping a copy of the map adds one more tracked call, making two.
        val copy = TrackedViewMap(tracker, WeakHashMap<Any, Any>(views), context)
        assertEquals(1, copy.size)
        assertEquals(2, tracker.calls.size)
    }

    @Test fun aFailingItemMarksItsStatusAndRecordsTheRootCause() {
        val entry = StatusEntry()
        val processor = ItemProcessor(StatusRegistry(mapOf("scan" to entry)))
        val seen = mutableListOf<WorkItem>()
        val good = object : WorkItem {}
        val bad = object : WorkItem {}
        val callback = ProcessCallback { _, _, item ->
            if (item === bad) throw RuntimeException("wrapped", IllegalStateException("no view")) else seen += item
        }
        // With a name the registry lacks, the callback still runs for each item but no status
        // entry is touched.
        ProcessItemsTask(processor, "other", app, "k0", listOf(good), callback).run()
        assertEquals(listOf(good), seen)
        assertNull(entry.state)

        ProcessItemsTask(processor, "scan", app, "k1", listOf(good, bad), callback).run()
        // Waits until a task sent through TaskDispatcher has run before reading the entry's
        // status.
        val done = java.util.concurrent.CountDownLatch(1)
        TaskDispatcher.dispatch(object : SafeTask() { override fun runTask() = done.countDown() })
        done.await()
        assertEquals(u9ac.ﻐ, entry.state)
        assertEquals(u9a2.ﻏ, entry.lastUpdate)
        // The recorded failure is the root cause's toString, not the wrapping RuntimeException's.
        assertEquals("java.lang.IllegalStateException: no view", ItemProcessor.getFailures(processor)["k1"])
    }
}
