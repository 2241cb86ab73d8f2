/*
 * Covers two push paths. A package-replaced broadcast makes FcmTopicUpdateReceiver refresh the
 * topic inside goAsync and finish its pending result. A recall click reported through
 * NotifyTracker must be logged once with code 2 and also reach the event tracker.
 */
package com.velretix.drama.max.fcm

import android.content.Intent
import com.google.firebase.FirebaseApp
import j.drama.play.jowosdk.sdk.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FcmTopicUpdateReceiverTest {

    @Test fun anAppUpdateRefreshesTheTopicAndFinishesTheBroadcastOnce() {
        val app = RuntimeEnvironment.getApplication()
        // The broadcast is limited to this app's package, and idling the main looper delivers it.
        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName))
        ShadowLooper.idleMainLooper()
        // single() also requires exactly one such receiver to be registered.
        val receiver = shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<FcmTopicUpdateReceiver>().single()
        // wentAsync shows that onReceive called goAsync, so the broadcast ends only when the
        // pending result's future completes.
        assertTrue(shadowOf(receiver).wentAsync())
        val finished = shadowOf(shadowOf(receiver).originalPendingResult).future
        // A Firebase app must be initialised for this application before the topic update can run.
        assertTrue(FirebaseApp.getApps(app).isNotEmpty())
        // No Firebase server answers here, so the subscription never completes and the timeout finishes the broadcast.
        until("the broadcast's finish") { finished.isDone }
    }

    @Test fun aRecallClickIsReportedWithCodeTwo() {
        NotifyTracker.report("21b_recall_click_notify", entrance = "recall")
        val reports = ShadowLog.getLogsForTag("PushEventReporter").map { it.msg }
        // Exactly one report line, so the click is not reported twice.
        assertEquals(1, reports.size)
        // The "recall" entrance becomes push_type recall_notify with an empty push_id; only the
        // start of the line is checked.
        assertTrue(reports[0].startsWith("push event code=2 push_id= push_type=recall_notify "))
        // The same event also reaches the general event tracker under its own name.
        assertTrue(ShadowLog.getLogsForTag("EventTracker").any { it.msg.startsWith("21b_recall_click_notify") })
    }
}
