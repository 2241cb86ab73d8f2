package tracking

import analytics.EventTracker

/** Tracks the opening of a push that PushEventReporter doesn't report, through the app's event tracker. */
object PushOpenTracker {

    fun track(
        code: Int, dramaId: String, title: String, desc: String, messageId: String, pushId: String, pushType: String,
        condition: String, image: String, batch: String, uiType: String, provider: String, trace: String,
    ) {
        EventTracker.logEvent(
            "push_open", source = provider, productId = dramaId, type = "$code",
            message = "title=$title desc=$desc message_id=$messageId push_id=$pushId push_type=$pushType " +
                "condition=$condition image=$image batch=$batch ui_type=$uiType trace=$trace",
        )
    }
}
