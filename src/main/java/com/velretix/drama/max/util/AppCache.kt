package com.velretix.drama.max.util

import android.content.Context
import android.content.SharedPreferences

/** Small values the app keeps between runs: read loads them from storage, write stores them. */
object AppCache {
    private var prefs: SharedPreferences? = null

    @JvmStatic
    fun read(context: Context): Map<String, String> {
        val p = prefs ?: context.getSharedPreferences("app_cache", Context.MODE_PRIVATE).also { prefs = it }
        return p.all.mapNotNull { (k, v) -> (v as? String)?.let { k to it } }.toMap()
    }

    @JvmStatic
    fun write(values: Map<String, String>) {
        val edit = prefs?.edit() ?: return
        values.forEach { (k, v) -> edit.putString(k, v) }
        edit.apply()
    }
}
