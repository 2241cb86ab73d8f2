/*
 * Runs a five-page onboarding flow in a pager that cannot be swiped, so the next button alone
 * moves between pages. The button applies the chosen language after the first page and hands
 * presses on the last page to the drama fragment. closeGuide, reached from back press or from
 * outside callers, marks the guide done and shows a loading dialog that cannot be cancelled. It
 * then waits three seconds and polls once a second on a main-looper handler until an ad is ready
 * or the limit is hit. It then opens the main screen, shows an ad and finishes, while the ad
 * callback records through SplashActivity.setAdShown whether an ad is on screen.
 */
package com.velretix.drama.max.ui.guide

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import androidx.activity.result.contract.ActivityResultContracts
import com.blankj.utilcode.util.SizeUtils
import com.bytedance.sdk.shortplay.api.PSSDK
import com.velretix.drama.max.MainActivity
import com.velretix.drama.max.ad.handler.AdSceneManager
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.base.BaseActivity
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.DataRepository
import com.velretix.drama.max.ui.SplashActivity
import com.velretix.drama.max.ui.dialog.LoadingDialog
import com.velretix.drama.max.ui.guide.fragment.DramaGuideFragment
import com.velretix.drama.max.ui.guide.fragment.Guide1Fragment
import com.velretix.drama.max.ui.guide.fragment.Guide2Fragment
import com.velretix.drama.max.ui.guide.fragment.Guide3Fragment
import com.velretix.drama.max.ui.guide.fragment.LanguageGuideFragment
import com.velretix.drama.max.util.LanguageUtils
import com.velretix.drama.max.util.DialogUtils
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.yoadx.ad.lib.bean.LoadedAdObject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import adcallback.AdShowCallback
import analytics.EventTracker
import solvivan.onSingleClick
import solvivan.setClickEffectEnabled
import databinding.ActivityGuideBinding
import pager.BaseFragmentAdapter
import settings.AppSettings
import adcontent.AdContent
import solvivan.setViewWidth

class GuideActivity : BaseActivity<ActivityGuideBinding>() {

    /**
     * Held so goToMain can dismiss the dialog opened in showLoading, then nulled so a later
     * dismiss does nothing.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Counts the one-second checks made since closing, compared against the limit in checkElapsed.
     */
    private var elapsedSeconds = 0

    // 引导页面切换语言后, 重新获取资源设置个字段
    var cachedResources: Resources? = null
        private set
    /**
     * Empty means no language was picked, in which case applyLanguage changes nothing.
     */
    var selectedLanguage: String = ""
        private set

