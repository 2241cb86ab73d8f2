package com.velretix.drama.max.ui.main

import android.content.Context
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.model.DramaPlayInfo
import com.velretix.drama.max.data.model.HotSearchItem
import hyposecretion.SearchHistory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import solvivan.sortByKeywords

/** The search pages' data: keyword search over both platforms, the stored search history and the hot searches. */
class SearchViewModel : ViewModel() {

    private val history = MutableStateFlow<List<SearchHistory>>(emptyList())
    private val hotSearch = MutableStateFlow<List<HotSearchItem>>(emptyList())
    private val searchResult = MutableSharedFlow<List<DramaPlayInfo>>(replay = 1)

    /** Only the answer for the latest keyword is handed on, so a slow earlier answer can't replace it. */
    @Volatile
    private var latestKeyword = ""

    fun historyFlow(): Flow<List<SearchHistory>> = history

    fun recommendFlow(): Flow<List<HotSearchItem>> = hotSearch

    fun searchResultFlow(): Flow<List<DramaPlayInfo>> = searchResult

    /** Searches both platforms; the matches come out of searchResultFlow, best match first. */
    fun searchByKeyword(keyword: String) {
        latestKeyword = keyword
        ConfigManager.searchDrama(keyword) { list ->
            if (keyword == latestKeyword) searchResult.tryEmit(sortByKeywords(list, listOf(keyword)))
        }
    }

    fun loadHotSearch() {
        ConfigManager.requestHotSearch { hotSearch.value = it }
    }

    /** Counts a drama opened from the search pages towards the hot searches. */
    fun recordSearchClick(id: String, platform: String) {
        ConfigManager.reportSearchClick(id, platform)
    }

    private fun prefs() = DramaMaxApplication.getAppContext().getSharedPreferences("search_history", Context.MODE_PRIVATE)

    @Synchronized
    private fun stored(): List<SearchHistory> {
        val json = prefs().getString("history", null) ?: return emptyList()
        return GsonUtils.fromJson(json, object : TypeToken<List<SearchHistory>>() {}.type)
    }

    /** Changes the stored history, newest first, and hands it on. */
    @Synchronized
    private fun update(block: (List<SearchHistory>) -> List<SearchHistory>) {
        val list = block(stored())
        prefs().edit().putString("history", GsonUtils.toJson(list)).apply()
        history.value = list
    }

    fun loadHistory() {
        history.value = stored()
    }

    suspend fun findHistory(keyword: String): SearchHistory? = withContext(Dispatchers.IO) {
        stored().firstOrNull { it.keyword == keyword }
    }

    /** Saves the search first, under a new id. */
    suspend fun saveHistory(item: SearchHistory) = withContext(Dispatchers.IO) {
        update { list -> listOf(item.copy(id = (list.maxOfOrNull { it.id } ?: 0) + 1)) + list }
    }

    fun deleteHistory(id: Long) = update { list -> list.filterNot { it.id == id } }

    suspend fun clearHistory() = withContext(Dispatchers.IO) { update { emptyList() } }
}
