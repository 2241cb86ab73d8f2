/*
 * Holds the fields of one custom push notification; every field defaults to empty text except the
 * episode, which starts at "1", and the play time in seconds, which starts at zero.
 */
package com.velretix.drama.max.data.model

data class CustomNotifyInfoVo(
    var pushId: String = "",
    var pushType: String = "",
    var condition: String = "",
    var action: String = "",
    var title: String = "",
    var desc: String = "",
    // 短剧 id
    var dramaId: String = "",
    var dramaEpisode: String = "1",
    var imageUrl: String = "",
    var pushBatch: String = "",
    var playTimesInSecond: Int = 0,
    var entrance: String = "",
    var messageId: String = "",
    var notificationUIType: String = "",
    var provider: String = "",
    var pushTrace: String = "",
)
