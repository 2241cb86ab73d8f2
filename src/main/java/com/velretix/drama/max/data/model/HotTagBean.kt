package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

/**
 * 推荐标签
 */
data class HotTagBean(
    @SerializedName("cid")
    var categoryId: Int = 0,

    @SerializedName("cname")
    var categoryName: String? = null
)
