/*
 * Holds one home category parsed by Gson: its icon, its name and its dramas, each keeping its
 * empty default when the JSON omits it.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class HomeCategoryDramaInfo(
    @SerializedName("icon") var icon: String = "",
    @SerializedName("category") var category: String = "",
    @SerializedName("drama_list") var dramaList: List<DramaPlayInfo> = ArrayList()
)
