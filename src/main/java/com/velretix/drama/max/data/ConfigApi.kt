/*
 * Calls the app backend for home and search data through post. post sends a JSON body and blocks
 * the calling thread until an answer arrives or a 15-second connect or read timeout passes, so
 * callers run these off the main thread. The fetch functions either return a parsed list, empty on
 * any failure, or hand results to ConfigManager's LiveData with postValue, which may be called
 * from a background thread. The cache readers fill the same LiveData from DramaCacheManager
 * without a network call.
 */
package com.velretix.drama.max.data

import android.content.Context
import cache.DramaCacheManager
import com.blankj.utilcode.util.GsonUtils
import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.data.model.BusinessInfoResp
import com.velretix.drama.max.data.model.DramaTagItem
import com.velretix.drama.max.data.model.DramaTagListResponse
import com.velretix.drama.max.data.model.DramaTopValuesResp
import com.velretix.drama.max.data.model.HotSearchItem
import com.velretix.drama.max.data.model.HotSearchResp
import com.velretix.drama.max.data.model.HotTagReq
import com.velretix.drama.max.data.model.HotTagResponse
import com.velretix.drama.max.data.model.RecommendDramaItem
import com.velretix.drama.max.data.model.RecommendListResp
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import recommend.RecommendTag
import java.util.Locale
import java.util.concurrent.TimeUnit

// The app backend's calls behind ConfigManager. Each answer is {"code", "message", "data"}; code 0 is success.

private val client = OkHttpClient.Builder()
    .connectTimeout(15, TimeUnit.SECONDS)
    .readTimeout(15, TimeUnit.SECONDS)
    .build()

private val JSON_TYPE = "application/json; charset=utf-8".toMediaType()

/** The backend's base URL, ending in "/": the "api_base_url" setting in the "app_settings" prefs, else the string resource. */
private fun baseUrl(): String {
    val context = DramaMaxApplication.getAppContext()
    // A saved override wins over the built-in resource URL; both are read on each call, so a
    // change applies from the next request.
    val url = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getString("api_base_url", null)
        ?: context.getString(R.string.app_api_base_url)
    // Ensures one trailing slash before the path is appended: "…/api" becomes "…/api/", and
    // "…/api/" stays as it is.
    return if (url.endsWith("/")) url else "$url/"
}

/**
 * The default locale's language code; fetchRecommendList takes the language from the passed
 * context instead.
 */
private fun language() = Locale.getDefault().language

/** Posts the body and gives the data of a code-0 answer as T, or null. */
internal fun <T> post(path: String, body: Any, type: Class<T>): T? = runCatching {
    val request = Request.Builder().url(baseUrl() + path).post(GsonUtils.toJson(body).toRequestBody(JSON_TYPE)).build()
    client.newCall(request).execute().use { response ->
        val json = JSONObject(response.body!!.string())
        // An absent code reads as -1 and fails. With code 0 but no data, opt gives null, its text
        // is "null", and Gson parses that to null.
        if (json.optInt("code", -1) != 0) null else GsonUtils.fromJson(json.opt("data").toString(), type)
    }
}.getOrNull()

/** Loads the banners and the home categories. */
internal fun fetchBusinessInfo() {
    // On failure nothing is posted, so observers keep the lists they had.
    val info = post("business/info", mapOf("language" to language()), BusinessInfoResp::class.java) ?: return
    ConfigManager.cycleDramaList.postValue(info.cycleDramaList)
    ConfigManager.requestBannerList(info.cycleDramaList)
    ConfigManager.loadCategoryDramas(info.categoryList, 0, mutableListOf())
}

/**
 * Sends only the tag ids, and an empty list when tags is null.
 */
internal fun fetchRecommendList(context: Context, tags: List<RecommendTag>?): List<RecommendDramaItem> =
    post(
        "recommend/list",
        mapOf("tags" to tags.orEmpty().map { it.id }, "language" to context.resources.configuration.locales[0].language),
        RecommendListResp::class.java,
    )?.recommendList.orEmpty()

internal fun fetchDramaTagList() {
    val response = post("drama/tag/list", mapOf("language" to language()), DramaTagListResponse::class.java) ?: return
    ConfigManager.dramaTagList.postValue(response.tagList)
}

internal fun postUserPreference(tags: List<DramaTagItem>) {
    // The answer is parsed as Any and discarded.
    post("user/preference", mapOf("tags" to tags.map { it.id }), Any::class.java)
}

internal fun fetchHotTag() {
    val response = post("hot/tag", HotTagReq(), HotTagResponse::class.java) ?: return
    // A null hotTagList is posted as an empty list.
    ConfigManager.hotTagList.postValue(response.hotTagList.orEmpty())
}

/** The dramas most opened from search, with their counts. */
internal fun fetchHotSearch(): List<HotSearchItem> =
    post("search/hot", mapOf("language" to language()), HotSearchResp::class.java)?.data.orEmpty()

internal fun postSearchClick(id: String, provider: String) {
    post("search/click", mapOf("drama_id" to id, "provider" to provider), Any::class.java)
}

internal fun readHotReelCache() {
    // Posts only when a cache exists; otherwise the LiveData keeps its value.
    DramaCacheManager.readHotReelList()?.let { ConfigManager.popularDramaList.postValue(it.data) }
}

internal fun readHotJowoCache() {
    DramaCacheManager.readHotJowoList()?.let { ConfigManager.jowoRecommendList.postValue(it.data) }
}

/** Each drama's top value by id, in thousands of views. */
internal fun fetchDramaTopValues(context: Context): Map<String, String> =
    post("drama/top_values", mapOf("language" to language()), DramaTopValuesResp::class.java)
        ?.topValues?.mapValues { (_, value) -> if (value % 1.0 == 0.0) value.toLong().toString() else value.toString() }
        .orEmpty()
