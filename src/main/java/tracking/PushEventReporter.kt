package tracking

import com.velretix.drama.max.helper.Logger

/**
 * Reports push events (1 shown, 2 opened, 3 closed) with the push's fields. There is no
 * push-analytics server here: each report is written to the log.
 */
object PushEventReporter {
    private const val TAG = "PushEventReporter"

    /** Pushes sent with a type are reported here; the others go to PushOpenTracker. */
    fun canReport(pushType: String): Boolean = pushType.isNotEmpty()

    fun report(
        code: Int, pushId: String, pushType: String, condition: String, dramaId: String, title: String,
        desc: String, image: String, batch: String, uiType: String, messageId: String,
    ) {
        Logger.log(TAG, "push event code=$code push_id=$pushId push_type=$pushType condition=$condition " +
            "drama_id=$dramaId title=$title desc=$desc image=$image batch=$batch ui_type=$uiType message_id=$messageId")
    }

    /** A tapped push, with its provider and trace besides the fields of [report]. */
    fun reportPushOpen(
        code: Int, pushId: String, pushType: String, condition: String, dramaId: String, title: String,
        desc: String, image: String, batch: String, uiType: String, messageId: String, provider: String, trace: String,
    ) {
        report(code, pushId, pushType, condition, dramaId, title, desc, image, batch, uiType, messageId)
        Logger.log(TAG, "push open provider=$provider trace=$trace")
    }
}
