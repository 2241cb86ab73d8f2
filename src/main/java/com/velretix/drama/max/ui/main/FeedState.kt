package com.velretix.drama.max.ui.main

/**
 * 动态推荐 feed 的互斥状态。
 *
 * @param T 内容类型。
 */
sealed class FeedState<out T> {

    /** 初始或空闲态。 */
    data object Idle : FeedState<Nothing>()

    /**
     * 加载中。
     *
     * @param data 上一次的内容，可能为空。
     */
    data class Loading<T>(val data: T? = null) : FeedState<T>()

    /** 内容。 */
    data class Content<T>(val data: T) : FeedState<T>()

    /** 空 —— 过滤后的 feed 为空。 */
    data class Empty(val message: String? = null) : FeedState<Nothing>()

    /** 错误 —— 携带异常或说明信息。 */
    data class Error(val throwable: Throwable? = null, val message: String? = null) : FeedState<Nothing>()
}
