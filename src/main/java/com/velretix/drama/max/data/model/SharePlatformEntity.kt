/*
 * Pairs a share platform type string with an Int icon value.
 */
package com.velretix.drama.max.data.model

data class SharePlatformEntity(
    var type: String = "",
    var icon: Int = 0
)
