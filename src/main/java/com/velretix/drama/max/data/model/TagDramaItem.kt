/*
 * Pairs a provider with a drama identifier, which Gson parses from the provider and drama_id keys.
 * It implements Parcelable so it can be passed through an Android Parcel.
 */
package com.velretix.drama.max.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TagDramaItem(
    @SerializedName("provider")
    var provider: String = "",
    @SerializedName("drama_id")
    var dramaId: String = ""
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(provider)
        dest.writeString(dramaId)
    }

    companion object CREATOR : Parcelable.Creator<TagDramaItem> {
        /**
         * Reads the two strings in the same order writeToParcel wrote them, and a null string
         * fails the non-null assertion.
         */
        override fun createFromParcel(parcel: Parcel): TagDramaItem {
            return TagDramaItem(
                provider = parcel.readString()!!,
                dramaId = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<TagDramaItem?> = arrayOfNulls(size)
    }
}
