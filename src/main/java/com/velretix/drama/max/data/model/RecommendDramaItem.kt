/*
 * Gson-mapped recommendation entry: a drama ID and its provider, defaulting to pangle.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

data class RecommendDramaItem(
    @SerializedName("drama_id")
    var dramaId: Long = 0,
    @SerializedName("provider")
    var provider: String = "pangle"
)
