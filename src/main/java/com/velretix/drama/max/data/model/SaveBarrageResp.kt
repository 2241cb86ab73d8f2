/*
 * Gson-mapped reply to saving a barrage: its drama, episode, text in three variants, send time,
 * sensitivity flag and source; defaults let keys absent from the JSON stay empty or zero.
 */
package com.velretix.drama.max.data.model

import com.google.gson.annotations.SerializedName

data class SaveBarrageResp(
    @SerializedName("drama_id") var dramaId: String = "",
    @SerializedName("episode_id") var episodeId: String = "",
    @SerializedName("barrage_content") var barrageContent: String = "",
    @SerializedName("barrage_content_locale") var barrageContentLocale: String = "",
    @SerializedName("barrage_content_en") var barrageContentEn: String = "",
    @SerializedName("send_time") var sendTime: Int = 0,
    @SerializedName("is_sensitive") var isSensitive: Int = 0,
    @SerializedName("source") var source: String = ""
)
