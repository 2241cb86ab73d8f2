/*
 * Holds a language string and a title, both empty by default.
 */
package com.velretix.drama.max.data.model

data class LanguageBean(
    var language: String = "",
    var title: String = "",
)
