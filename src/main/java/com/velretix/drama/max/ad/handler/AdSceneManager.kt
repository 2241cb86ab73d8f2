package com.velretix.drama.max.ad.handler

/** The interstitial ads the screens show at their scenes (closing the guide, switching episodes, hot start). */
class AdSceneManager private constructor() {

    private val handler = AdHandler("interstitial")

    fun handler(): AdHandler = handler

    companion object {
        @JvmStatic
        val instance: AdSceneManager by lazy { AdSceneManager() }
    }
}
