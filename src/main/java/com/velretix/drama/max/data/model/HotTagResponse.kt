/*
 * Gson response carrying recommended tags from "tag_list"; null when absent.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

data class HotTagResponse(
    /**
     * 推荐标签列表
     */
    @SerializedName("tag_list")
    var hotTagList: List<HotTagBean>? = null
)
