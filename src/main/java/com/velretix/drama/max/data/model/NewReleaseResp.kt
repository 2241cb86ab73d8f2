/*
 * Gson maps the new_drama_ids JSON array onto this list of drama IDs.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

data class NewReleaseResp(
    @SerializedName("new_drama_ids")
    var newDramaIds: MutableList<String> = mutableListOf()
)
