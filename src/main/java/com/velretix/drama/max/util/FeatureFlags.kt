package com.velretix.drama.max.util

import com.velretix.drama.max.data.ConfigManager

/** The app's feature switches; only isFeatureEnabled has a setting behind it (ConfigManager). */
object FeatureFlags {
    @JvmStatic
    fun isFeatureEnabled(): Boolean = ConfigManager.isFeatureEnabled

    @JvmStatic
    fun isEncodeQualityEnabled(): Boolean = false

    @JvmStatic
    fun isGradientDisabled(): Boolean = false

    @JvmStatic
    fun isRecentPopupDisabled(): Boolean = false

    @JvmStatic
    fun isBackTopDisabled(): Boolean = false
}
