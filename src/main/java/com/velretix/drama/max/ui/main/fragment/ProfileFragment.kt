/*
 * Shows the profile screen: nickname, current language label, a strip of recent watch history, a
 * VIP button, an optional native ad and entries that open dialogs, screens or the browser.
 * initView wires the click handlers and the shimmer gradient; initData fills the nickname,
 * language label and history list, then calls initEvent, which collects recent history from
 * HistoryViewModel and observes VIP state. Each onResume asks the view model for recent history
 * again, shows or hides the VIP button from the current VIP state and calls loadNativeAd, which
 * requests an ad at most once per fragment instance. Tapping a history item decodes its stored
 * JSON on the IO dispatcher and opens ShortPlayerActivity on the main thread.
 */
package com.velretix.drama.max.ui.main.fragment

import databinding.FragmentProfileBinding

import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.ad.handler.AdHandler
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.base.BaseFragment
import com.velretix.drama.max.ui.FollowListActivity
import com.velretix.drama.max.ui.browser.BrowserActivity
import com.velretix.drama.max.ui.dialog.ClearCacheDialogFragment
import com.velretix.drama.max.ui.dialog.EditNameDialog
import com.velretix.drama.max.ui.dialog.LanguagesDialogFragment
import com.velretix.drama.max.ui.history.HistoryListActivity
import com.velretix.drama.max.ui.history.HistoryViewModel
import com.velretix.drama.max.ui.vip.VipActivity
import com.velretix.drama.max.util.DialogUtils
import com.velretix.drama.max.util.FeatureFlags
import com.velretix.drama.max.util.LanguageUtils
import com.velretix.drama.max.vip.VipInfoManager
import com.velretix.drama.max.widget.SpaceItemDecoration
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd

import history.WatchRecord

import adapter.EpisodeHistoryAdapter

import utilities.StoreUtils
import solvivan.fitStatusBar
import solvivan.onSingleClick

import user.UserManager

import nativetemplates.NativeTemplateStyle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.bytedance.sdk.shortplay.api.ShortPlay
import com.velretix.drama.max.data.model.DramaPlatform
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.ui.ShortPlayerActivity
import j.drama.play.jowosdk.entity.response.DramaInfo

/**
 * 个人中心
 */
class ProfileFragment : BaseFragment<FragmentProfileBinding>() {

    /**
     * Factory for callers; it passes no arguments.
     */
    companion object {
        fun newInstance() = ProfileFragment()
    }

    /**
     * Created on first use and kept for the fragment's life, so initEvent and onResume work on the
     * same instance.
     */
    private val historyViewModel by lazy {
        HistoryViewModel()
    }
    /**
     * One adapter is shared by initData, which attaches it and sets the click listener, and
     * initEvent, which replaces its items.
     */
    private val adapter by lazy {
        EpisodeHistoryAdapter()
    }

    // 为 TextView compoundDrawable 设置图标
    private fun setCompoundDrawable(
        textView: AppCompatTextView,
        drawable: Drawable,
        width: Int,
        height: Int,
        drawablePadding: Int
    ) {
        // Bounds must be set because setCompoundDrawables draws the drawable at its bounds; sizes
        // are in dp, so 24 becomes 24 times the screen density in pixels.
        drawable.setBounds(
            0, 0, SizeUtils.dp2px(width.toFloat()), SizeUtils.dp2px(height.toFloat())
        )
        textView.compoundDrawablePadding = drawablePadding
        // Only the end (right) slot gets the drawable; start, top and bottom are cleared.
        textView.setCompoundDrawables(null, null, drawable, null)
    }

    override fun initData() {
        // A coroutine is launched because enterPlayerPage is a suspend function; the Result it
        // returns is not checked here.
        adapter.setOnItemClickListener {
            lifecycleScope.launch {
                enterPlayerPage(it)
            }
        }
        // 初始化昵称
        binding.skitTvSettingName.text = UserManager.getNickname()
        val dw = resources.getDrawable(R.mipmap.drama_ic_rename, null)
        setCompoundDrawable(binding.skitTvSettingName, dw, 24, 24, 0)
        // Adds 11dp spacing to the history list.
        binding.rvHistory.addItemDecoration(SpaceItemDecoration(SizeUtils.dp2px(11F), 0))
        binding.rvHistory.adapter = adapter

        // Runs after the adapter is attached, so the first history emission fills a list that is
        // already on screen.
        initEvent()

        val language = LanguageUtils.getCurrentLanguage(
            DramaMaxApplication.getAppContext()
        )
        // Maps the stored language code to its label; "en" and any unlisted code both use the
        // English label, and "fil" uses language_fi_pre.
        val languageStr = when (language) {
            "en" -> binding.tvLanguage.context.getString(R.string.language_en_pre)
            "zh-Hans" -> binding.tvLanguage.context.getString(R.string.language_zh_hans_pre)
            "zh-Hant" -> binding.tvLanguage.context.getString(R.string.language_zh_hant_pre)
            "in" -> binding.tvLanguage.context.getString(R.string.language_in_pre)
            "ko" -> binding.tvLanguage.context.getString(R.string.language_ko_pre)
            "ja" -> binding.tvLanguage.context.getString(R.string.language_ja_pre)
            "fil" -> binding.tvLanguage.context.getString(R.string.language_fi_pre)
            "es" -> binding.tvLanguage.context.getString(R.string.language_es_pre)
            "th" -> binding.tvLanguage.context.getString(R.string.language_th_pre)
            "pt" -> binding.tvLanguage.context.getString(R.string.language_pt_pre)
            "ms" -> binding.tvLanguage.context.getString(R.string.language_ms_pre)
            "vi" -> binding.tvLanguage.context.getString(R.string.language_vi_pre)
            else -> binding.tvLanguage.context.getString(R.string.language_en_pre)
        }
        binding.tvLanguage.text = languageStr
    }

