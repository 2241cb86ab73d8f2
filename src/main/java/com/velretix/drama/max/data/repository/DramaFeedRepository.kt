package com.velretix.drama.max.data.repository

import android.content.Context
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.model.DramaPlayInfo
import com.velretix.drama.max.data.model.HomeBannerDramaInfo
import com.velretix.drama.max.data.model.toDramaPlayInfo
import j.drama.play.jowosdk.entity.PageResult
import j.drama.play.jowosdk.entity.response.DramaInfo
import j.drama.play.jowosdk.sdk.JOWOSdk
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The drama lists of the home tab and the feeds, from the short-play SDK, the JOWO SDK and the
 * lists ConfigManager keeps. A failed request gives an empty list.
 */
object DramaFeedRepository {

    /** JOWO's blocks: the recommended dramas and the new releases. */
    const val BLOCK_RECOMMEND = 5
    const val BLOCK_NEW = 6

    /** One page of a category feed, with whether each SDK has more after it. */
    data class CategoryPage(
        val items: List<DramaPlayInfo>,
        val pangleHasMore: Boolean,
        val jowoHasMore: Boolean,
    ) {
        val hasMore get() = pangleHasMore || jowoHasMore
    }

    /** The banners ConfigManager loaded from the backend. */
    fun bannerDramas(): List<HomeBannerDramaInfo> = ConfigManager.bannerList.value.orEmpty()

    /** The popular dramas of both SDKs, taking turns (the short-play SDK's only where the region supports it). */
    suspend fun hotDramas(): List<DramaPlayInfo> {
        val pangle = if (ConfigManager.pangleSupported.value == true) {
            shortPlays { PSSDK.requestPopularDrama(1, 20, null, it) }
        } else {
            emptyList()
        }
        val jowo = jowoPage { JOWOSdk.requestFeedListByBlockId(1, 20, BLOCK_RECOMMEND, it) }?.list.orEmpty()
        return alternate(pangle.map { it.toDramaPlayInfo() }, jowo.map { it.toDramaPlayInfo() }, 1)
    }

    /** JOWO's newest dramas. */
    suspend fun loadNewDramas(): List<DramaPlayInfo> =
        jowoPage { JOWOSdk.requestFeedListByBlockId(1, 12, BLOCK_NEW, it) }?.list.orEmpty().map { it.toDramaPlayInfo() }

    /** The short-play SDK's dramas of a tag: the backend's tags are its categories. */
    suspend fun loadTagDramas(tagId: String): List<DramaPlayInfo> {
        val categoryId = tagId.toLongOrNull() ?: return emptyList()
        return shortPlays { PSSDK.requestFeedListByCategoryIds(listOf(categoryId), null, 1, 100, it) }.map { it.toDramaPlayInfo() }
    }

    /**
     * Page [page] of a category (0: every category), up to smallPageSize dramas: half from each
     * SDK that still has more, in turns of batchSize/2. JOWO has no categories, so it only fills
     * category 0; the short-play SDK only while the region supports it.
     */
    suspend fun loadCategoryPage(
        page: Int,
        categoryId: Long,
        tagId: String,
        batchSize: Int,
        smallPageSize: Int,
        pangleHasMore: Boolean,
        jowoHasMore: Boolean,
    ): CategoryPage {
        val limit = smallPageSize / 2
        val usePangle = pangleHasMore && ConfigManager.pangleSupported.value == true
        val pangle = if (usePangle) {
            shortPlays {
                PSSDK.requestFeedListByCategoryIds(if (categoryId == 0L) null else listOf(categoryId), null, page, limit, it)
            }
        } else {
            emptyList()
        }
        val jowo = if (jowoHasMore && categoryId == 0L) jowoPage { JOWOSdk.requestFeedListByBlockId(page, limit, BLOCK_RECOMMEND, it) } else null
        return CategoryPage(
            alternate(pangle.map { it.toDramaPlayInfo() }, jowo?.list.orEmpty().map { it.toDramaPlayInfo() }, maxOf(1, batchSize / 2)),
            pangleHasMore = usePangle && pangle.size >= limit,
            jowoHasMore = jowo?.hasNext == true,
        )
    }

    /** The recommend feed ConfigManager loaded last. */
    fun cachedFeed(): List<DramaPlayInfo> = ConfigManager.recommendList.value.orEmpty()

    /** Page [page] of the recommend feed of both SDKs. */
    suspend fun fetchFeed(context: Context, page: Int): List<DramaPlayInfo> {
        val pangle = shortPlays { PSSDK.requestFeedList(page, 20, it) }.map { it.toDramaPlayInfo() }
        val jowo = jowoPage { JOWOSdk.requestFeedListByBlockId(page, 20, BLOCK_RECOMMEND, it) }?.list.orEmpty()
        return alternate(pangle, jowo.map { it.toDramaPlayInfo() }, 1)
    }

    /** Both lists, [run] items of one then [run] of the other, as long as either lasts. */
    private fun <T> alternate(first: List<T>, second: List<T>, run: Int): List<T> {
        val out = ArrayList<T>(first.size + second.size)
        var i = 0
        while (i < first.size || i < second.size) {
            out.addAll(first.subList(minOf(i, first.size), minOf(i + run, first.size)))
            out.addAll(second.subList(minOf(i, second.size), minOf(i + run, second.size)))
            i += run
        }
        return out
    }

    private suspend fun shortPlays(request: (PSSDK.FeedListResultListener) -> Unit): List<ShortPlay> =
        suspendCancellableCoroutine { cont ->
            request(object : PSSDK.FeedListResultListener {
                override fun onSuccess(result: List<ShortPlay>) {
                    if (cont.isActive) cont.resume(result)
                }

                override fun onFail(errorInfo: PSSDK.ErrorInfo) {
                    if (cont.isActive) cont.resume(emptyList())
                }
            })
        }

    @Suppress("UNCHECKED_CAST")
    private suspend fun jowoPage(request: (j.drama.play.jowosdk.sdk.Callback) -> Unit): PageResult<DramaInfo>? {
        if (!JOWOSdk.isInitSuccess()) return null
        return suspendCancellableCoroutine { cont ->
            request { result ->
                val data = if (result != null && result.code == 0) result.data as? PageResult<DramaInfo> else null
                if (cont.isActive) cont.resume(data)
            }
        }
    }
}
