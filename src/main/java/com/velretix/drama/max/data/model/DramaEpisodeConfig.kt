/*
 * Parcelize generates the Parcelable code for this drama summary; title and description are the
 * only fields that may hold null.
 */
package com.velretix.drama.max.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DramaEpisodeConfig(
    var dramaId: Long = 0,
    var cover: String = "",
    var title: String? = "",
    var description: String? = "",
    var totalEpisode: Int = 0,
) : Parcelable
