/*
 * Refreshes the FCM topic subscription after the app itself is updated. On MY_PACKAGE_REPLACED it
 * keeps the broadcast alive with goAsync and initializes Firebase when no FirebaseApp exists yet.
 * It then calls FCMExtraActionHelper.refreshTopic and finishes the pending result when the
 * callback arrives or after 10 seconds, whichever comes first.
 */
package com.velretix.drama.max.fcm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.velretix.drama.max.helper.Logger
import com.google.firebase.FirebaseApp
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * FCM topic 处理广播接收器。
 * 监听 App 更新事件，在 App 更新后刷新 FCM topic；
 * 刷新回调到达后取消超时，最迟 10 秒后结束广播。
 */
class FcmTopicUpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_MY_PACKAGE_REPLACED) return

        val pendingResult = goAsync()
        // Shared by the timeout coroutine and the refresh callback; its compareAndSet lets
        // pendingResult.finish() run once even if both fire.
        val finished = AtomicBoolean(false)
        // The scope is not tied to any lifecycle, so the refresh callback cancels this job once it
        // arrives.
        val timeoutJob = CoroutineScope(Dispatchers.Main.immediate).launch {
            delay(10_000)
            finishOnce(pendingResult, finished)
        }

        Logger.log("DramaMaxNotify", "package replaced, refresh fcm topic")
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context)
        }
        FCMExtraActionHelper.refreshTopic {
            timeoutJob.cancel()
            finishOnce(pendingResult, finished)
        }
    }

    private fun finishOnce(pendingResult: PendingResult, finished: AtomicBoolean) {
        if (finished.compareAndSet(false, true)) {
            pendingResult.finish()
        }
    }
}
