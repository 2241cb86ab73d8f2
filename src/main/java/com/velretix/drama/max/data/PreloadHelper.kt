package com.velretix.drama.max.data

import android.os.SystemClock

/**
 * Asks ConfigManager for the home tab's source lists again (the popular dramas of both SDKs and
 * JOWO's new releases) when forced, or at most once every ten minutes.
 */
object PreloadHelper {

    private const val INTERVAL_MS = 10 * 60 * 1000L
    private var lastRequest = 0L

    /** Says whether it asked, so that the sections built from those lists load again. */
    fun requestPreload(force: Boolean = false): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (!force && lastRequest != 0L && now - lastRequest < INTERVAL_MS) return false
        lastRequest = now
        ConfigManager.requestPopularDrama(1, 100)
        ConfigManager.requestJowoHotList()
        return true
    }
}
