/*
 * Loads short-drama listings for a tag or a category, page by page, and publishes them as
 * FeedState through a read-only StateFlow. requestCategory cancels any running load, works out the
 * page to fetch, sets Loading with the items already shown, and then fetches on the IO dispatcher.
 * The result becomes Content, Empty or Error. page, hasMore and the last tag and category ids are
 * state shared between calls and written by the coroutine. refresh repeats the ids of the last
 * requestCategory call.
 */
package com.velretix.drama.max.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.model.DramaPlayInfo
import com.velretix.drama.max.data.repository.DramaFeedRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CategoryShortPlayViewModel: ViewModel() {
    private val mutableState = MutableStateFlow<FeedState<PagedData<DramaPlayInfo>>>(FeedState.Idle)
    private var loadJob: Job? = null
    private var page = 1
    private var hasMore = true
    private var isFirstPage = true
    private var currentTagId = ""
    private var currentCategoryId = ""

    val state = mutableState.asStateFlow()

    /**
     * Loading and Content both carry data, so the list on screen stays visible while the next page
     * loads.
     */
    private fun currentPage(): PagedData<DramaPlayInfo>? {
        return when (val currentState = mutableState.value) {
            is FeedState.Content -> currentState.data
            is FeedState.Loading -> currentState.data
            else -> null
        }
    }

    fun refresh() {
        requestCategory(true, currentTagId, currentCategoryId)
    }

    /**
     * For example, after page 3 has loaded, a non-refresh call fetches page 4, while a refresh
     * resets page and hasMore and fetches page 1.
     */
    fun requestCategory(isRefresh: Boolean, tagId: String, categoryIdStr: String) {
        currentTagId = tagId
        currentCategoryId = categoryIdStr

        // Cancelling first stops a slower, older response from writing over the state of this
        // newer request.
        loadJob?.cancel()
        val nextPage = if (isRefresh) {
            page = 1
            hasMore = true
            isFirstPage = true
            1
        } else {
            page + 1
        }

        loadJob = viewModelScope.launch(Dispatchers.IO) {
            mutableState.value = FeedState.Loading(currentPage())
            runCatching {
                // The tag path makes a single call and always reports hasMore true and isRefresh
                // true, whatever was requested.
                if (categoryIdStr.isEmpty()) {
                    val list = DramaFeedRepository.loadTagDramas(tagId)
                    page = nextPage
                    PagedData(list, page, hasMore = true, isRefresh = true)
                }else {
                    // An id that is not a number falls back to 0L instead of throwing.
                    val categoryId = categoryIdStr.toLongOrNull() ?: 0L
                    // A null compactPages counts as false and gives 18.
                    val limit = if(ConfigManager.config.compactPages == true) 9 else 18
                    val newPageData = DramaFeedRepository.loadCategoryPage(nextPage, categoryId, tagId, 9, limit, hasMore, hasMore)
                    // page advances only after a successful load, so a failed load-more retries
                    // the same page number.
                    page = nextPage
                    hasMore = newPageData.hasMore
                    isFirstPage = false
                    PagedData(
                        items = newPageData.items,
                        page = nextPage,
                        hasMore = newPageData.hasMore,
                        isRefresh = isRefresh
                    )
                }
            }.onSuccess {
                // An empty list is Empty only when NetworkUtils.isConnected() is true, else
                // Error("network").
                mutableState.value = if (it.items.isEmpty()) {
                    if (NetworkUtils.isConnected()) {
                        FeedState.Empty()
                    } else {
                        FeedState.Error(message = "network")
                    }
                } else {
                    FeedState.Content(it)
                }
            }.onFailure {
                // A job cancelled by a newer request fails with its cancellation and writes nothing.
                if (isActive) mutableState.value = FeedState.Error(it)
            }
        }
    }
}
