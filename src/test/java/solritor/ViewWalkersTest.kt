/*
 * Walks the view tree of a started Robolectric activity with a Recorder visitor that logs each
 * visited view's tag and bounds. The walk starts from rootWalker with a null root and reaches the
 * activity that ActivityTracker lists. The test compares child order with and without z sorting
 * and checks screen bounds against the layout. It expects nothing to be visited once the activity
 * is paused and stopped.
 */
package solritor

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import canonicals.ActivityTracker
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewWalkersTest {

    /** Descends the whole tree, recording each view's tag and bounds. */
    private class Recorder(val sortByZ: Boolean) : ViewWalker.Visitor {
        val visited = mutableListOf<Pair<Any?, JSONObject>>()
        override fun visit(root: View, walker: ViewWalker, json: JSONObject, ignoreDescendantsOnFullIp: Boolean) {
            visited += root.tag to walker.getBounds(root)
            // Calls back into the walker with the same sort flag, so views below root are visited
            // too.
            walker.walk(root, json, this, sortByZ, ignoreDescendantsOnFullIp)
        }
    }

    @Test fun walkingAStartedActivityVisitsItsViewsInOrderWithTheirScreenBounds() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val content = FrameLayout(controller.get())
        // Z values 2, 0 and 1 give the z order b, c, a, unlike the add order a, b, c.
        val children = listOf("a" to 2f, "b" to 0f, "c" to 1f).map { (tag, z) ->
            View(controller.get()).apply { this.tag = tag; this.z = z }
        }
        // Child i gets width 10·(i+1) and height 20 at margins 5 and 7, so c (i = 2) is 30 by 20,
        // placed 5 right and 7 down inside content.
        children.forEachIndexed { i, v -> content.addView(v, FrameLayout.LayoutParams(10 * (i + 1), 20).apply { leftMargin = 5; topMargin = 7 }) }
        controller.get().setContentView(content)
        // Measured and laid out by hand at 300×300, so bounds exist without waiting for a layout
        // pass.
        content.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        content.layout(0, 0, 300, 300)

        assertEquals(1, ActivityTracker.getInstance().activities.size)
        val walkers = ViewWalkers()
        fun tags(sortByZ: Boolean) = Recorder(sortByZ).also {
            walkers.rootWalker.walk(null, JSONObject(), it, sortByZ, false)
        }
        // Views without a String tag, such as content, are filtered out; unsorted, the children
        // come in add order.
        assertEquals(listOf("a", "b", "c"), tags(false).visited.map { it.first }.filter { it is String })
        val byZ = tags(true).visited
        assertEquals(listOf("b", "c", "a"), byZ.map { it.first }.filter { it is String })
        val c = byZ.first { it.first == "c" }.second
        val origin = IntArray(2).also { content.getLocationOnScreen(it) }
        // x and y are screen positions: content's on-screen origin plus the margins.
        assertEquals(listOf(origin[0] + 5, origin[1] + 7, 30, 20), listOf(c.getInt("x"), c.getInt("y"), c.getInt("width"), c.getInt("height")))
        assertTrue(walkers.rootWalker.getBounds(content).getJSONObject("window").getInt("width") > 0)

        controller.pause().stop()
        // After pause and stop, a walk from a null root visits nothing.
        assertTrue(Recorder(false).also { walkers.rootWalker.walk(null, JSONObject(), it, false, false) }.visited.isEmpty())
    }
}