    private fun initEvent() {
        lifecycleScope.launch {
            // A null or empty list hides the whole history section; otherwise the section is shown
            // and the adapter's items are replaced.
            historyViewModel.recentHistory.collect { data ->
                if (!data.isNullOrEmpty()) {
                    binding.historyLayout.visibility = View.VISIBLE
                    adapter.setItems(data)
                } else {
                    binding.historyLayout.visibility = View.GONE
                }
            }
        }
        // Observed with the fragment as owner; each VIP value is passed to updateVipViews.
        VipInfoManager.instance.state().liveData().observe(this) {
            updateVipViews(it)
        }
    }

    /**
     * runCatching turns any exception from JSON parsing or from starting the activity into a
     * failed Result instead of a crash.
     */
    private suspend fun enterPlayerPage(item: WatchRecord): Result<Unit> =
        withContext(Dispatchers.IO) {
            kotlin.runCatching {
                var pangleObj: ShortPlay? = null
                var jowoObj: DramaInfo? = null
                // A record whose platform equals the JOWO title is parsed as DramaInfo; every
                // other value is parsed as ShortPlay, so at most one of the two objects is set.
                if (item.platform == DramaPlatform.JOWO.title) {
                    jowoObj = GsonUtils.fromJson(
                        item.content,
                        DramaInfo::class.java
                    )
                } else {
                    pangleObj = GsonUtils.fromJson(
                        item.content,
                        ShortPlay::class.java
                    )
                }

                // If parsing produced no object, the block ends with success and no player is
                // opened.
                if (jowoObj == null && pangleObj == null) {
                    return@runCatching
                }

                // Switches back to the main thread, since the player activity is started from UI
                // code.
                withContext<Unit>(Dispatchers.Main) {
                    // Resumes at the saved episode and progress, with "history_list" as the source
                    // tag.
                    val config = PlayerConfig(
                        item.episode, item.progress, false, false, false, "history_list"
                    )
                    // If the fragment has lost its activity by now, nothing is opened.
                    activity?.let {
                        ShortPlayerActivity.start(it, config, pangleObj, jowoObj)
                    }
                }
            }
        }

    /**
     * Set before the request, so repeated onResume calls ask for an ad only once per fragment
     * instance, whether or not the load succeeds.
     */
    private var adRequested = false
    private fun loadNativeAd() {
        if (!adRequested) {
            adRequested = true
            activity?.let {
                // Requests an ad for the "ad_scenes_mine_page" scene into the template view; the
                // callback hands the loaded ad to showNativeAd.
                AdHandler.nativeImpl().loadAd(
                    it, "ad_scenes_mine_page", this, binding.templateView
                ) {
                    showNativeAd(it)
                }
            }
        }
    }

    /**
     * Makes the divider and the template visible, then prepares, styles and binds the template to
     * the loaded ad.
     */
    private fun showNativeAd(nativeAd: NativeAd) {
        binding.templateDivide.visibility = View.VISIBLE
        binding.templateView.visibility = View.VISIBLE
        binding.templateView.initView()
        val adStyles =
            NativeTemplateStyle.Builder().build()
        binding.templateView.setStyles(adStyles)
        binding.templateView.destroyNativeAdIfNeed()
        binding.templateView.setNativeAd(nativeAd)
    }

    /**
     * Only a true value acts: both ad views are hidden, and a false value leaves them as they are.
     */
    private fun updateVipViews(isVip: Boolean) {
        if (isVip) {
            binding.templateView.visibility = View.GONE
            binding.templateDivide.visibility = View.GONE
        }
    }

    /**
     * Runs on every resume, so history, VIP button state and the one-time ad request are refreshed
     * when the user returns.
     */
    override fun onResume() {
        super.onResume()
        historyViewModel.requestRecentHistory()
        if (VipInfoManager.instance.state().isVip()) {
            binding.vipButton.visibility = View.GONE
        } else {
            binding.vipButton.visibility = View.VISIBLE
        }
        loadNativeAd()
    }

    override fun createBinding() = FragmentProfileBinding.inflate(layoutInflater)

