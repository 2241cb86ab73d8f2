/*
 * One day's sign-in entry parsed from JSON; Serializable, with coin read from the gold key.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SignInItem(
    @SerializedName("day") var day: String = "", // 天数
    @SerializedName("gold") var coin: String = "", // 领币数量
    @SerializedName("status") var status: Int = 0, // 0表示未签到，1表示已签到
    @SerializedName("watch_ad_status") var watchAdStatus: Int = 0
) : Serializable
