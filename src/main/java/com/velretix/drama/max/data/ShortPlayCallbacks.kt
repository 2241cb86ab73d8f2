package com.velretix.drama.max.data

import cache.DramaCacheManager
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.velretix.drama.max.data.model.HotReelList
import com.velretix.drama.max.helper.Logger

/** Puts a feed page into ConfigManager.feedDramaList. */
class FeedListCallback : PSSDK.FeedListResultListener {
    override fun onSuccess(result: List<ShortPlay>) {
        ConfigManager.feedDramaList.postValue(result)
    }

    override fun onFail(errorInfo: PSSDK.ErrorInfo) {
        Logger.log("ConfigManager", "feed list fail: $errorInfo")
    }
}

/** Puts the popular dramas into ConfigManager.popularDramaList and keeps them for offline use. */
class PopularDramaCallback : PSSDK.FeedListResultListener {
    override fun onSuccess(result: List<ShortPlay>) {
        ConfigManager.popularDramaList.postValue(result)
        DramaCacheManager.saveHotReelList(HotReelList(result.toMutableList()))
    }

    override fun onFail(errorInfo: PSSDK.ErrorInfo) {
        Logger.log("ConfigManager", "popular list fail: $errorInfo")
    }
}

/** Gives the first drama of the answer, or null. */
class SingleShortPlayCallback(private val listener: (ShortPlay?) -> Unit) : PSSDK.FeedListResultListener {
    override fun onSuccess(result: List<ShortPlay>) = listener(result.firstOrNull())

    override fun onFail(errorInfo: PSSDK.ErrorInfo) = listener(null)
}

/** Gives the dramas of the answer, or null when the request failed. */
class ShortPlayListCallback(private val block: (List<ShortPlay>?) -> Unit) : PSSDK.FeedListResultListener {
    override fun onSuccess(result: List<ShortPlay>) = block(result)

    override fun onFail(errorInfo: PSSDK.ErrorInfo) = block(null)
}
