/*
 * Holds the app's shared drama state in one singleton and fills it from two short-drama SDKs,
 * PSSDK and JOWOSdk, plus background fetches. Public request methods start work either on a shared
 * IO coroutine scope or through SDK callbacks. Results come back only through postValue on the
 * LiveData fields, so screens observe those fields rather than return values. Banners, category
 * rows and recommendations ask PSSDK first and JOWO second, then merge the two. Recommendations
 * keep the server's cross-platform order by position. Whether PSSDK is used at all is read from
 * pangleSupported, which checkPlayStatus sets, so that check should have answered before
 * recommendation, category and search calls rely on it.
 */
package com.velretix.drama.max.data

import android.content.Context
import com.velretix.drama.max.DramaMaxApplication

import androidx.lifecycle.MutableLiveData

import cache.DramaCacheManager
import history.PlayHistoryManager
import recommend.RecommendTag
import shortplay.ShortPlayUtil

import com.blankj.utilcode.util.NetworkUtils
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.velretix.drama.max.data.model.CategoryDramaList
import com.velretix.drama.max.data.model.CycleDramaList
import com.velretix.drama.max.data.model.DramaPlatform
import com.velretix.drama.max.data.model.DramaPlayInfo
import com.velretix.drama.max.data.model.DramaTagItem
import com.velretix.drama.max.data.model.HomeBannerDramaInfo
import com.velretix.drama.max.data.model.HomeCategoryDramaInfo
import com.velretix.drama.max.data.model.HotJowoList
import com.velretix.drama.max.data.model.HotSearchItem
import com.velretix.drama.max.data.model.HotTagBean
import com.velretix.drama.max.data.model.RecommendDramaItem
import com.velretix.drama.max.data.model.cover
import com.velretix.drama.max.data.model.getJowoList
import com.velretix.drama.max.data.model.getPangleList
import com.velretix.drama.max.data.model.toDramaPlayInfo
import com.velretix.drama.max.data.repository.DramaFeedRepository
import com.velretix.drama.max.helper.Logger

import j.drama.play.jowosdk.entity.PageResult
import j.drama.play.jowosdk.entity.response.DramaInfo
import j.drama.play.jowosdk.entity.response.TagInfo
import j.drama.play.jowosdk.entity.response.TagListResponse
import j.drama.play.jowosdk.sdk.JOWOSdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

import java.util.concurrent.ConcurrentHashMap

import kotlin.math.min

object ConfigManager {
    var scoreMap: LinkedHashMap<String, Double>? = null
    var isFeatureEnabled = false
    var currentPage = 0
    var isSwitchOn = false
    var recommendCount = 2
    /** The player shows the switch-episode ad on every adInterval-th new episode. */
    var adInterval = 3
    var extraConfig = ""
    /**
     * Every background job here runs in this object-wide scope on the IO dispatcher, so results
     * reach the UI only through postValue on the LiveData fields.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    val bannerList = MutableLiveData<List<HomeBannerDramaInfo>>(ArrayList())
    var dataState = DataState.IDLE
    val popularDramaList = MutableLiveData<List<ShortPlay>>(ArrayList())
    val feedDramaList = MutableLiveData<List<ShortPlay>>(ArrayList())
    /**
     * Like counts live only in memory, keyed by drama id; getLikeCount fills an entry on first
     * read and updateLikeCount overwrites it.
     */
    private var likeCounts: MutableMap<Long, Int> = LinkedHashMap()
    private val baseLikeCounts = arrayListOf(
        35, 16, 103, 205, 46, 146, 24, 68
    )
    /**
     * Stays true until checkPlayStatus reports NOT_SUPPORT; recommendation, category and search
     * code reads it to decide whether to ask PSSDK at all.
     */
    val pangleSupported = MutableLiveData(true)
    /**
     * Starts as NETWORK_ERROR until the first check answers; recheckPlayStatus re-runs the check
     * only when this holds NOT_SUPPORT.
     */
    var serviceResult = MutableLiveData(PSSDK.ServiceAvailableResult.NETWORK_ERROR)
        private set
    val recommendList = MutableLiveData<List<DramaPlayInfo>>(ArrayList())
    val categoryDramaList = MutableLiveData<List<HomeCategoryDramaInfo>>(ArrayList())
    /**
     * Filled from a background coroutine and read by getTopValue from any thread, hence the
     * concurrent map; keys are drama ids written as strings.
     */
    private val topValues = ConcurrentHashMap<String, String>()
    val cycleDramaList = MutableLiveData<List<CycleDramaList>>()
    val dramaTagList = MutableLiveData<List<DramaTagItem>>()
    val hotTagList = MutableLiveData<List<HotTagBean>>(arrayListOf())
    val jowoRecommendList = MutableLiveData<List<DramaInfo>>(arrayListOf())
    val dramaInfoList = MutableLiveData<List<DramaInfo>>(arrayListOf())
    val tagInfoList = MutableLiveData<List<TagInfo>>(arrayListOf())
    /** Display settings: compact pages hold fewer dramas a page. */
    val config = DisplaySettings()

