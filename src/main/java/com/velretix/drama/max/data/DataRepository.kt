package com.velretix.drama.max.data

/** Reloads the drama lists, e.g. in a new content language. */
object DataRepository {

    fun refresh() {
        ConfigManager.requestPopularDrama(1, 100)
        ConfigManager.requestFeedList(1)
    }
}
