/*
 * Checks that a language saved through LanguageUtils applies to each BaseActivity created
 * afterwards. It also checks that getLocalizedResources can render one language's strings without
 * changing the app's own. Screen is a minimal BaseActivity over the loading dialog's binding.
 * restoreLocale puts back the default JVM locale captured when the test instance was built, so a
 * locale set during a test does not carry over.
 */
package com.velretix.drama.max.base

import android.os.Bundle
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.helper.getLocalizedResources
import com.velretix.drama.max.util.LanguageUtils
import databinding.DialogLoadingBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppLanguageTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val systemLocale = Locale.getDefault()

    class Screen : BaseActivity<DialogLoadingBinding>() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate because AppCompat activities need an
            // AppCompat theme at creation.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar)
            super.onCreate(savedInstanceState)
        }

        override fun createBinding() = DialogLoadingBinding.inflate(layoutInflater)
    }

    private fun openScreen() = Robolectric.buildActivity(Screen::class.java).setup().get()

    @After fun restoreLocale() = Locale.setDefault(systemLocale)

    @Test fun theChosenLanguageShowsOnEveryScreenOpenedAfterwards() {
        // The test starts in English, so the later strings show that the change came from
        // saveLanguage.
        assertEquals("en", LanguageUtils.getCurrentLanguage(app))
        LanguageUtils.saveLanguage(app, "ja")
        assertEquals("ja", LanguageUtils.getCurrentLanguage(app))
        // Each screen is opened after the save, so the chosen language is applied when that screen
        // is created.
        assertEquals("次へ", openScreen().getString(R.string.next_button))
        LanguageUtils.saveLanguage(app, "zh-Hant")
        assertEquals("下一步", openScreen().getString(R.string.next_button))
    }

    @Test fun theGuidePreviewsALanguageByItsCodeBeforeItIsChosen() {
        // The code is passed unchanged as the Locale's argument, and the preview must still
        // resolve the Traditional Chinese strings from it.
        val preview = getLocalizedResources(app.packageManager, app.packageName, Locale("zh-Hant"))!!
        assertEquals("下一步", preview.getString(R.string.next_button))
        // The preview leaves the app's resources untouched, so a newly opened screen still shows
        // the app's current language.
        assertEquals(app.getString(R.string.next_button), openScreen().getString(R.string.next_button))
    }
}
