/*
 * Holds the viewer count Gson reads for one episode of a drama; missing JSON keys leave empty
 * strings or zero.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DramaPlayPageUserCntResp(
    @SerializedName("drama_id") var dramaId: String = "",
    @SerializedName("episode_id") var episodeId: String = "",
    @SerializedName("user_cnt") var userCnt: Int = 0,
) : Serializable
