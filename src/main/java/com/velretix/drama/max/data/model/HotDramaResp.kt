/*
 * Wraps the JSON hot_list array of items, which is empty when the key is missing.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class HotDramaResp(
    @SerializedName("hot_list") var hotList: List<HotDramaItem> = ArrayList()
)
