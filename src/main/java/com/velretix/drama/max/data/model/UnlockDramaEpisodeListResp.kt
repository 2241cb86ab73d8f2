/*
 * Maps a drama_id and its episode_ids array from JSON, and both default to empty values.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

data class UnlockDramaEpisodeListResp(
    @SerializedName("drama_id")
    var dramaId: String = "",
    @SerializedName("episode_ids")
    var episodeIds: MutableList<String> = mutableListOf()
)
