/*
 * Wraps the tag list; an absent tag_list key leaves an empty list.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

data class DramaTagListResponse(
    @SerializedName("tag_list") var tagList: List<DramaTagItem> = arrayListOf(),
)
