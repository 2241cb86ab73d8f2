/*
 * Gson model of one mission read from snake_case JSON fields. Gold and mission type stay text,
 * while status, watch duration and drama count are integers that default to zero. The isDone
 * extension counts status 1 as done.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

data class MissionItem(
    @SerializedName("mission_id")
    var missionId: String = "",

    @SerializedName("mission_name")
    var missionName: String = "",

    @SerializedName("icon")
    var icon: String = "",

    @SerializedName("gold")
    var gold: String = "",

    @SerializedName("status")
    var status: Int = 0,

    @SerializedName("mission_type")
    var missionType: String = "",

    @SerializedName("watch_duration")
    var watchDuration: Int = 0,

    @SerializedName("watch_drama_count")
    var watchDramaCount: Int = 0
)
