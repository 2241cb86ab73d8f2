/*
 * Wraps the barrage items that Gson reads from the JSON key data.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BarrageListResp(
    @SerializedName("data")
    var data: MutableList<BarrageItem> = mutableListOf(),
) : Serializable
