package com.velretix.drama.max.data.model

/** The content SDK a drama comes from; title is the provider name the server uses. */
enum class DramaPlatform(val title: String) {
    PANGLE("pangle"),
    JOWO("jowo"),
}
