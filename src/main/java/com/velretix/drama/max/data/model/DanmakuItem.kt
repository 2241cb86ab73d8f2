package com.velretix.drama.max.data.model

/**
 * 可滚动弹幕类，用于存储和控制弹幕的属性
 */
data class DanmakuItem(
    var text: String = "", // 弹幕文本
    var width: Int = 0, // 弹幕文本宽度
    var height: Int = 0, // 弹幕文本高度
    var translationX: Float = 0F, // 实时横坐标偏移
    var translationY: Float = 0F, // 实时纵坐标偏移
    var time: Int = 0, // 进入显示或者隐藏区域毫秒数
    var margin: Int = 0, // 每条轨道之间的间隙
    var line: Int = 0, // 弹幕出现在第几条轨道

    var isPublisher: Boolean = false, // 是否为发布者弹幕
    )
