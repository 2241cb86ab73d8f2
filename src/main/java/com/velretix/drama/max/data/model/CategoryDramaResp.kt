/*
 * Gson fills data from the JSON "data" array; it defaults to an empty list.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

data class CategoryDramaResp(
    @SerializedName("data")
    var data: List<CategoryDramaList> = arrayListOf(),
)