    class DisplaySettings(var compactPages: Boolean? = null)

    /** The app's start: the region check, banners, categories, hot tags and top values. */
    fun fetchConfig() {
        // The region check is started first, but its answer arrives later through a callback, so
        // the requests after it do not wait for pangleSupported to change.
        checkPlayStatus()
        requestBusinessInfo()
        requestHotTag()
        requestDramaTopValues(DramaMaxApplication.getAppContext())
    }

    /** Back in the foreground: checks the region again if it was refused and refreshes the banners and categories. */
    fun onHotStart() {
        recheckPlayStatus()
        requestBusinessInfo()
    }

    /** Once JOWO is ready: its hot lists, and the banners again with its dramas. */
    fun onJowoInitialized() {
        requestJowoHotList()
        // Reuses the last cycle list, if one was ever set, so the banner is rebuilt with PSSDK and
        // now JOWO dramas; with no value nothing is requested.
        cycleDramaList.value?.let { requestBannerList(it) }
    }

    fun requestBusinessInfo() {
        scope.launch(Dispatchers.IO) {
            fetchBusinessInfo()
        }
    }

    /**
     * Adds the JOWO banner dramas to newList, which already holds the PSSDK ones, and posts the
     * combined list shuffled. Without an initialised JOWO SDK it posts newList as it stands, so
     * the banner still shows the PSSDK part.
     */
    fun requestJowoBanner(cycleDramaList: List<CycleDramaList>, newList: MutableList<HomeBannerDramaInfo>) {
        if(!JOWOSdk.isInitSuccess()){
            bannerList.postValue(newList.shuffled())
            return
        }
        val dramaVids = arrayListOf<Int>()
        // Each JOWO id is parsed on its own, so one non-numeric id is dropped without losing the
        // rest.
        val jowoDramas = cycleDramaList.filter { it.provider == DramaPlatform.JOWO.title }
        jowoDramas.forEach {
            try {
                dramaVids.add(it.dramaId.toInt())
            } catch (_: Throwable) {
            }
        }
        try {
            JOWOSdk.requestFeedListByVidList(dramaVids) { result ->
                if (result != null && result.code == 0 && result.data != null) {
                    val pageInfo = result.data as PageResult<DramaInfo>?
                    val list = pageInfo?.list
                    if (list != null) {
                        for (drama in list) {
                            val newBean = HomeBannerDramaInfo(
                                dramaId = drama.vid.toString(),
                                title = drama.name.orEmpty(),
                                imageUrl = drama.cover(),
                                platform = DramaPlatform.JOWO.title,
                                jowoObj = drama,
                            )
                            newList.add(newBean)
                        }
                    }
                    // Posted only on a successful result; on failure the earlier PSSDK-only post
                    // from requestBannerList is what stays on screen.
                    bannerList.postValue(newList.shuffled())
                }
            }
        } catch (_: Throwable) {
        }
    }

    fun requestRecommendList(
        context: Context,
        recomTags: List<RecommendTag>? = null
    ) {
        scope.launch(Dispatchers.IO) {
            // fetchRecommendList runs on the IO scope, and its ordered items then drive the
            // two-step lookup in loadRecommendDramas.
            loadRecommendDramas(fetchRecommendList(context, recomTags))
        }
    }

