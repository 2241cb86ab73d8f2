/*
 * Holds an integer from and end pair, both defaulting to zero.
 */
package com.velretix.drama.max.data.model

import java.io.Serializable

data class EpisodeCategoryItem(
    var from: Int = 0,
    var end: Int = 0
) : Serializable
