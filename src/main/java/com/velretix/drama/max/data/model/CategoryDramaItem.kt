/*
 * Identifies one drama by provider and id. @Parcelize generates the Parcelable code, so instances
 * can be placed in Android bundles.
 */
package com.velretix.drama.max.data.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class CategoryDramaItem(
    @SerializedName("provider")
    var provider: String = "",
    @SerializedName("drama_id")
    var dramaId: String = "",
) : Parcelable
