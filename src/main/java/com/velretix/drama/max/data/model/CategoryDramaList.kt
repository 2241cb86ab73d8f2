/*
 * Describes one category: its icon string, its name, and the CategoryDramaItem entries parsed from
 * drama_list.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

data class CategoryDramaList(
    @SerializedName("icon")
    var icon: String = "",
    @SerializedName("category")
    var category: String = "",
    @SerializedName("drama_list")
    var dramaList: MutableList<CategoryDramaItem> = mutableListOf(),
)
