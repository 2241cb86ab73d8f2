package com.velretix.drama.max.data.model

import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.util.LanguageUtils
import com.google.gson.annotations.SerializedName

/**
 * 查询推荐标签的请求参数数据类
 */
data class HotTagReq(
    @SerializedName("cnt")
    var count: Number = 12,

    @SerializedName("language")
    var language: String = LanguageUtils.toContentLanguage(
        LanguageUtils.getCurrentLanguage(
            DramaMaxApplication.getAppContext()
        )
    )
)
