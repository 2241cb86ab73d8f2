/*
 * Gson response holding missions under "mission_list" and "ad_list". Both lists use the
 * MissionItem shape and start empty and mutable.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

data class MissionListResp(
    @SerializedName("mission_list")
    var missionList: MutableList<MissionItem> = mutableListOf(),

    @SerializedName("ad_list")
    var adList: MutableList<MissionItem> = mutableListOf()

)
