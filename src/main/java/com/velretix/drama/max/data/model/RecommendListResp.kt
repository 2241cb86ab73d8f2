/*
 * Gson-mapped recommendation response: the recommended dramas plus an abtest string, both empty by
 * default.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

data class RecommendListResp(
    @SerializedName("recommend_list")
    var recommendList: MutableList<RecommendDramaItem> = mutableListOf(),
    @SerializedName("abtest")
    var abtest: String = ""
)
