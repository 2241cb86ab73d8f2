/*
 * Carries one page of tagged dramas with a total count and a has-next flag, which Gson maps from
 * JSON and which can be written to a Parcel. The parcel layout nests each item's own parcel form,
 * so reading must match writing field for field.
 */
package com.velretix.drama.max.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TagDramaListResponse(
    @SerializedName("drama_list")
    var dramaList: MutableList<TagDramaItem> = mutableListOf(),
    @SerializedName("total")
    var total: Int = 0,
    @SerializedName("has_next")
    var hasNext: Boolean = false
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The list size goes first so that createFromParcel knows how many items to read back.
        dest.writeInt(dramaList.size)
        dramaList.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(total)
        // The flag is written to the Parcel as an int, 1 for true and 0 for false.
        dest.writeInt(if (hasNext) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<TagDramaListResponse> {
        override fun createFromParcel(parcel: Parcel): TagDramaListResponse {
            val dramaListSize = parcel.readInt()
            val dramaList = ArrayList<TagDramaItem>(dramaListSize)
            repeat(dramaListSize) {
                dramaList.add(TagDramaItem.CREATOR.createFromParcel(parcel))
            }
            val total = parcel.readInt()
            val hasNext = parcel.readInt() != 0
            return TagDramaListResponse(dramaList, total, hasNext)
        }

        override fun newArray(size: Int): Array<TagDramaListResponse?> = arrayOfNulls(size)
    }
}
