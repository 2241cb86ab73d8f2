/*
 * Describes one drama tag parsed by Gson; tagNames stays null when the response omits it.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

data class DramaTagItem(
    @SerializedName("tag") var tag: String = "",
    @SerializedName("id") var id: String = "",
    @SerializedName("sdk_id") var categoryId: String = "",
    @SerializedName("icon") var icon: String = "",
    /** 非接口字段，不参与序列化 */
    @Transient var localTag: String = "",
    @SerializedName("tag_names") var tagNames: Map<String, String>? = null,
)
