/*
 * Runs a first-launch guide screen where the user picks a display language and interest tags
 * before being sent on to MainActivity. Picking a language loads resources for that locale and
 * relabels the screen's texts and tag names. Tags arriving later from ConfigManager are relabelled
 * with the same resources. Skip finishes at once. Submitting saves and uploads the choices,
 * refreshes content if the language changed, then shows a loading dialog and polls the ad handler
 * before finishing. Finishing always goes through finishGuide: start MainActivity, request the
 * closing ad scene, then close this screen.
 */
package com.velretix.drama.max.ui.main.activity

import adapter.LanguageAdapter
import analytics.EventTracker
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.animation.DecelerateInterpolator
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import animator.InterpolatedItemAnimator
import com.blankj.utilcode.util.BarUtils
import com.bytedance.sdk.shortplay.api.PSSDK
import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.MainActivity
import com.velretix.drama.max.ad.handler.AdSceneManager
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.base.BaseActivity
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.model.DramaTagItem
import com.velretix.drama.max.data.model.LanguageBean
import com.velretix.drama.max.helper.TagNameHelper
import com.velretix.drama.max.helper.getLocalizedResources
import com.velretix.drama.max.ui.SplashActivity
import com.velretix.drama.max.ui.dialog.LoadingDialog
import com.velretix.drama.max.ui.guide.GuideActivity.GuideAdCallback
import com.velretix.drama.max.util.LanguageUtils
import com.velretix.drama.max.util.DialogUtils
import databinding.ActivityGuideBinding
import solvivan.setClickEffectEnabled
import solvivan.isFastDoubleClick
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import prefs.UserPrefs
import recommend.RecommendTag
import resigned.TagSelectionAdapter
import settings.AppSettings

class GuideActivity : BaseActivity<ActivityGuideBinding>() {

    /**
     * Held so dismissLoading can close it; null whenever no loading dialog is showing.
     */
    private var loadingDialog: LoadingDialog? = null
    // The picked language's resources, so tags that arrive later keep its names.
    private var tagResources: Resources? = null

