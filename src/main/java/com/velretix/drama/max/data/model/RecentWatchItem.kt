/*
 * Plain holder for one recently watched drama: shared display fields, resume episode and position,
 * and optional pangleObj or jowoObj objects, tagged by platform.
 */
package com.velretix.drama.max.data.model

import com.bytedance.sdk.shortplay.api.ShortPlay
import j.drama.play.jowosdk.entity.response.DramaInfo

data class RecentWatchItem(
    var id: Long = 0,
    var shortPlayId: Long = 0,
    var shortPlayName: String = "",
    var shortPlayDesc: String = "",
    var shortPlayCover: String = "",
    var pangleObj: ShortPlay? = null,
    var jowoObj: DramaInfo? = null,
    var episodeIndex: Int = 0,
    var playTimesInSecond: Int = 0,
    var platform: DramaPlatform = DramaPlatform.PANGLE,
)
