/*
 * Posts each toast to a handler on the main looper, so any thread can call show. The toast uses
 * the application context, so no screen has to be alive.
 */
package com.velretix.drama.max.widget

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.velretix.drama.max.DramaMaxApplication

object ToastHelper {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Shows a toast from any thread, for long or short. */
    @JvmStatic
    fun show(message: String, long: Boolean) {
        mainHandler.post {
            Toast.makeText(DramaMaxApplication.getAppContext(), message,
                if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }
    }
}
