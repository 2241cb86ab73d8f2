/*
 * Serializable Gson wrapper whose "data" field holds hot search items, empty by default.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class HotSearchResp(
    @SerializedName("data")
    var data: MutableList<HotSearchItem> = mutableListOf()
) : Serializable
