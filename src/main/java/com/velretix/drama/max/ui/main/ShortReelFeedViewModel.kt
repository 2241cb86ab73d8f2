/*
 * Loads the recommended drama feed into a single state flow that the UI observes. Each load call
 * cancels the running job and publishes Loading with the items already shown. It then takes the
 * list from the repository cache or from a network page. The filtered result becomes Content,
 * Empty or Error, and retry replays the flags of the last load. The paging fields live only in
 * this object and are written from the IO coroutine.
 */
package com.velretix.drama.max.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.model.DramaPlayInfo
import com.velretix.drama.max.data.repository.DramaFeedRepository
import com.velretix.drama.max.helper.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * 动态推荐 feed 的数据与分页状态。
 *
 * 通过 [feedState] 向外暴露 [FeedState]；通过 [load] / [retry] 发起 / 重试请求。
 */
class ShortReelFeedViewModel : ViewModel() {

    private val _state = MutableStateFlow<FeedState<PagedData<DramaPlayInfo>>>(FeedState.Idle)
    val feedState: StateFlow<FeedState<PagedData<DramaPlayInfo>>> = _state.asStateFlow()

    /**
     * Held so that a new load can cancel the previous request before that request writes state.
     */
    private var feedJob: Job? = null
    /**
     * Last requested network page, starting at 0. Only the network branch advances it, so the
     * first forced load asks for page 1 and the next for page 2.
     */
    private var page = 0
    private var hasMore = false
    private var lastIsRefresh = true
    private var lastForceRefresh = false

    /** 以上一次请求参数重试。 */
    fun retry() = load(lastIsRefresh, lastForceRefresh)

    /** 拉取 feed。[refresh] 标记结果是否为刷新；[force] 跳过本地缓存直接请求网络。 */
    fun load(refresh: Boolean, force: Boolean = false) {
        Logger.log("ShortReelListFragment", "requestPlayFeedList, $refresh")
        // Stored before launching, so retry repeats these flags even when this request fails.
        lastIsRefresh = refresh
        lastForceRefresh = force

        feedJob?.cancel()
        feedJob = viewModelScope.launch(Dispatchers.IO) {
            // Carries over the items from a Content or Loading state, so a reload does not clear a
            // list already on screen. From Idle, Empty or Error the carried data is null.
            _state.value = FeedState.Loading(_state.value.toPagedData())

            runCatching {
                // The cache is used only when the load is not forced and the recommend list has
                // entries. A null or empty list sends the request to the network.
                if (!force && !ConfigManager.recommendList.value.isNullOrEmpty()) {
                    DramaFeedRepository.cachedFeed()
                } else {
                    // Incremented before the call, so a failed fetch still advances the page and a
                    // retry requests the next one.
                    page += 1
                    Logger.log("ShortReelListFragment", "requestRecommendDramaList == ")
                    val context = DramaMaxApplication.getAppContext()
                    DramaFeedRepository.fetchFeed(context, page)
                }
            }.onSuccess { list ->
                publishFeed(list, refresh)
            }.onFailure { throwable ->
                // A job cancelled by a newer load fails with its cancellation and writes nothing.
                if (isActive) _state.value = FeedState.Error(throwable)
            }
        }
    }

    private fun publishFeed(infoList: List<DramaPlayInfo>, refresh: Boolean) {
        val finalDramaInfoList = filterDramas(infoList)
        // Reset on every publish, so Content always reports hasMore as false and page as 1,
        // whatever page was fetched.
        hasMore = false
        Logger.log("ShortReelFeedViewModel", "feed size: ${finalDramaInfoList.size}")
        _state.value = when {
            // An empty filtered list is Empty only when NetworkUtils.isConnected() is true.
            // Otherwise it is Error with message "network".
            finalDramaInfoList.isEmpty() -> if (NetworkUtils.isConnected()) {
                FeedState.Empty()
            } else {
                FeedState.Error(message = "network")
            }
            else -> FeedState.Content(
                PagedData(
                    items = finalDramaInfoList,
                    page = 1,
                    hasMore = hasMore,
                    isRefresh = refresh,
                )
            )
        }
    }

    /**
     * Extracts the data carried by Content or Loading. Every other state yields null.
     */
    private fun FeedState<PagedData<DramaPlayInfo>>.toPagedData(): PagedData<DramaPlayInfo>? = when (this) {
        is FeedState.Content -> data
        is FeedState.Loading -> data
        else -> null
    }

    private fun filterDramas(dramaList: List<DramaPlayInfo>): List<DramaPlayInfo> {
        // Where the short-play service is supported, items with either object are kept; elsewhere
        // only items with jowoObj are kept.
        return if (ConfigManager.pangleSupported.value == true) {
            val ret = ArrayList<DramaPlayInfo>()
            // 只保留有剧集信息的条目
            dramaList.forEach { dramaInfo ->
                if (dramaInfo.pangleObj != null || dramaInfo.jowoObj != null) {
                    ret.add(dramaInfo)
                }
            }
            return ret
        } else {
            val ret = ArrayList<DramaPlayInfo>()
            // 只保留有剧集信息的条目
            dramaList.forEach { dramaInfo ->
                if (dramaInfo.jowoObj != null) {
                    ret.add(dramaInfo)
                }
            }
            return ret
        }
    }
}
