/*
 * Loads watch records from WatchHistoryRepository on the IO dispatcher and emits them on one of
 * two shared flows: a short recent list or the full list. Each request launches its own coroutine
 * in viewModelScope, so it is cancelled when the ViewModel is cleared.
 */
package com.velretix.drama.max.ui.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import history.WatchHistoryRepository
import history.WatchRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class HistoryViewModel : ViewModel() {
    /**
     * With no replay, a list emitted while nothing is collecting is dropped, so collectors must
     * subscribe before calling a request method.
     */
    private val recentHistoryFlow = MutableSharedFlow<List<WatchRecord>>()
    private val allHistoryFlow = MutableSharedFlow<List<WatchRecord>>()

    val recentHistory : MutableSharedFlow<List<WatchRecord>>
        get() = recentHistoryFlow

    val allHistory : MutableSharedFlow<List<WatchRecord>>
        get() = allHistoryFlow

    fun requestRecentHistory() {
        viewModelScope.launch(Dispatchers.IO) {
              val history = WatchHistoryRepository.loadRecent(6)
              recentHistoryFlow.emit(history)
          }
    }

    fun requestAllHistoryList() {
        viewModelScope.launch(Dispatchers.IO) {
            // Int.MAX_VALUE is passed as the count, where the recent list passes 6.
            val history = WatchHistoryRepository.loadRecent(Int.MAX_VALUE)
            allHistoryFlow.emit(history)
        }
    }
}
