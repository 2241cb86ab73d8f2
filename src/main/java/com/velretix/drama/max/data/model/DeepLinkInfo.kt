/*
 * Holds two deep link strings, each empty unless a value is given.
 */
package com.velretix.drama.max.data.model

data class DeepLinkInfo(
    var deepLinkValue: String = "",
    var deepLinkSub1: String = "",
)