    /**
     * Asks PSSDK whether playback is available. Only NOT_SUPPORT turns pangleSupported false; any
     * other result, network error included, makes it true. The optional callback runs after both
     * posts, with the raw result.
     */
    fun checkPlayStatus(resultCallback: ((PSSDK.ServiceAvailableResult) -> Unit)? = null) {
        PSSDK.checkPlayStatus { result ->
            pangleSupported.postValue(result != PSSDK.ServiceAvailableResult.NOT_SUPPORT)

            serviceResult.postValue(result)
            if (resultCallback != null) {
                resultCallback(result)
            }
        }
    }

    fun requestDramaTagList() {
        scope.launch(Dispatchers.IO) {
            fetchDramaTagList()
        }
    }

    fun uploadUserPreference(tags: List<DramaTagItem>) {
        scope.launch(Dispatchers.IO) {
            postUserPreference(tags)
        }
    }

    private fun requestCacheHotReelList() {
        scope.launch(Dispatchers.IO) {
            readHotReelCache()
        }
    }

    fun requestHotTag() {
        scope.launch(Dispatchers.IO) {
            fetchHotTag()
        }
    }

    /**
     * The first read for an id picks a random value from baseLikeCounts and stores it, so later reads
     * for that id return the same number.
     */
    fun getLikeCount(id: Long): Int {
        var count = likeCounts[id]
        if (count == null) {
            count = randomLikeCount()
            likeCounts[id] = count
        }
        return count
    }

    private fun randomLikeCount(): Int {
        return baseLikeCounts.random()
    }

    /**
     * Goes through getLikeCount first, so an id never read before gets its random base before the
     * change: a base of 46 becomes 47 on a like and 45 on an unlike.
     */
    fun updateLikeCount(id: Long, isLike: Boolean) {
        val likeCount = getLikeCount(id)
        val newValue = if (isLike) {
            likeCount + 1
        } else {
            likeCount - 1
        }
        likeCounts[id] = newValue
    }

    fun requestFeedList(page: Int) {
        // Asks for the given page with 120 dramas per page; FeedListCallback handles the answer.
        PSSDK.requestFeedList(page, 120, FeedListCallback())
    }

    fun requestPopularDrama(index: Int, count: Int) {
        // Offline, the cached hot list is read in the background, yet the PSSDK request below is
        // still sent.
        if (!NetworkUtils.isConnected()) {
            requestCacheHotReelList()
        }
        PSSDK.requestPopularDrama(index, count, null, PopularDramaCallback())
    }

    fun recheckPlayStatus() {
        if (serviceResult.value == PSSDK.ServiceAvailableResult.NOT_SUPPORT) {
            checkPlayStatus()
        }
    }

    /**
     * True as soon as any category id appears in both lists; an empty list on either side gives
     * false. It compares every pair, so the cost is the product of the two sizes.
     */
    private fun hasSameCategory(
        target: List<ShortPlay.ShortPlayCategory>,
        source: List<ShortPlay.ShortPlayCategory>,
    ): Boolean {
        source.forEach {
            target.forEach { item ->
                if (item.id == it.id) {
                    return true
                }
            }
        }
        return false
    }

    fun buildTagList(): List<DramaTagItem> {
        val list = mutableListOf<DramaTagItem>()
        // The catch-all entry always leads the list, so it is present even when no tags have
        // loaded.
        list.add(DramaTagItem("all", "all", "0"))
        val tags = dramaTagList.value
        if (tags != null) {
            list.addAll(DramaTagHelper.convertTags(tags))
        }
        return list
    }

