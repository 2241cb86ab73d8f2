package com.velretix.drama.max.helper

import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.util.LanguageUtils
import java.util.Locale

/** The app's resources in another language, e.g. to preview it before it is chosen; null if the package is unknown. */
fun getLocalizedResources(packageManager: PackageManager, packageName: String, locale: Locale): Resources? {
    val res = try {
        packageManager.getResourcesForApplication(packageName)
    } catch (e: PackageManager.NameNotFoundException) {
        return null
    }
    // a Locale made from an app language code ("zh-Hant") becomes that language's locale
    val appLanguage = LanguageUtils.LANGUAGES.firstOrNull { it.equals(locale.language, ignoreCase = true) }
    val config = Configuration(res.configuration)
    config.setLocale(if (appLanguage != null) LanguageUtils.toLocale(appLanguage) else locale)
    // a context of its own: Resources made over the shared AssetManager would switch the whole app's language
    return DramaMaxApplication.getAppContext().createPackageContext(packageName, 0).createConfigurationContext(config).resources
}
