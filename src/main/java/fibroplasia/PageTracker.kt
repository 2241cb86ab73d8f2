package fibroplasia

import analytics.EventTracker
import android.content.Context

/** The purchase funnel: the page entered, then each step on it (10 shown, 30 buy tapped, 50 closed). */
object PageTracker {

    private var page = ""

    fun enterPage(page: String) {
        this.page = page
    }

    fun track(context: Context, step: Int) {
        EventTracker.logEvent("page_step_$step", page)
    }

    fun track(context: Context, step: Int, productId: String, productType: String) {
        EventTracker.logEvent("page_step_$step", page, productId, productType)
    }
}