    /**
     * Builds up to ten dramas for the player's recommendation list. Without PSSDK support it draws
     * from the JOWO list alone. Otherwise it picks PSSDK dramas that share a category with the
     * given one, drops recent history, and tops the list up at random when too few remain.
     */
    suspend fun generatePlayRecommendList(category: List<ShortPlay.ShortPlayCategory>): List<DramaPlayInfo> {
        if (pangleSupported.value != true) {
            val list = mutableListOf<DramaPlayInfo>()
            val jowoList = jowoRecommendList.value
            if (jowoList != null) {
                // Shuffles first and then takes at most ten, so each call gives a fresh random
                // sample; an empty JOWO list gives an empty result.
                jowoList.shuffled().subList(0, min(10, jowoList.size)).forEach {
                    list.add(it.toDramaPlayInfo())
                }
            }
            return list
        }
        // Sources in order of preference: the feed list, then the popular list, then PSSDK items
        // already in recommendList; a later source is used only when every earlier one gave
        // nothing.
        val finalList = mutableListOf<ShortPlay>()
        feedDramaList.value?.let {
            finalList.addAll(it)
        }
        if (finalList.isEmpty()) {
            popularDramaList.value?.let { finalList.addAll(it) }
        }
        if (finalList.isEmpty()) {
            recommendList.value?.filter { it.platform == DramaPlatform.PANGLE }?.forEach {
                it.pangleObj?.let { it1 -> finalList.add(it1) }
            }
        }
        val list = mutableListOf<ShortPlay>()
        finalList.forEach {
            if (hasSameCategory(category, it.categories)) {
                list.add(it)
            }
        }
        val historyList = PlayHistoryManager.getRecentHistory(10)
        // Drop dramas that were played recently
        list.removeAll { item ->
            historyList.any { it.dramaId == item.id }
        }
        // Top-up case: with 3 matches left, count is 7 and seven random picks from finalList
        // follow, giving 10. With 5 or more matches nothing is added. An empty finalList makes
        // randomOrNull give null, so nothing is added.
        if (list.size < 5) {
            val count = 10 - list.size
            for (i in 0 until count) {
                val randomPlay = finalList.randomOrNull()
                if (randomPlay != null) {
                    list.add(randomPlay)
                }
            }
        }
        val recommendDramas = mutableListOf<DramaPlayInfo>()
        // The first ten are kept before shuffling, so the cap drops the later entries, and only
        // the order of the kept ten is random.
        list.subList(0, min(list.size, 10)).shuffled().forEach {
            recommendDramas.add(it.toDramaPlayInfo())
        }
        return recommendDramas
    }

    /**
     * Resolves the PSSDK items of the server's recommendation first and remembers each by its
     * position in recommendIds, so mergeJowoRecommend can rebuild the original order. An empty or
     * null PSSDK answer ends here with nothing posted.
     */
    private fun loadRecommendDramas(recommendIds: List<RecommendDramaItem>) {
        val listMap = mutableMapOf<Int, DramaPlayInfo>()
        requestShortPlaysByIds(recommendIds.getPangleList()) { list ->
            if (list.isNullOrEmpty()) {
                return@requestShortPlaysByIds
            }
            val playInfoList = mutableListOf<DramaPlayInfo>()
            var index = 0
            // index counts every recommend item, not only PSSDK ones. For [PSSDK 11, JOWO 7, PSSDK
            // 12] the map gets keys 0 and 2, leaving position 1 for the JOWO drama.
            recommendIds.forEach { recommendItem ->
                val findPangleDrama = list.find {
                    recommendItem.provider == DramaPlatform.PANGLE.title && it.id == recommendItem.dramaId
                }
                if (findPangleDrama != null) {
                    val dramaInfo = findPangleDrama.toDramaPlayInfo()
                    listMap.put(index, dramaInfo)
                    playInfoList.add(dramaInfo)
                }
                index++
            }

            // A PSSDK-only list is posted at once so the screen has something before the JOWO
            // lookup answers; mergeJowoRecommend posts again afterwards.
            recommendList.postValue(playInfoList)
            mergeJowoRecommend(recommendIds, listMap)
        }
    }

