/*
 * Holds one home banner entry's id, title, image and platform text, plus optional drama objects
 * from two SDKs, all defaulting to empty or null.
 */
package com.velretix.drama.max.data.model

import com.bytedance.sdk.shortplay.api.ShortPlay

import j.drama.play.jowosdk.entity.response.DramaInfo

data class HomeBannerDramaInfo(

    var dramaId: String = "",
    var title: String = "",
    var imageUrl: String = "",
    var pangleObj: ShortPlay? = null,
    var jowoObj: DramaInfo? = null,
    var platform: String = ""
)
