/*
 * Parcelable cover, title and description, so a Bundle can carry it.
 */
package com.velretix.drama.max.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ShareShortPlayInfo(
    var cover: String = "",
    var title: String = "",
    var desc: String = ""
) : Parcelable
