package com.velretix.drama.max.ui.main

/**
 * 带分页信息的 feed 数据。
 */
data class PagedData<T>(
    val items: List<T>,
    val page: Int,
    val hasMore: Boolean,
    val isRefresh: Boolean,
)
