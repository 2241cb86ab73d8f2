/*
 * Carries a drama id, image URL and provider, which Gson reads from snake_case JSON keys.
 */
package com.velretix.drama.max.data.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class CycleDramaList(
    @SerializedName("drama_id")
    var dramaId: String = "",
    @SerializedName("image_url")
    var imageUrl: String = "",
    @SerializedName("provider")
    var provider: String = ""
) : Parcelable
