package com.velretix.drama.max.data.model

import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.util.reappointment_2
import com.google.gson.annotations.SerializedName

/**
 * 查询推荐标签的请求参数数据类
 */
data class HotTagReq(
    @SerializedName("cnt")
    var count: Number = 12,

    @SerializedName("language")
    var language: String = reappointment_2.sonoluminescence.iges(
        reappointment_2.sonoluminescence.xdr(
            DramaMaxApplication.amazingly.sonoluminescence()
        )
    )
)
