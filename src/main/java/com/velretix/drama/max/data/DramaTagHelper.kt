package com.velretix.drama.max.data

import com.velretix.drama.max.data.model.DramaTagItem
import java.util.Locale

/** Gives each drama tag its name in the device's language. */
object DramaTagHelper {

    fun convertTags(tags: List<DramaTagItem>): List<DramaTagItem> {
        val language = Locale.getDefault().language
        return tags.map { it.copy().apply { localTag = tagNames?.get(language) ?: tag } }
    }
}
