package com.velretix.drama.max.helper

import android.content.res.Resources
import com.velretix.drama.max.data.ConfigManager

/** A drama tag's name in the language of the given resources, from the names the backend sends. */
object TagNameHelper {
    @JvmStatic
    fun getTagName(resources: Resources, id: String): String {
        val item = ConfigManager.dramaTagList.value?.firstOrNull { it.id == id } ?: return id
        val language = resources.configuration.locales[0].language
        return item.tagNames?.get(language) ?: item.tag
    }
}
