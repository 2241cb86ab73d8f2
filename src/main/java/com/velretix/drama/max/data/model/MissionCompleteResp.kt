package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

/**
 * 任务完成响应
 */
data class MissionCompleteResp(
    @SerializedName("total_gold")
    var totalGold: Int = 0,

    @SerializedName("gain_gold")
    var gainGold: String = ""
)
