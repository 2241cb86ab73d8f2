package com.velretix.drama.max.ad.handler

/** The app-open ad, the full-screen ad the hot start shows first when one is kept. */
object FullScreenAdManager {

    private val appOpen = AdHandler("app_open")

    @JvmStatic
    fun currentAd(): AdHandler = appOpen
}
