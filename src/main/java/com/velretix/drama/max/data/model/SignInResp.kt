/*
 * Gson sign-in reply; each gold count is zero when its key is absent.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

data class SignInResp(
    // 签到成功后返回的总金币数
    @SerializedName("total_gold") var totalGold: Int = 0,
    // 实际赚的金币数
    @SerializedName("gain_gold") var gainGold: Int = 0
)