    private val languageAdapter by lazy { LanguageAdapter() }
    private val tagAdapter by lazy { TagSelectionAdapter() }
    private val itemDecoration = GuideItemDecoration()
    /**
     * Guards requestNotificationPermission so it runs at most once per activity instance, even
     * though onResume fires again each time the screen returns, for example after the permission
     * dialog closes.
     */
    private var permissionRequested = false
    /**
     * Counts the one-second polls made by scheduleWait; it is never reset because submitting can
     * only happen once.
     */
    private var waitCount = 0
    /**
     * Cleared by submitSelections so the back key cannot close the screen while the submit wait is
     * running.
     */
    private var canExitOnBack = true
    /**
     * Bound to the main looper so poll callbacks run on the UI thread and may touch views and
     * dialogs.
     */
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        /** 仅存储在内存中，App进程被系统杀掉后数据清零 */
        private var notificationChecked = false
    }

    /**
     * Shared by the skip button and the end of the submit wait. Main is started before the ad
     * request, and finish comes last, so this activity is still alive as the ad's host.
     */
    private fun finishGuide() {
        openMain()
        setupAdScenes()
        finish()
    }

    private fun dismissAndFinish() {
        dismissLoading()
        finishGuide()
    }

    /**
     * dismissAllowingStateLoss avoids an exception when a poll fires after the activity state was
     * saved; nulling the field makes a second call a no-op.
     */
    private fun dismissLoading() {
        loadingDialog?.dismissAllowingStateLoss()
        loadingDialog = null
    }

    /**
     * Tells SplashActivity whether ads are enabled, then asks the handler to show the "close
     * guide" scene.
     */
    private fun setupAdScenes() {
        SplashActivity.setAdShown(
            AdSceneManager.instance.handler().isEnabled()
        )
        AdSceneManager.instance.handler().showAd(
            this,
            "ad_scenes_close_guide_page",
            GuideAdCallback()
        )
    }

    /**
     * Marks the guide done before leaving, so it is recorded even if the next screen fails to
     * open.
     */
    private fun openMain() {
        AppSettings.setGuideCompleted(
            true
        )
        val intent = Intent(this, MainActivity::class.java).apply {
            putExtra("entrance", "guide_page")
        }
        // Every extra from the intent that opened this screen is copied onto the Main intent.
        // Because putExtras runs after "entrance" is set, an incoming "entrance" extra replaces
        // "guide_page".
        val extras = Bundle()
        val oldExtras = getIntent().extras
        if (oldExtras != null) {
            extras.putAll(oldExtras)
        }
        intent.putExtras(extras)
        startActivity(intent)
    }

    private fun showLoading() {
        val dialog = LoadingDialog.create()
        // Not cancelable, so the user cannot dismiss it during the up-to-seven-second wait.
        dialog.isCancelable = false
        DialogUtils.show(
            dialog,
            supportFragmentManager
        )
        loadingDialog = dialog
    }

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity is started. The result is only logged; the flow goes on
     * either way.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            if (granted) {
                EventTracker
                    .logEvent("1a_b_notification_access")
            } else {
                EventTracker
                    .logEvent("1a_c_notification_reject")
            }
        }

    /**
     * Does nothing while the tag list has no value. The copy makes a new list, but the items are
     * the objects held in ConfigManager's list, so their localTag changes show there too.
     */
    private fun localizeTags(resources: Resources) {
        ConfigManager.dramaTagList.value
            ?.let { tags ->
                val localizedTags = mutableListOf<DramaTagItem>()
                localizedTags.addAll(tags)
                localizedTags.forEach { item ->
                    val localName = TagNameHelper.getTagName(
                        resources,
                        item.id
                    )
                    item.localTag = localName
                }
                tagAdapter.setItems(localizedTags)
            }
    }

    private fun applyLocalization(language: String, resources: Resources) {

        // switchLanguage runs before the texts below are replaced.
        binding.personalizationTitle.switchLanguage(language)

        binding.skipButton.text = resources.getString(R.string.skip_button)
        binding.personalizationTitle.text = resources.getString(R.string.guide_personalization)
        binding.enhanceTip.text = resources.getString(R.string.guide_enhance_tip)
        binding.languageTitle.text = resources.getString(R.string.guide_language_title)
        binding.contentTitle.text = resources.getString(R.string.guide_content_title)
        binding.customizeText.text = resources.getString(R.string.customize)

        // Remembered so the tag observer in initData keeps using the picked language instead of
        // the activity's own resources.
        tagResources = resources
        localizeTags(resources)
    }

    private fun requestNotificationPermission() {
        if (permissionRequested) {
            return
        }
        // Set before the SDK check, so below Android 13 the call is also a one-time no-op.
        permissionRequested = true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return
        }
        val permission = Manifest.permission.POST_NOTIFICATIONS
        // The dialog is launched only when the permission is not yet granted; an already-granted
        // permission produces no event.
        val granted = ContextCompat.checkSelfPermission(DramaMaxApplication.getAppContext(), permission)
        if (granted != PackageManager.PERMISSION_GRANTED) {
            EventTracker
                .logEvent("1a_a_notification_show")
            notificationPermissionLauncher.launch(permission)
        }
    }

    /**
     * Each run counts one poll. It finishes at once if the ad handler is both enabled and ready,
     * reschedules while waitCount is below the limit, and otherwise finishes anyway. With 3 after
     * the 4-second delay, checks happen at about 5, 6 and 7 seconds after submit, so the screen
     * closes by about 7 seconds.
     */
    private fun scheduleWait(timesInSecond: Int) {
        handler.postDelayed({
            waitCount++
            if (AdSceneManager.instance.handler().isEnabled() && AdSceneManager.instance.handler().isReady()) {

                dismissAndFinish()
                return@postDelayed
            }

            if (waitCount < timesInSecond) {
                scheduleWait(timesInSecond)
                return@postDelayed
            }

            dismissAndFinish()

        }, 1000)
    }

    override fun initData() {

        // Codes must match what LanguageUtils.getCurrentLanguage returns for the preselection
        // below to find a row.
        val languageList = mutableListOf(
            LanguageBean("en", getString(R.string.language_en_pre)),
            LanguageBean("in", getString(R.string.language_in_pre)),
            LanguageBean("ja", getString(R.string.language_ja_pre)),
            LanguageBean("vi", getString(R.string.language_vi_pre)),
            LanguageBean("th", getString(R.string.language_th_pre)),
            LanguageBean("ko", getString(R.string.language_ko_pre)),
            LanguageBean("ms", getString(R.string.language_ms_pre)),
            LanguageBean("fil", getString(R.string.language_fi_pre)),
            LanguageBean("pt", getString(R.string.language_pt_pre)),
            LanguageBean("es", getString(R.string.language_es_pre)),
            LanguageBean("zh-Hant", getString(R.string.language_zh_hant_pre)),
            LanguageBean("zh-Hans", getString(R.string.language_zh_hans_pre)),
        )

        lifecycleScope.launch {

            // The short delay defers the adapter update until after the first layout pass of the
            // view set up in initView.
            delay(40)

            val local = LanguageUtils.getCurrentLanguage(applicationContext)
            // This is -1 when the current language is not in the list, and it is passed on
            // unchanged.
            val selectedIndex = languageList.indexOfFirst { it.language == local }

            languageAdapter.setLanguages(languageList, selectedIndex)
        }

        // The observer ignores its argument and reads the list again inside localizeTags. It uses
        // tagResources once a language has been picked, otherwise this activity's resources.
        ConfigManager.requestDramaTagList()
        ConfigManager.dramaTagList.observe(
            this
        ) { tags ->
            val resources = tagResources ?: resources
            // 文本本地化修改
            localizeTags(resources)
        }
    }

    override fun onResume() {
        super.onResume()
        // 检查是否需要显示系统通知权限对话框
        if (!notificationChecked) {
            requestNotificationPermission()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The polling after submitting ends with this screen, so it never finishes from a dead one.
        handler.removeCallbacksAndMessages(null)
    }

    override fun createBinding(): ActivityGuideBinding = ActivityGuideBinding.inflate(
        layoutInflater
    )

    override fun initView() {
        // Color 0 is fully transparent; the statusBar view in the layout is then sized as the
        // status bar area.
        BarUtils.setStatusBarColor(this, 0)
        BarUtils.setStatusBarCustom(binding.statusBar)
        EventTracker.logEvent("1a_guide_page")

        // 跳过按钮
        binding.skipButton.setClickEffectEnabled(true)
        binding.skipButton.setOnClickListener {
            EventTracker.logEvent("1b_guide_page_close")
            finishGuide()
        }

        // 个性化设置完成按钮
        binding.customizeButton.setClickEffectEnabled(true)
        // Clicks that isFastDoubleClick rejects are ignored, so a rapid double tap cannot submit
        // twice.
        binding.customizeButton.setOnClickListener { view ->
            if (view.isFastDoubleClick()) {
                return@setOnClickListener
            }
            submitSelections()
        }

        // Both add and change animations on the language list take 100 ms.
        binding.languageList.itemAnimator = InterpolatedItemAnimator(DecelerateInterpolator(1.0f))
        binding.languageList.itemAnimator?.apply {
            addDuration = 100
            changeDuration = 100
        }
        // The same decoration instance is added to both lists.
        binding.languageList.addItemDecoration(itemDecoration)
        // A selection only relabels the screen; it is not saved until submitSelections.
        languageAdapter.setOnLanguageSelected { selected ->
            val language = selected.language
            val resources = getLocalizedResources(
                packageManager,
                packageName,
                Locale(language)
            )!!
            applyLocalization(language, resources)
        }
        binding.languageList.adapter = languageAdapter

        binding.tagList.addItemDecoration(itemDecoration)
        binding.tagList.adapter = tagAdapter

        // 使用 Jetpack 提供的新 API 处理 onBackPressed() 事件
        onBackPressedDispatcher.addCallback {
            if (canExitOnBack) {
                EventTracker.logEvent("1c_user_leave")
                finish()
            }
        }
    }

    private fun submitSelections() {
        // Both buttons and back are disabled first, so this whole flow runs once and only the poll
        // can end the screen.
        binding.skipButton.isEnabled = false
        binding.customizeButton.isEnabled = false
        canExitOnBack = false
        EventTracker.logEvent("1b_guide_page_close")

        val tags = tagAdapter.getSelectedItems()
        ConfigManager.uploadUserPreference(tags)

        val categoryIds = tagAdapter.getSelectedCategoryIds()
        // Saved only when something is picked; for example, ids 3 and 7 are stored as "3,7".
        if (categoryIds.isNotEmpty()) {
            val joinedIds = TextUtils.join(",", categoryIds)
            UserPrefs.setSelectedCategoryIds(
                joinedIds
            )
        }

        val language = languageAdapter.getSelectedLanguage()
        // An empty code means no language row is selected. Content is refreshed only when the
        // picked language differs from the current one.
        if (language.isNotEmpty()) {
            val oldLanguage = LanguageUtils.getCurrentLanguage(applicationContext)
            if (language != oldLanguage) {
                LanguageUtils.saveLanguage(
                    applicationContext,
                    language
                )
                val contentLanguage = LanguageUtils.toContentLanguage(language)
                PSSDK.setContentLanguages(arrayListOf(contentLanguage))
                val localCategories = ConfigManager.cycleDramaList.value
                // Banners are requested only when a drama list is already loaded.
                if (!localCategories.isNullOrEmpty()) {
                    ConfigManager.requestBannerList(localCategories)
                }
                ConfigManager.requestPopularDrama(1, 100)
                ConfigManager.requestFeedList(1)
            }
        }

        val selectedTags = mutableListOf<RecommendTag>()
        // Each tag is sent with its id and its tag field, not the localized localTag.
        tags.forEach { item ->
            selectedTags.add(RecommendTag(item.id, item.tag))
        }
        ConfigManager.requestRecommendList(applicationContext, selectedTags)

        // 显示加载框，4秒后开始每秒检查一次广告状态，最多检查3次
        showLoading()
        // lifecycleScope cancels the delay if the screen is destroyed within the 4 seconds. After
        // that, onDestroy clears the handler's pending polls.
        lifecycleScope.launch {
            delay(4000)
            scheduleWait(3)
        }
    }
}
