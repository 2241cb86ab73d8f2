/*
 * Pairs display text with an optional DramaPlayInfo; categoryId stays null until set.
 */
package com.velretix.drama.max.data.model

data class ExploreBean(
    var categoryId: Long? = null,
    var title: String  = "",
    var tag: String  = "",
    var dramaPlayInfo: DramaPlayInfo? = null,
)
