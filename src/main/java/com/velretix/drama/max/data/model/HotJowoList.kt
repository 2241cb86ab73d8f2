/*
 * Holds a read-only list of DramaInfo objects with no Gson names, empty by default.
 */
package com.velretix.drama.max.data.model

import j.drama.play.jowosdk.entity.response.DramaInfo

import java.util.ArrayList

data class HotJowoList(
    val data: List<DramaInfo> = ArrayList()
)
