/*
 * Carries player settings between Android components through a Parcel: start episode, playback
 * position in seconds, and display flags. writeToParcel and createFromParcel must handle the same
 * fields in the same order.
 */
package com.velretix.drama.max.data.model

import android.os.Parcel
import android.os.Parcelable

data class PlayerConfig(
    var episode: Int = 1,
    var playTimesInSecond: Int = 0,
    var isHotDrama: Boolean = false,
    var showAd: Boolean = true,
    var showEpisodeDialog: Boolean = false,
    var entrance: String = "",
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(episode)
        dest.writeInt(playTimesInSecond)
        // Booleans are written as 1 or 0, and read back with any nonzero value meaning true.
        dest.writeInt(if (isHotDrama) 1 else 0)
        dest.writeInt(if (showAd) 1 else 0)
        dest.writeInt(if (showEpisodeDialog) 1 else 0)
        dest.writeString(entrance)
    }

    companion object CREATOR : Parcelable.Creator<PlayerConfig> {
        /**
         * Reads fields in exactly the order writeToParcel wrote them, so reordering either side
         * shifts every later field.
         */
        override fun createFromParcel(parcel: Parcel): PlayerConfig {
            return PlayerConfig(
                episode = parcel.readInt(),
                playTimesInSecond = parcel.readInt(),
                isHotDrama = parcel.readInt() != 0,
                showAd = parcel.readInt() != 0,
                showEpisodeDialog = parcel.readInt() != 0,
                entrance = parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<PlayerConfig?> = arrayOfNulls(size)
    }
}
