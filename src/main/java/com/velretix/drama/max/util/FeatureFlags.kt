package com.velretix.drama.max.util

/** The app's feature switches; none has a setting behind it. */
object FeatureFlags {
    @JvmStatic
    fun isEncodeQualityEnabled(): Boolean = false

    @JvmStatic
    fun isGradientDisabled(): Boolean = false

    @JvmStatic
    fun isRecentPopupDisabled(): Boolean = false

    @JvmStatic
    fun isBackTopDisabled(): Boolean = false
}