    private val pagerAdapter by lazy { GuidePagerAdapter(this) }

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity is started; the result is only logged.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) EventTracker.logEvent("1a_b_notification_access")
            else EventTracker.logEvent("1a_c_notification_reject")
        }

    override fun createBinding() = ActivityGuideBinding.inflate(layoutInflater)

    override fun trackPageView() {
        EventTracker.logEvent("1a_guide_page")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The one-second polling ends with this screen, so it never finishes from a dead one.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 用户切换语言后回调，
     * 更新预备选语言和翻译文案，但不立即应用（要等到在语言页点击下一步后再应用）
     */
    fun setLanguage(selLang: String, selResources: Resources) {
        // The label comes from the picked language's resources, so the choice is previewed before
        // it is saved.
        binding.nextButton.text = selResources.getString(R.string.next_button)
        selectedLanguage = selLang
        cachedResources = selResources
    }

    override fun initView() {
        binding.nextButton.setClickEffectEnabled(true)
        // With swiping off, pages change only through the button, so the language step cannot be
        // skipped by a swipe.
        binding.viewPager.isUserInputEnabled = false
        binding.viewPager.offscreenPageLimit = 2
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Keeps the indicator dots in step with the shown page.
                updateIndicator(position)
            }
        })
        binding.viewPager.adapter = pagerAdapter
        binding.nextButton.onSingleClick {
            // Page 0 is the language page; the language is applied only when leaving it with this
            // button.
            if (binding.viewPager.currentItem == 0) {
                // 第一步，语言选择页面
                binding.viewPager.currentItem = 1
                applyLanguage()
                return@onSingleClick
            }
            // On pages 1 to 3 the press moves forward one page; on page 4, the last, the press is
            // passed to the drama fragment instead.
            if (binding.viewPager.currentItem < 4) binding.viewPager.currentItem++
            else pagerAdapter.dramaGuideFragment.advance()
        }
        // Back from any page closes the whole guide rather than going back one page.
        onBackPressedDispatcher.addCallback {
            closeGuide()
        }
    }

    /** 在语言页点击下一步后应用所选语言，仅在语言发生变化时生效 */
    private fun applyLanguage() {
        // Example: saved "en" and selected "en" skips the block, as does an empty selection; only
        // a real change saves, updates content languages and refreshes data.
        if (selectedLanguage.isNotEmpty() && selectedLanguage != LanguageUtils.getCurrentLanguage(applicationContext)) {
            LanguageUtils.saveLanguage(applicationContext, selectedLanguage)
            PSSDK.setContentLanguages(arrayListOf(LanguageUtils.toContentLanguage(selectedLanguage)))
            // Banners are re-requested only when the cycle list already holds items.
            ConfigManager.cycleDramaList.value?.takeIf { it.isNotEmpty() }?.let {
                ConfigManager.requestBannerList(it)
            }
            DataRepository.refresh()
        }
    }

    /**
     * Dot i is taken to stand for page i; the selected dot is 30dp wide and the others 15dp.
     */
    private fun updateIndicator(position: Int) = with(binding) {
        val cnt = indicatorLayout.childCount
        for (i in 0 until cnt) {
            val child = indicatorLayout.getChildAt(i)
            if (i == position) {
                child.setBackgroundResource(R.drawable.bg_guide_indicator_sel)
                setViewWidth(child, SizeUtils.dp2px(30f))
            } else {
                child.setBackgroundResource(R.drawable.bg_guide_indicator_def)
                setViewWidth(child, SizeUtils.dp2px(15f))
            }
        }
    }

    /**
     * 关闭引导页面, 跳转首页
     */
    fun closeGuide() {
        // Set before the wait, so the guide counts as done even if the screen dies during it.
        AppSettings.setGuideCompleted(true)
        EventTracker.logEvent("1b_guide_page_close")
        showLoading()
        // The coroutine is tied to the lifecycle, so destroying the screen cancels the delay
        // before polling starts.
        lifecycleScope.launch {
            // 等待三秒后再开始按秒检查广告状态
            delay(3000)
            // With a limit of 4, the main screen opens about 7 seconds after closing at the
            // latest, or sooner if an ad is ready at a check.
            scheduleFinish(4)
        }
    }

    private fun showLoading() {
        val dialog = LoadingDialog.create()
        // Not cancellable, so the user cannot dismiss it and touch the guide during the wait.
        dialog.isCancelable = false
        DialogUtils.show(dialog, supportFragmentManager)
        loadingDialog = dialog
    }

    private fun dismissLoading() {
        // Dismissal ignores saved state, since it may run after the activity has saved its state.
        loadingDialog?.dismissAllowingStateLoss()
        loadingDialog = null
    }

    private val handler = Handler(Looper.getMainLooper())

    private fun scheduleFinish(timesInSecond: Int) {
        // Each call posts one check a second later; checkElapsed posts the next one, forming a
        // chain.
        handler.postDelayed({
            checkElapsed(timesInSecond)
        }, 1000)
    }

    private fun checkElapsed(timesInSecond: Int) {
        // Incremented before the compare, so with a limit of 4 the fourth check ends the wait.
        elapsedSeconds++
        val adLoaded = AdSceneManager.instance.handler().hasAd() && AdSceneManager.instance.handler().isEnabled()
        // An ad counts as ready only when the handler both has one and is enabled.
        if (adLoaded || elapsedSeconds >= timesInSecond) {
            goToMain()
        } else {
            scheduleFinish(timesInSecond)
        }
    }

    private fun goToMain() {
        dismissLoading()
        startActivity(Intent(this, MainActivity::class.java).apply {
            putExtra("entrance", "guide_page")
            val bundle = Bundle()
            // The incoming extras are merged after "entrance" is set, so an incoming "entrance"
            // key would replace "guide_page".
            intent.extras?.let { bundle.putAll(it) }
            putExtras(bundle)
        })
        // Set before showing so the flag reflects whether an ad exists; the callback later sets it
        // true on show and false on close or failure.
        SplashActivity.setAdShown(AdSceneManager.instance.handler().hasAd())
        AdSceneManager.instance.handler().showAd(this, "ad_scenes_close_guide_page", GuideAdCallback())
        finish()
    }

    // --- 子组件 ---

    class GuidePagerAdapter(activity: FragmentActivity) : BaseFragmentAdapter(activity) {

        private val host = activity

        /**
         * Kept as one instance so the button can call advance() on the same fragment the pager
         * shows; the other pages are created fresh.
         */
        val dramaGuideFragment = DramaGuideFragment()

        /**
         * This count must match the number of indicator children and the page index checks in
         * initView.
         */
        override fun getItemCount() = 5

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> LanguageGuideFragment.newInstance()
                1 -> Guide1Fragment.newInstance()
                2 -> Guide2Fragment.newInstance()
                3 -> Guide3Fragment.newInstance()
                4 -> dramaGuideFragment
                else -> Fragment()
            }
        }
    }

    /**
     * Tracks whether the close-guide ad is on screen for SplashActivity, and logs each time it is
     * shown.
     */
    class GuideAdCallback : AdShowCallback<AdContent> {
        override fun onAdShown(adObject: LoadedAdObject<AdContent>) {
            EventTracker.logEvent("1d_ad_show")
            SplashActivity.setAdShown(true)
        }

        override fun onAdClosed() {
            SplashActivity.setAdShown(false)
        }

        override fun onAdFailedToShow() {
            SplashActivity.setAdShown(false)
        }

        override fun onAdClicked() {
        }

        override fun onPaidEvent(adValue: AdValue) {
        }
    }

    companion object {

        private var flag = false

        fun updateFlag(enabled: Boolean) {
            flag = enabled
        }

        /**
         * Starts the guide with no extras, so goToMain then forwards nothing but "entrance".
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, GuideActivity::class.java))
        }

    }
}
