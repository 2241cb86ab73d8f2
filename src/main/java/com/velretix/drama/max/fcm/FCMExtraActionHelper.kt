package com.velretix.drama.max.fcm

import com.google.firebase.messaging.FirebaseMessaging
import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.helper.Logger
import com.velretix.drama.max.util.LanguageUtils

/** The app's FCM topics: pushes are sent per app language, to the topic "lang_<language>". */
object FCMExtraActionHelper {
    private const val TAG = "DramaMaxNotify"

    /** Subscribes the topic of the current app language again; onDone runs once it succeeded or failed. */
    fun refreshTopic(onDone: () -> Unit) {
        val topic = "lang_" + LanguageUtils.getCurrentLanguage(DramaMaxApplication.getAppContext())
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener { task ->
                Logger.log(TAG, "subscribe $topic: ${if (task.isSuccessful) "ok" else task.exception?.message}")
                onDone()
            }
        } catch (e: Exception) {
            Logger.log(TAG, "subscribe $topic failed: ${e.message}")
            onDone()
        }
    }
}
