/*
 * Holds one hot search record from JSON: drama id, search count and provider. Being Serializable
 * lets it go through Java object serialization.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class HotSearchItem(
    @SerializedName("drama_id") var dramaId: String = "",
    @SerializedName("search_cnt") var searchCnt: Int = 0,
    @SerializedName("provider") var provider: String = ""
): Serializable
