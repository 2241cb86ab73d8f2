/*
 * Mutable holder for one recommended-app entry, with every field defaulting to zero or an empty
 * string.
 */
package com.velretix.drama.max.data.model

data class AppRecommendItem(
    var bgResId: Int = 0,
    var logoResId: Int = 0,
    var title: String = "",
    var introduction: String = "",
    var getButton: Int = 0,
    var pkg: String = ""
)
