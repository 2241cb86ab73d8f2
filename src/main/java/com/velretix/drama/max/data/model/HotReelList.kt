/*
 * Holds a mutable list of ShortPlay objects, empty by default.
 */
package com.velretix.drama.max.data.model

import com.bytedance.sdk.shortplay.api.ShortPlay

data class HotReelList(
    val data: MutableList<ShortPlay> = mutableListOf()
)
