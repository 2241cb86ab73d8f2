/*
 * Checks that onSingleClick drops a repeat click on the same view within DOUBLE_CLICK_INTERVAL_MS,
 * while a different view still clicks. Moving the main looper's clock by that interval lets the
 * first view click again.
 */
package solvivan

import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ClickGuardTest {

    @Test fun aSecondClickOnTheSameViewWithinTheIntervalIsIgnored() {
        val app = RuntimeEnvironment.getApplication()
        var clicks = 0
        val button = View(app).apply { onSingleClick { clicks++ } }
        button.performClick()
        button.performClick()
        assertEquals(1, clicks)
        View(app).apply { onSingleClick { clicks++ } }.performClick()
        assertEquals(2, clicks)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DOUBLE_CLICK_INTERVAL_MS))
        button.performClick()
        assertEquals(3, clicks)
    }
}
