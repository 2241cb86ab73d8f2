package com.velretix.drama.max.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

/**
 * The app's language: one of [LANGUAGES], chosen by the user and stored, else the system's. A
 * stored language is applied to every screen (BaseActivity) and to Locale.getDefault().
 */
object LanguageUtils {
    private const val PREFS = "app_language"
    private const val KEY = "language"

    @JvmField
    val LANGUAGES = listOf("en", "in", "ja", "vi", "th", "ko", "ms", "fil", "pt", "es", "zh-Hant", "zh-Hans")

    @JvmStatic
    fun getCurrentLanguage(context: Context): String =
        storedLanguage(context) ?: fromLocale(Resources.getSystem().configuration.locales[0])

    /** Stores the language; screens opened from now on show it. */
    @JvmStatic
    fun saveLanguage(context: Context, language: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, language).apply()
        Locale.setDefault(toLocale(language))
    }

    /** The context a screen runs in: in the stored language, if one is stored. */
    @JvmStatic
    fun attach(context: Context): Context {
        val language = storedLanguage(context) ?: return context
        val locale = toLocale(language)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    /** The short-play SDK's content-language code for an app language. */
    @JvmStatic
    fun toContentLanguage(language: String): String = if (language == "in") "id" else language

    @JvmStatic
    fun toLocale(language: String): Locale = when (language) {
        "zh-Hant" -> Locale.Builder().setLanguage("zh").setScript("Hant").build()
        "zh-Hans" -> Locale.Builder().setLanguage("zh").setScript("Hans").build()
        else -> Locale(language)
    }

    private fun fromLocale(locale: Locale): String = when (locale.language) {
        "zh" -> if (locale.script == "Hant" || locale.country in setOf("TW", "HK", "MO")) "zh-Hant" else "zh-Hans"
        "in", "id" -> "in"
        "fil", "tl" -> "fil"
        else -> locale.language.takeIf { it in LANGUAGES } ?: "en"
    }

    private fun storedLanguage(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
}
