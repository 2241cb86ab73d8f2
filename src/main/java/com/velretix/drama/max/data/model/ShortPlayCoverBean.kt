/*
 * Maps a cover's JSON thumb key; missing keys leave an empty string.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

data class ShortPlayCoverBean (
    @SerializedName("thumb") var thumb: String = "",
)
