/*
 * Loads watch history off the main thread through HistoryRepository and hands each result to one
 * of two shared flows. One flow gets the six most recent items and the other gets the full list,
 * each from a coroutine in viewModelScope.
 */
package com.velretix.drama.max.ui.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import repository.HistoryRepository
import model.HistoryItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class HistoryViewModel : ViewModel() {
    /**
     * Neither flow has replay or a buffer, so a list emitted while nothing is collecting is lost;
     * collect before calling the request methods.
     */
    private val recentHistoryFlow = MutableSharedFlow<List<HistoryItem>>()
    private val allHistoryFlow = MutableSharedFlow<List<HistoryItem>>()

    val recentHistory : MutableSharedFlow<List<HistoryItem>>
        get() = recentHistoryFlow

    val allHistory : MutableSharedFlow<List<HistoryItem>>
        get() = allHistoryFlow

    fun requestRecentHistory() {
        viewModelScope.launch(Dispatchers.IO) {
              val history = HistoryRepository.fetchRecent(6)
              recentHistoryFlow.emit(history)
          }
    }

    fun requestAllHistoryList() {
        viewModelScope.launch(Dispatchers.IO) {
            val history = HistoryRepository.fetchAll()
            allHistoryFlow.emit(history)
        }
    }
}
