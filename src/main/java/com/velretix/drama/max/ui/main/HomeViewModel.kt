/*
 * Holds the home screen's five feeds (banner, a paged category list, recent watch history, new
 * dramas and hot dramas) as state flows. Each feed is loaded by a coroutine on the IO dispatcher,
 * and a new request for a feed cancels that feed's running job first. The category list goes
 * through requestShortPlayByCategory, which takes the server tag path when the category string is
 * empty and the SDK paging path otherwise. Both paths share requestCounter, so only the newest
 * request may write results, and they also share the paging fields and tagDramaCache. refreshAll
 * and refreshCategory fan out to the request methods, and retry repeats the last category request
 * as a refresh.
 */
package com.velretix.drama.max.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.model.DramaPlatform
import com.velretix.drama.max.data.model.DramaPlayInfo
import com.velretix.drama.max.data.model.RecentWatchItem
import com.velretix.drama.max.data.model.HomeBannerDramaInfo
import com.velretix.drama.max.data.repository.DramaFeedRepository
import history.WatchHistoryRepository
import j.drama.play.jowosdk.entity.response.DramaInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {

    private val _banner =
        MutableStateFlow<FeedState<List<HomeBannerDramaInfo>>>(FeedState.Idle)
    val banner = _banner.asStateFlow()

    /**
     * On a load-more, Loading keeps the list already published; on a refresh it carries null.
     */
    private val _shortPlay = MutableStateFlow<FeedState<PagedData<DramaPlayInfo>>>(FeedState.Idle)
    val shortPlay = _shortPlay.asStateFlow()

    private val _recentWatch = MutableStateFlow<FeedState<List<RecentWatchItem>>>(FeedState.Idle)
    val recentWatch = _recentWatch.asStateFlow()

    private val _newDrama = MutableStateFlow<FeedState<List<DramaPlayInfo>>>(FeedState.Idle)
    val newDrama = _newDrama.asStateFlow()

    private val _hotDrama = MutableStateFlow<FeedState<List<DramaPlayInfo>>>(FeedState.Idle)
    val hotDrama = _hotDrama.asStateFlow()

    /**
     * Each job holds the running load for one feed, and the matching request method cancels it
     * before launching a replacement.
     */
    private var bannerJob: Job? = null
    private var shortPlayJob: Job? = null
    private var recentWatchJob: Job? = null
    private var newDramaJob: Job? = null
    private var hotDramaJob: Job? = null

    // 记住上次加载的参数，用于retry
    private var lastBannerShuffle = false
    /**
     * Written on every category request so that retry can resend it; before any request, retry
     * sends "" and "0", which takes the SDK path with category 0.
     */
    private var lastTagId: String = ""
    private var lastCategoryIdStr: String = "0"

    // 分页状态
    private var requestCounter = 0

    /**
     * This is the last page whose result was accepted, and the next load-more asks for currentPage
     * + 1.
     */
    private var currentPage = 1
    private var hasMore = true
    /**
     * Passed to loadCategoryPage with each SDK request and replaced by the flags it returns; a
     * refresh sets both back to true.
     */
    private var pangleHasMore = true
    private var jowoHasMore = true

    // 标签分页缓存：tagId（SDK 分类分页为 tagId/categoryId）→ 累积的完整数据列表
    private val tagDramaCache = mutableMapOf<String, MutableList<DramaPlayInfo>>()

    /**
     * requestCounter grows on every category request, so a coroutine whose id no longer matches
     * has been superseded. For example, if request 3 is still running when request 4 starts,
     * request 3's result fails this check (3 != 4) and is dropped.
     */
    private fun isCurrent(requestId: Int): Boolean = requestId == requestCounter

    /**
     * Loading keeps the banner already shown, and shuffling works on a mutable copy of the
     * repository list.
     */
    fun requestBanner(shouldShuffle: Boolean) {
        lastBannerShuffle = shouldShuffle
        bannerJob?.cancel()
        bannerJob = viewModelScope.launch(Dispatchers.IO) {
            _banner.value = FeedState.Loading(currentValue(_banner.value))
            try {
                val list = DramaFeedRepository.bannerDramas().toMutableList()
                if (shouldShuffle) list.shuffle()
                _banner.value =
                    if (list.isEmpty()) emptyOrNetworkError() else FeedState.Content(list)
            } catch (e: Throwable) {
                _banner.value = FeedState.Error(e)
            }
        }
    }

    fun requestShortPlayByCategory(isRefresh: Boolean, tagId: String, categoryIdStr: String) {
        lastTagId = tagId
        lastCategoryIdStr = categoryIdStr
        shortPlayJob?.cancel()
        // The id is taken before launching, so this coroutine and any older one still running are
        // compared against the same counter.
        val requestId = ++requestCounter
        if (isRefresh) {
            currentPage = 1
            pangleHasMore = true
            jowoHasMore = true
        }
        // A refresh always asks for page 1. Otherwise, with currentPage 3, page 4 is requested;
        // currentPage only advances once a result is accepted, so a failed load-more asks for the
        // same page again.
        val requestPage = if (isRefresh) 1 else currentPage + 1

        shortPlayJob = viewModelScope.launch(Dispatchers.IO) {
            _shortPlay.value =
                FeedState.Loading(if (isRefresh) null else currentValue(_shortPlay.value))

            // An empty category string selects the server tag list; any other string selects SDK
            // category paging.
            if (categoryIdStr.isEmpty()) {
                requestServerTagCategory(tagId, requestPage, requestId)
            } else {
                requestSdkCategory(tagId, categoryIdStr, requestPage, requestId, isRefresh)
            }
        }
    }

    /**
     * The whole tag list is fetched once and cached under tagId alone, and later requests for that
     * tag publish from the cache. An empty server list fails the isNullOrEmpty check, so that tag
     * is fetched again next time.
     */
    private suspend fun requestServerTagCategory(
        tagId: String,
        requestPage: Int,
        requestId: Int
    ) {
        val cached = tagDramaCache[tagId]
        if (!cached.isNullOrEmpty()) {
            publishTagDramas(tagId, requestPage, requestId)
            return
        }

        try {
            val dramas =
                DramaFeedRepository.loadTagDramas(tagId).toMutableList()
            // The stale check comes before caching, so a superseded response never fills the
            // cache.
            if (!isCurrent(requestId)) return
            tagDramaCache[tagId] = dramas
            publishTagDramas(tagId, requestPage, requestId)
        } catch (e: Throwable) {
            if (isCurrent(requestId)) _shortPlay.value = FeedState.Error(e)
        }
    }

    /**
     * Whatever page was asked for, this publishes the whole cached list as a refresh with hasMore
     * false, so a load-more on a server tag republishes the same full list.
     */
    private suspend fun publishTagDramas(tagId: String, requestPage: Int, requestId: Int) {
        val dramas = tagDramaCache[tagId]
        if (!isCurrent(requestId)) return
        currentPage = requestPage
        hasMore = false
        publishPage(dramas ?: emptyList(), requestPage, hasMore = false, isRefresh = true)
    }

    private suspend fun requestSdkCategory(
        tagId: String,
        categoryIdStr: String,
        requestPage: Int,
        requestId: Int,
        isRefresh: Boolean
    ) {
        // A non-numeric string such as "abc" falls back to category 0.
        val categoryId = categoryIdStr.toLongOrNull() ?: 0L
        // The SDK pages of a tag are kept under tagId and category, apart from the tag's server
        // list, and on refresh the accumulated list is cleared before page 1 is loaded.
        val allDramas = tagDramaCache.getOrPut("$tagId/$categoryIdStr") { mutableListOf() }
        if (isRefresh) {
            allDramas.clear()
        }
        try {
            // A null compactPages counts as false; compact gives small pages of 6, otherwise 12
            // (batchSize * 2).
            val compact = ConfigManager.config.compactPages == true
            val batchSize = 6
            val smallPageSize = if (compact) 6 else batchSize * 2
            val result = DramaFeedRepository.loadCategoryPage(
                requestPage,
                categoryId,
                tagId,
                batchSize,
                smallPageSize,
                pangleHasMore,
                jowoHasMore
            )
            // Checked before touching the cache or paging fields, so a superseded response leaves
            // the page number and the has-more flags unchanged.
            if (!isCurrent(requestId)) return
            allDramas.addAll(result.items)
            updatePagination(requestPage, result.pangleHasMore, result.jowoHasMore)
            // Only this page's items are published, not the accumulated list, with isRefresh taken
            // from the request.
            publishPage(result.items, requestPage, result.hasMore, isRefresh = isRefresh)
        } catch (throwable: Throwable) {
            if (isCurrent(requestId)) {
                _shortPlay.value = FeedState.Error(throwable)
            }
        }
    }

    /**
     * hasMore is true while either source still has more; for example, pangle false and jowo true
     * gives true.
     */
    private fun updatePagination(requestPage: Int, pangleMore: Boolean, jowoMore: Boolean) {
        currentPage = requestPage
        pangleHasMore = pangleMore
        jowoHasMore = jowoMore
        hasMore = pangleMore || jowoMore
    }

    /**
     * An empty page 1 or refresh becomes Empty or a network Error. An empty later page still gives
     * Content with no items and hasMore false, ignoring the hasMore argument, so paging stops
     * instead of showing an empty state.
     */
    private fun publishPage(
        dramas: List<DramaPlayInfo>,
        requestPage: Int,
        hasMore: Boolean,
        isRefresh: Boolean
    ) {
        _shortPlay.value = if (dramas.isEmpty()) {
            if (isRefresh || requestPage == 1) emptyOrNetworkError() else FeedState.Content(
                PagedData(
                    emptyList(),
                    requestPage,
                    hasMore = false,
                    isRefresh = false
                )
            )
        } else {
            FeedState.Content(PagedData(dramas, requestPage, hasMore, isRefresh))
        }
    }

    /**
     * This is always a refresh from page 1, with the tag and category of the last category
     * request.
     */
    fun retry() {
        requestShortPlayByCategory(isRefresh = true, lastTagId, lastCategoryIdStr)
    }

    /**
     * Unlike the other feeds, Loading here carries no previous data, and an empty history is Empty
     * whatever the network state.
     */
    fun requestRecentWatch() {
        recentWatchJob?.cancel()
        recentWatchJob = viewModelScope.launch(Dispatchers.IO) {
            _recentWatch.value = FeedState.Loading()
            try {
                val items =
                    WatchHistoryRepository.loadRecent(RECENT_WATCH_LIMIT).map { item ->
                        RecentWatchItem(
                            shortPlayId = item.dramaId,
                            shortPlayName = item.seriesTitle.orEmpty(),
                            shortPlayCover = item.coverUrl.orEmpty(),
                            episodeIndex = item.episode,
                            playTimesInSecond = item.progress,
                        ).apply {
                            // 解析原始数据，失败时保持基础字段可用
                            runCatching {
                                // The platform title picks the parser. A parse failure is
                                // swallowed by runCatching, and an unknown platform sets neither
                                // object, leaving only the base fields.
                                when (item.platform) {
                                    DramaPlatform.PANGLE.title ->
                                        pangleObj = GsonUtils.fromJson(item.content, ShortPlay::class.java)

                                    DramaPlatform.JOWO.title ->
                                        jowoObj = GsonUtils.fromJson(item.content, DramaInfo::class.java)
                                }
                            }
                        }
                    }
                _recentWatch.value =
                    if (items.isEmpty()) FeedState.Empty() else FeedState.Content(items)
            } catch (throwable: Throwable) {
                _recentWatch.value = FeedState.Error(throwable)
            }
        }
    }

    fun requestNewDramas() {
        newDramaJob?.cancel()
        newDramaJob = viewModelScope.launch(Dispatchers.IO) {
            _newDrama.value = FeedState.Loading(currentValue(_newDrama.value))
            try {
                val list = DramaFeedRepository.loadNewDramas()
                _newDrama.value = if (list.isEmpty()) emptyOrNetworkError() else FeedState.Content(
                    list
                )
            } catch (e: Throwable) {
                // A job cancelled by a newer request fails with its cancellation and writes nothing.
                if (isActive) _newDrama.value = FeedState.Error(e)
            }
        }
    }

    fun requestHotDrama() {
        hotDramaJob?.cancel()
        hotDramaJob = viewModelScope.launch(Dispatchers.IO) {
            _hotDrama.value = FeedState.Loading(currentValue(_hotDrama.value))
            try {
                val list = DramaFeedRepository.hotDramas()
                _hotDrama.value = if (list.isEmpty()) emptyOrNetworkError() else FeedState.Content(
                    list
                )
            } catch (e: Throwable) {
                // A job cancelled by a newer request fails with its cancellation and writes nothing.
                if (isActive) _hotDrama.value = FeedState.Error(e)
            }
        }
    }

    /**
     * Shuffles the banner and reloads recent watch history, and each call cancels the running job
     * of its feed.
     */
    fun refreshAll(tagId: String, categoryId: String) {
        requestBanner(shouldShuffle = true)
        requestRecentWatch()
        requestHotDrama()
        requestNewDramas()
        requestShortPlayByCategory(isRefresh = true, tagId, categoryId)
    }

    /**
     * Keeps the banner order and leaves recent watch history as it is.
     */
    fun refreshCategory(tagId: String, categoryId: String) {
        requestBanner(shouldShuffle = false)
        requestHotDrama()
        requestNewDramas()
        requestShortPlayByCategory(isRefresh = true, tagId, categoryId)
    }

    /**
     * Only Content and Loading carry data; every other state gives null.
     */
    private fun <T> currentValue(state: FeedState<T>?): T? = when (state) {
        is FeedState.Content -> state.data
        is FeedState.Loading -> state.data
        else -> null
    }

    /**
     * An empty result counts as Empty only when NetworkUtils.isConnected() returns true, otherwise
     * it is an Error with message "network".
     */
    private fun <T> emptyOrNetworkError(): FeedState<T> =
        if (NetworkUtils.isConnected()) FeedState.Empty() else FeedState.Error(
            message = "network"
        )

    companion object {
        // The maximum number of history entries requested from WatchHistoryRepository.
        private const val RECENT_WATCH_LIMIT = 8
    }
}
