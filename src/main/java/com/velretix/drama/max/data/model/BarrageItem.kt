/*
 * Maps one barrage record from JSON through Gson, binding each property to its snake_case key. It
 * implements Serializable so instances can be passed with Java serialization.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BarrageItem(
    @SerializedName("did")
    var did: String = "",
    @SerializedName("barrage_content")
    var barrageContent: String = "",
    @SerializedName("source")
    var source: String = "",
    @SerializedName("drama_id")
    var dramaId: String = "",
    @SerializedName("episode_id")
    var episodeId: String = "",
    @SerializedName("send_time")
    var sendTime: Int = 0,
) : Serializable
