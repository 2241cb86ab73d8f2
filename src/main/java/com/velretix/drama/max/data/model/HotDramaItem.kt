/*
 * Holds one hot-list entry from JSON: a numeric drama id and a video URL.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

data class HotDramaItem(
    @SerializedName("drama_id") var dramaId: Long = 0L,
    @SerializedName("video_url") var videoUrl: String = ""
)
