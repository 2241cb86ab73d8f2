/*
 * Watch counts arrive as strings per key and are not parsed here.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

data class DramaWatchCountResp(
    @SerializedName("user_cnt") val userCnt: Map<String, String> = HashMap()
)