    /**
     * Rebuilds the full list in recommendDrama's order, taking JOWO dramas from the JOWO answer
     * and the rest from listMap by position. If the JOWO SDK is not ready or its result fails,
     * only the PSSDK entries are posted, still in order.
     */
    private fun mergeJowoRecommend(
        recommendDrama: List<RecommendDramaItem>,
        listMap: Map<Int, DramaPlayInfo>
    ) {
        if (!JOWOSdk.isInitSuccess()) {
            val list = mutableListOf<DramaPlayInfo>()
            var index = 0
            recommendDrama.forEach { recommendItem ->
                val pangleDrama = listMap[index]
                if (pangleDrama != null) {
                    list.add(pangleDrama)
                }
                index++
            }
            recommendList.postValue(list)
            return
        }
        try {
            JOWOSdk.requestFeedListByVidList(ArrayList(recommendDrama.getJowoList())){ result ->
                val dramaList = mutableListOf<DramaPlayInfo>()
                var index = 0
                if (result != null && result.code == 0 && result.data != null) {
                    recommendDrama.forEach { recommendItem ->
                        if (recommendItem.provider == DramaPlatform.JOWO.title) {
                            // A JOWO item whose vid is not in the answer is left out, and later
                            // items still match their own positions because index advances for
                            // every item.
                            val pageInfo = result.data as PageResult<DramaInfo>?
                            val jowoDrama = pageInfo?.list?.find {
                                it.vid == recommendItem.dramaId.toInt()
                            }
                            if (jowoDrama != null) {
                                dramaList.add(jowoDrama.toDramaPlayInfo())
                            }
                        } else {
                            val find = listMap[index]
                            if (find != null) {
                                dramaList.add(find)
                            }
                        }
                        index++
                    }
                } else {
                    recommendDrama.forEach { recommendItem ->
                        val find = listMap[index]
                        if (find != null) {
                            dramaList.add(find)
                        }
                        index++
                    }
                }
                recommendList.postValue(dramaList)
            }
        } catch (_: Throwable) {
        }
    }

    fun requestJowoHotList() {
        // Offline, the cached hot JOWO list is read in the background, and the live requests below
        // still go out if the SDK is ready.
        if (!NetworkUtils.isConnected()) {
            requestHotJowoCache()
        }
        if (JOWOSdk.isInitSuccess()) {
            Logger.log("JowoHelper", "requestJowoHotList")
            // Three JOWO requests follow. Each answer touches only its own LiveData, so the
            // recommend, newest and tag lists can arrive in any order.
            try {
                //JOWO推荐列表 BLOCK_ID=5
                JOWOSdk.requestFeedListByBlockId(1, 100, DramaFeedRepository.BLOCK_RECOMMEND) { result ->
                    if (result != null && result.code == 0 && result.data != null) {
                        val pageResult = result.data as PageResult<DramaInfo>?
                        val list = pageResult?.list
                        if (list != null) {
                            // Observers get a shuffled copy, while the cache stores the first 30
                            // entries in the order the SDK returned them.
                            jowoRecommendList.postValue(list.shuffled())
                            val hotJowoList = mutableListOf<DramaInfo>()
                            hotJowoList.addAll(list.subList(0, min(30, list.size)))
                            DramaCacheManager.saveHotJowoList(HotJowoList(hotJowoList))
                        }
                    }
                }
                //最新热播
                JOWOSdk.requestFeedListByBlockId(1, 12, DramaFeedRepository.BLOCK_NEW) { result ->
                    if (result != null && result.code == 0 && result.data != null) {
                        val pageResult = result.data as PageResult<DramaInfo>?
                        val list = pageResult?.list
                        if (list != null) {
                            dramaInfoList.postValue(list)
                        }
                    }
                }

                //JOWO标签
                JOWOSdk.requestTagList { result ->
                    if (result != null && result.code == 0 && result.data != null) {
                        val tagListResponse = result.data as TagListResponse?
                        if (tagListResponse?.tagList != null) {
                            tagInfoList.postValue(tagListResponse.tagList)
                        }
                    }
                }
            } catch (_: Throwable) {
                // If starting the requests throws, the cached hot list is loaded instead.
                requestHotJowoCache()
            }
        }
    }

    private fun requestHotJowoCache() {
        scope.launch(Dispatchers.IO) {
            readHotJowoCache()
        }
    }

