/*
 * Gson fills this from the JSON cycle_drama_list array, which stays empty when the key is absent.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class HomeBannerResp(
    @SerializedName("cycle_drama_list") var cycleDramaList: List<CycleDramaList> = ArrayList()
)
