/*
 * Groups one parsed business payload: cycling drama lists, a string-to-string user count map, and
 * category lists.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

/**
 * userCnt is declared val, but the map itself stays mutable.
 */
data class BusinessInfoResp(
    @SerializedName("cycle_drama_list")
    var cycleDramaList: MutableList<CycleDramaList> = mutableListOf(),
    @SerializedName("user_cnt")
    val userCnt: MutableMap<String, String> = hashMapOf(),
    @SerializedName("category_list")
    var categoryList: MutableList<CategoryDramaList> = mutableListOf(),
)
