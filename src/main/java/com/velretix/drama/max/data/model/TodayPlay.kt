/*
 * Pairs a date string with an id, parsed by Gson and Java-serializable.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TodayPlay(
    @SerializedName("date")
    var date: String = "",
    @SerializedName("id")
    var id: Long = 0
) : Serializable