    fun requestShortPlay(id: Long, listener: (ShortPlay?) -> Unit) {
        // Looks up one drama by passing its id in a one-element list with page 1 and page size 1;
        // SingleShortPlayCallback hands the answer to listener.
        PSSDK.requestFeedListByCategoryIds(
            null,
            arrayListOf(id),
            1,
            1, SingleShortPlayCallback(listener)
        )
    }

    /**
     * Banner flow: PSSDK dramas are looked up first and their list is posted shuffled. The same
     * list is then passed on so requestJowoBanner can add the JOWO ones and post again. With no
     * PSSDK dramas the JOWO step starts from an empty list.
     */
    fun requestBannerList(dramaList: List<CycleDramaList>) {
        val dramaIds = mutableListOf<String>()
        dramaIds.addAll(dramaList.filter {
            it.provider == DramaPlatform.PANGLE.title
        }.map {
            it.dramaId
        })
        requestShortPlaysByStrIds(dramaIds) { plays ->
            if (!plays.isNullOrEmpty()) {
                val newList = mutableListOf<HomeBannerDramaInfo>()
                plays.forEach {
                    newList.add(
                        HomeBannerDramaInfo(
                            dramaId = it.id.toString(),
                            title = it.title,
                            imageUrl = ShortPlayUtil.coverUrl(it),
                            platform = DramaPlatform.PANGLE.title,
                            pangleObj = it,
                        )
                    )
                }
                bannerList.postValue(newList.shuffled())
                this.requestJowoBanner(dramaList, newList)
            } else {
                this.requestJowoBanner(dramaList, arrayListOf())
            }
        }
    }

    fun requestShortPlaysByStrIds(idsStr: List<String>, block: (List<ShortPlay>?) -> Unit) {
        val ids = mutableListOf<Long>()
        try {
            idsStr.forEach {
                ids.add(it.toLong())
            }
        } catch (_: Throwable) {
        }
        requestShortPlaysByIds(ids, block)
    }

    fun requestShortPlaysByIds(ids: List<Long>, block: (List<ShortPlay>?) -> Unit) {
        // Page size equals the id count, so every requested drama can come back in the single
        // first page.
        PSSDK.requestFeedListByCategoryIds(
            null,
            ids,
            1,
            ids.size, ShortPlayListCallback(block)
        )
    }

    /**
     * Fills one home row per category, one category at a time. The next call starts only from
     * inside the JOWO callback of the current one, so rows keep data's order. The list is posted
     * once, when index passes the last category. A category with no dramas, or whose lookups
     * return nothing, gets no row.
     */
    fun loadCategoryDramas(
        data: List<CategoryDramaList>,
        index: Int,
        categoryDramaData: MutableList<HomeCategoryDramaInfo>
    ) {
        if (index >= data.size) {
            categoryDramaList.postValue(categoryDramaData)
            return
        }
        val categoryData = data.getOrNull(index)
        if (categoryData != null && categoryData.dramaList.isNotEmpty()) {
            val pangleIds = mutableListOf<String>()
            // With PSSDK unsupported the PSSDK id list stays empty, so only JOWO dramas fill the
            // row.
            if (pangleSupported.value == true) {
                pangleIds.addAll(categoryData.dramaList.filter {
                    it.provider == DramaPlatform.PANGLE.title
                }.map {
                    it.dramaId
                })
            }
            val jowoIds = categoryData.dramaList.filter {
                it.provider == DramaPlatform.JOWO.title
            }.map {
                it.dramaId
            }
            val playInfoList = mutableListOf<DramaPlayInfo>()
            requestShortPlaysByStrIds(pangleIds) { plays ->
                plays?.forEach {
                    playInfoList.add(it.toDramaPlayInfo())
                }
                requestJowoDramas(jowoIds) { dramas ->
                    dramas?.forEach {
                        playInfoList.add(it.toDramaPlayInfo())
                    }
                    if (playInfoList.isNotEmpty()) {
                        categoryDramaData.add(
                            HomeCategoryDramaInfo(categoryData.icon, categoryData.category, playInfoList)
                        )
                    }
                    // Recursion continues from the callback; the return below keeps the
                    // synchronous path from also moving on to the next index.
                    loadCategoryDramas(data, index + 1, categoryDramaData)
                }
            }
            return
        }
        loadCategoryDramas(data, index + 1, categoryDramaData)
    }