    override fun initView() {
        binding.clAvatarInfo.fitStatusBar(true)

        // Any exception thrown while enabling nested scrolling is dropped.
        kotlin.runCatching {
            binding.scrollView.isNestedScrollingEnabled = true
        }

        binding.tvVersion.text = "v1.3.34"

        binding.vipButton.setOnClickListener {
            openVip()
        }
        // 动态渐变
        val shimmer = binding.tvShimmer
        shimmer.switchLanguage("en")
        // 动态渐变
        if (!FeatureFlags.isGradientDisabled()) {
            shimmer.viewTreeObserver.addOnGlobalLayoutListener {
                updateGradient()
            }
        }
        // 昵称
        binding.llEditName.onSingleClick {
            showEditName()
        }
        // 清理缓存
        binding.clearCacheButton.onSingleClick {
            openClearCache()
        }
        // 历史播放记录
        binding.flHistory.onSingleClick {
            openHistory()
        }
        // 语言
        binding.languageButton.onSingleClick {
            openLanguages()
        }
        // 评分
        binding.rateUsButton.onSingleClick {
            rateUs()
        }
        // 版本信息
        binding.versionButton.onSingleClick {
            openVersion()
        }
        // 隐私策略
        binding.privacyButton.onSingleClick {
            openPrivacyPolicy(it)
        }
        // 用户协议
        binding.termUseButton.onSingleClick {
            openTermsOfUse(it)
        }
        // 我的关注
        binding.followingButton.onSingleClick {
            openFollowing(it)
        }
    }

    private fun updateGradient() {
        val shimmer = binding.tvShimmer
        // A horizontal gradient from x = 0 to x = width with y fixed at width / 2; for a 200px
        // view it runs from (0,100) to (200,100), and the null positions array spreads the four
        // colors evenly at 0, 1/3, 2/3 and 1.
        val gradientColor = LinearGradient(
            0f,
            shimmer.width / 2f,
            shimmer.width.toFloat(),
            shimmer.width / 2f,
            intArrayOf(
                Color.parseColor("#FF4D1300"),
                Color.parseColor("#FF73320A"),
                Color.parseColor("#FF954815"),
                Color.parseColor("#FF4D1300")
            ),
            null,
            Shader.TileMode.CLAMP
        )
        // Setting the shader on the text paint colors the glyphs themselves.
        shimmer.paint.shader = gradientColor
    }

    private fun openVip() {
        activity?.let {
            // Opens the VIP page with "setting" as the source tag.
            VipActivity.start(it, "setting")
        }
    }

    // 打开隐私策略
    private fun openPrivacyPolicy(view: View) {
        // Opens the in-app browser with a fixed page and a title taken from resources.
        BrowserActivity.start(
            view.context,
            "https://legal.example/privacy_policy.html",
            getString(R.string.drama_privacy_policy)
        )
    }

    // 打开用户协议
    private fun openTermsOfUse(view: View) {
        BrowserActivity.start(
            view.context,
            "https://legal.example/terms_of_use.html",
            getString(R.string.drama_terms_use)
        )
    }

    // 版本信息
    private fun openVersion() {
        // Any exception from opening the store is dropped.
        kotlin.runCatching {
            StoreUtils.openStore(
                DramaMaxApplication.getAppContext(), "com.velretix.drama.max.aos"
            )
        }
    }

    // 评分
    private fun rateUs() {
        // Opens the same store listing as openVersion; failures are dropped.
        kotlin.runCatching {
            StoreUtils.openStore(
                DramaMaxApplication.getAppContext(), "com.velretix.drama.max.aos"
            )
        }
    }

    // 我的关注
    private fun openFollowing(view: View) {
        // Uses the clicked view's context for the intent and the fragment's own startActivity.
        startActivity(Intent(view.context, FollowListActivity::class.java))
    }

    // 打开历史记录页面
    private fun openHistory() {
        activity?.let {
            it.startActivity(Intent(it, HistoryListActivity::class.java))
        }
    }

    // 清理缓存弹窗
    private fun openClearCache() {
        val dialog = ClearCacheDialogFragment.newInstance()
        // Shown in childFragmentManager, so the dialog belongs to this fragment.
        DialogUtils.show(dialog, childFragmentManager)
    }

    // 设置昵称弹窗
    private fun showEditName() {
        val dialog = EditNameDialog.newInstance()
        DialogUtils.show(dialog, childFragmentManager)
        // The listener is attached after show; refreshName reads the nickname again from
        // UserManager rather than taking it from the dialog.
        dialog.setOnNameChanged {
            refreshName()
        }
    }

    /**
     * Writes the same field that initData fills, from the same UserManager source.
     */
    private fun refreshName() {
        binding.skitTvSettingName.text = UserManager.getNickname()
    }

    // 设置语言弹窗
    private fun openLanguages() {
        // No callback is attached, so tvLanguage changes only when initData runs again.
        val dialog = LanguagesDialogFragment.newInstance()
        DialogUtils.show(dialog, childFragmentManager)
    }
}
