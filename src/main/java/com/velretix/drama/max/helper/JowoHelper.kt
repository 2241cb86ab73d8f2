package com.velretix.drama.max.helper

import android.app.Application
import com.velretix.drama.max.aos.R
import j.drama.play.jowosdk.sdk.JOWOSdk
import java.util.concurrent.CopyOnWriteArrayList

/** Starts the JOWO SDK and tells the listeners once it is ready. */
object JowoHelper {

    private const val APP_ID = "dramamax"

    private val initListeners = CopyOnWriteArrayList<() -> Unit>()

    fun init(application: Application) {
        JOWOSdk.init(application, APP_ID, application.getString(R.string.jowo_base_url)) { result ->
            if (result.code == 0) {
                val ready = initListeners.toList()
                initListeners.clear()
                ready.forEach { it() }
            }
        }
    }

    /** Runs the listener once JOWO is ready: at once if it already is. */
    fun addInitListener(listener: () -> Unit) {
        if (JOWOSdk.isInitSuccess()) {
            listener()
        } else {
            initListeners.add(listener)
        }
    }
}