    /**
     * Answers with the first drama of the result, or null when the SDK is not initialised or the
     * result is not a success.
     */
    fun requestJowoDrama(id: Int, listener: (DramaInfo?) -> Unit) {
        if (!JOWOSdk.isInitSuccess()) {
            listener(null)
            return
        }
        try {
            JOWOSdk.requestFeedListByVidList(arrayListOf(id)){ result ->
                if (result != null && result.code == 0 && result.data != null) {
                    val pageInfo = result.data as PageResult<DramaInfo>?
                    listener.invoke(pageInfo?.list?.firstOrNull())
                    return@requestFeedListByVidList
                }
                listener.invoke(null)
            }
        } catch (_: Throwable) {
        }

    }

    fun getTopValue(dramaId: Long): String {
        // Returns "0" for an id with no fetched value, which holds for every id until
        // requestDramaTopValues has stored its results.
        return topValues[dramaId.toString()] ?: "0"
    }

    /**
     * Turns string vids into Ints, skipping any that fail to parse. block gets null when the SDK
     * is not ready, vids is empty, the answer holds no dramas, or the request throws.
     */
    private fun requestJowoDramas(
        vids: List<String>,
        block: (List<DramaInfo>?) -> Unit
    ) {
        if (JOWOSdk.isInitSuccess() == false) {
            block.invoke(null)
            return
        }
        if (vids.isEmpty()) {
            block.invoke(null)
            return
        }
        val list = arrayListOf<Int>()
        vids.forEach {
            try {
                list.add(it.toInt())
            } catch (_: Throwable) {
            }
        }
        try {
            JOWOSdk.requestFeedListByVidList(list) { result ->
                val dramaList = if (result != null) (result.data as PageResult<DramaInfo>?)?.list else null
                if (dramaList.isNullOrEmpty()) {
                    block.invoke(null)
                    return@requestFeedListByVidList
                }
                block.invoke(dramaList)
            }
        } catch (_: Throwable) {
            block.invoke(null)
        }
    }

    /**
     * Both platforms' dramas whose title or description holds the keyword: the short-play SDK's search while it is
     * supported, then the JOWO dramas held here, as the JOWO SDK has no search. A failed search gives the JOWO part.
     */
    fun searchDrama(keyword: String, block: (List<DramaPlayInfo>) -> Unit) {
        // distinctBy keeps the first copy of each vid, so a drama in both JOWO lists counts once.
        // Matching ignores case: for keyword "love", a name "Love Story" matches.
        val jowo = (jowoRecommendList.value.orEmpty() + dramaInfoList.value.orEmpty()).distinctBy { it.vid }
            .filter { it.name.orEmpty().contains(keyword, true) || it.description.orEmpty().contains(keyword, true) }
            .map { it.toDramaPlayInfo() }
        if (pangleSupported.value != true) return block(jowo)
        // PSSDK results come first in the answer, then the JOWO matches; a null PSSDK answer
        // leaves just the JOWO part.
        PSSDK.searchDrama(keyword, true, 1, 50, ShortPlayListCallback { plays ->
            block(plays.orEmpty().map { it.toDramaPlayInfo() } + jowo)
        })
    }

    fun requestHotSearch(block: (List<HotSearchItem>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            // block is called on the IO thread, not the main thread, so callers must switch
            // threads before touching views.
            block(fetchHotSearch())
        }
    }

    fun reportSearchClick(id: String, provider: String) {
        scope.launch(Dispatchers.IO) {
            postSearchClick(id, provider)
        }
    }

    fun requestDramaTopValues(context: Context) {
        scope.launch(Dispatchers.IO) {
            // New values are merged over old ones, so keys missing from a later fetch keep their
            // earlier value.
            topValues.putAll(fetchDramaTopValues(context))
        }
    }
}
