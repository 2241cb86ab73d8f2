/*
 * Hosts the app's main screen: a ViewPager2 with swiping turned off shows the recommend, discover
 * and profile fragments, and the bottom buttons, the page callback and updateTabSelection keep the
 * highlighted tab and the shared currentTab in step. On each resume, and once after initView,
 * handleLaunchIntent reads the launch extras, looks the drama up through ConfigManager and opens
 * ShortPlayerActivity; the launchHandled and dramaOpening flags stop a second lookup while one is
 * pending or after the intent is consumed. Network listener callbacks show or dismiss one tip
 * dialog and, on reconnect, retry JOWO init and the data requests. checkGDPR hands the consent
 * answer to the ad SDKs and then sets consentChecked, which onResume reads to decide whether the
 * rating view appears on the discover tab.
 */
package com.velretix.drama.max

import analytics.EventTracker
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.NetworkUtils
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.base.BaseActivity
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.DataState
import com.velretix.drama.max.data.model.DramaPlatform
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.event.EventIntentLiveData
import com.velretix.drama.max.event.IntentEvent
import com.velretix.drama.max.helper.JowoHelper
import com.velretix.drama.max.helper.Logger
import com.velretix.drama.max.ui.ShortPlayerActivity
import com.velretix.drama.max.ui.SplashActivity
import com.velretix.drama.max.ui.dialog.AppRateCustomView
import com.velretix.drama.max.ui.dialog.NetworkTipDialog
import com.velretix.drama.max.ui.main.fragment.HomeFragment
import com.velretix.drama.max.ui.main.fragment.HomeRecommendFragment
import com.velretix.drama.max.ui.main.fragment.ProfileFragment
import com.velretix.drama.max.util.DialogUtils
import com.google.android.libraries.ads.mobile.sdk.common.AdActivity
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.unity3d.ads.metadata.MetaData
import com.vungle.ads.VunglePrivacySettings
import com.yoadx.ad.lib.core.YoadAdSdk
import com.zx.LB
import databinding.ActivityMainBinding
import j.drama.play.jowosdk.sdk.JOWOSdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import rating.RatingStore
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.ConsentOptions
import unnamed.GameStarter

/**
 * Registers itself with NetworkUtils in initView and unregisters in onDestroy, so the connect and
 * disconnect callbacks arrive only between those two points.
 */
class MainActivity : BaseActivity<ActivityMainBinding>(), NetworkUtils.OnNetworkStatusChangedListener {

    /**
     * Companion fields belong to the class, not to an instance, so they outlive any one
     * MainActivity; onDestroy resets initialized but leaves the others as they are.
     */
    companion object {
        // 主Activity是否已初始化
        var initialized = false
            /**
             * Only this class writes it: true at the start of initView, false again in onDestroy.
             */
            private set

        // 当前Tab索引，0 推荐 1 发现 2 我的
        var currentTab: Int = 0

        // 顶部按钮显示状态
        var topButtonShown: Boolean = false

        // 为 true 时在发现页展示评分视图
        var consentChecked: Boolean = false

        // 发现页"继续观看"弹窗样式：1 为底部卡片，也是唯一的样式
        fun recentWatchStyle(): Int = 1

        /**
         * A link's or push's drama_play_time. A string value wins over an int value. "30" gives 30,
         * a missing or unparsable string falls back to the int extra or 0, and negatives such as
         * "-5" become 0.
         */
        fun playTimeSeconds(extras: Bundle): Int = (extras.getString("drama_play_time")?.toIntOrNull()
            ?: extras.getInt("drama_play_time", 0)).coerceAtLeast(0)
    }

    /** 网络断开提示弹框 */
    private var networkTipDialog: NetworkTipDialog? = null
    /**
     * True from the moment a drama lookup starts until its ConfigManager callback runs; while
     * true, handleLaunchIntent returns at once.
     */
    private var dramaOpening = false
    /**
     * Once true, handleLaunchIntent does nothing more for this instance; it is set when the extras
     * are missing, carry nothing to open, or the lookup callback has run.
     */
    private var launchHandled = false
    /**
     * Work posted here runs after the current main-thread message, so posts made from initView run
     * only after initView returns.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Kept so refreshAppRateView can reach the view built in onResume; it stays null until that
     * happens.
     */
    private var appRateView: AppRateCustomView? = null

    /**
     * The two calls before super.onResume run on every resume. The launch intent is retried here
     * because handleLaunchIntent returns without marking anything when a splash, ad or player
     * screen is in front.
     */
    override fun onResume() {
        GameStarter.StartGame(this)
        LB.init(this)
        super.onResume()

        if (!SplashActivity.isSplashShowing) {
            handleLaunchIntent()
        }

        // Launched in lifecycleScope, so the one-second wait is cancelled if the activity is
        // destroyed first.
        lifecycleScope.launch {
            delay(1000)
            // Needs both the finished consent flow and page 1 (discover) still being shown once
            // the delay ends.
            if (consentChecked && getBinding().viewPager.currentItem == 1) {
                val shouldShow = !RatingStore.hasRated() && !RatingStore.isDisabled()
                if (shouldShow) {
                    // Cleared before the view is built, so each consent completion gives at most
                    // one attempt, even when construction throws inside runCatching.
                    consentChecked = false
                    runCatching {
                        appRateView = AppRateCustomView(this@MainActivity, getBinding().root, this@MainActivity)
                        appRateView?.show(getBinding().bottomNavView)
                    }
                }
            }
        }
    }

    // 底部Tab对应的 Fragment 列表
    private val fragmentList = arrayListOf<Fragment>(
        HomeRecommendFragment.newInstance(),
        HomeFragment.createFragment,
        ProfileFragment.newInstance()
    )

    /** intent 参数 */
    private val entrance: String by lazy { intent.getStringExtra("entrance") ?: "" }

    override fun initData() {
        // 拉取配置
        ConfigManager.fetchConfig()
    }

    override fun createBinding(): ActivityMainBinding {
        return ActivityMainBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    /**
     * 网络已连接
     * */
    override fun onConnected(networkType: NetworkUtils.NetworkType) {
        // Called by NetworkUtils when connectivity returns.
        Logger.log("MainActivity", " == onConnected")
        dismissNetworkTip() // 网络重连成功后隐藏提示UI
        // The result is not used; either branch ends in event_network_reconnect, but when JOWO is
        // not yet initialised the event waits for its init listener.
        ConfigManager.checkPlayStatus { result ->
            // 判断网络时如果 JOWO 还没有初始化成功则尝试重新初始化
            if (!JOWOSdk.isInitSuccess()) {
                JowoHelper.init(application)
                // JOWO SDK 初始化完成后回调
                JowoHelper.addInitListener {
                    // 通知页面刷新数据
                    EventIntentLiveData.post(IntentEvent<Any>("event_network_reconnect"))
                }
            } else {
                // 通知页面刷新数据
                EventIntentLiveData.post(IntentEvent<Any>("event_network_reconnect"))
            }
        }

        // Skipped while ConfigManager.dataState is REQUEST; otherwise asks for popular dramas
        // starting at index 1, 100 of them, and the first feed page.
        if (ConfigManager.dataState != DataState.REQUEST) {
            ConfigManager.requestPopularDrama(index = 1, count = 100)
            ConfigManager.requestFeedList(page = 1)
        }
    }

    override fun onDisconnected() {
        Logger.log("MainActivity", " == onDisconnected")
        // Goes through showNetworkTipDialog, which first dismisses any earlier tip, so repeated
        // disconnects keep one dialog tracked.
        showNetworkTipDialog()
    }

    override fun initView() {
        NetworkUtils.registerNetworkStatusChangedListener(this)
        // 标记主Activity已初始化
        initialized = true

        // 设置Tab数据
        runCatching {
            // Wrapped in runCatching, so a failure here does not stop the rest of initView.
            getBinding().viewPager.isNestedScrollingEnabled = true
        }
        // With swiping off, pages change only through the setCurrentItem calls from the tab
        // buttons and resetToRecommendTab.
        getBinding().viewPager.isUserInputEnabled = false
        // Every page change, from a button or from code, passes through this callback, which is
        // what keeps currentTab and the tab highlight in step.
        getBinding().viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // 更新当前Tab索引
                currentTab = position
                updateTabSelection(position)
            }
        })
        // The adapter is attached after the callback is registered, so the first page shown is
        // also reported to it.
        getBinding().viewPager.adapter = TabAdapter(this, fragmentList)

        // 设置默认Tab
        currentTab = 0
        // Sets the highlight directly instead of relying on a page callback for the default tab.
        updateTabSelection(0)

        // 设置推荐Tab点击事件
        getBinding().recommendTab.setOnClickListener {
            // 隐藏返回顶部按钮
            getBinding().topButton.visibility = View.GONE
            // The top button is hidden here without animation, so the flag is cleared by hand to
            // match.
            topButtonShown = false
            // showTopButton hides dramaButton, so it is made visible again when leaving the
            // discover tab.
            getBinding().dramaButton.visibility = View.VISIBLE
            // 切换到推荐页
            getBinding().viewPager.setCurrentItem(0, false)
        }
        // 设置底部Tab点击事件
        getBinding().dramaButton.setOnClickListener { getBinding().viewPager.setCurrentItem(1, false) }
        // Same reset as the recommend tab before switching to page 2.
        getBinding().profileTab.setOnClickListener {
            // 隐藏返回顶部按钮
            getBinding().topButton.visibility = View.GONE
            topButtonShown = false
            getBinding().dramaButton.visibility = View.VISIBLE
            // 切换到我的页面
            getBinding().viewPager.setCurrentItem(2, false)
        }
        getBinding().topButton.setOnClickListener {
            // The button itself does no scrolling; it only posts event_back_top for the pages that
            // observe it.
            EventIntentLiveData.post(IntentEvent<Any>("event_back_top"))
        }
        mainHandler.post {
            // Posted so the consent request starts after initView has finished.
            checkGDPR(this@MainActivity)
        }

        mainHandler.post {
            // Queued behind the GDPR post, so it runs after that one; skipped while the splash is
            // up, leaving onResume to retry.
            if (!SplashActivity.isSplashShowing) {
                handleLaunchIntent()
            }
        }

        // Also sends the guide-page exposure event when entrance is guide_page.
        resetToRecommendTab()

        // 检测初始化时网络状态
        if (!NetworkUtils.isConnected()) {
            // Covers being offline already at start, since the listener reports only later
            // changes.
            showNetworkTipDialog()
        }


        onBackPressedDispatcher.addCallback {
            // Any back press finishes the activity directly, whichever tab is showing.
            finish()
        }
    }

    /**
     * 更新Tab选中状态
     * @param position Tab位置 (0-推荐, 1-发现, 2-我的)
     */
    fun updateTabSelection(position: Int) {
        // Exactly one icon is selected and its label drawn in plain white; the other two labels
        // use #99ffffff, white at 0x99 (153 of 255) alpha. Positions other than 0, 1 and 2 change
        // nothing.
        when (position) {
            0 -> {
                getBinding().recommendIcon.isSelected = true
                getBinding().dramaIcon.isSelected = false
                getBinding().profileIcon.isSelected = false
                getBinding().recommendText.setTextColor(Color.WHITE)
                getBinding().dramaText.setTextColor(Color.parseColor("#99ffffff"))
                getBinding().profileText.setTextColor(Color.parseColor("#99ffffff"))
            }
            1 -> {
                getBinding().recommendIcon.isSelected = false
                getBinding().dramaIcon.isSelected = true
                getBinding().profileIcon.isSelected = false
                getBinding().recommendText.setTextColor(Color.parseColor("#99ffffff"))
                getBinding().dramaText.setTextColor(Color.WHITE)
                getBinding().profileText.setTextColor(Color.parseColor("#99ffffff"))
            }
            2 -> {
                getBinding().recommendIcon.isSelected = false
                getBinding().dramaIcon.isSelected = false
                getBinding().profileIcon.isSelected = true
                getBinding().recommendText.setTextColor(Color.parseColor("#99ffffff"))
                getBinding().dramaText.setTextColor(Color.parseColor("#99ffffff"))
                getBinding().profileText.setTextColor(Color.WHITE)
            }
        }
    }

    /**
     * 显示顶部按钮
     */
    fun showTopButton() {
        // Two 300 ms steps in sequence: dramaButton animates out, then in onAnimationEnd the
        // buttons swap visibility and topButton animates in, 600 ms in total.
        val exitAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.top_button_translate_out)
        // Setting the duration and interpolator in code overrides whatever the animation resource
        // declares.
        exitAnimation.duration = 300
        exitAnimation.interpolator = LinearInterpolator()
        exitAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                getBinding().dramaButton.visibility = View.GONE
                getBinding().topButton.visibility = View.VISIBLE
                val enterAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.top_button_translate_enter)
                enterAnimation.duration = 300
                enterAnimation.interpolator = LinearInterpolator()
                getBinding().topButton.startAnimation(enterAnimation)
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        getBinding().dramaButton.startAnimation(exitAnimation)
    }

    /**
     * 隐藏顶部按钮
     */
    fun hideTopButton() {
        // Returns at once when the top button is already gone, so repeated calls do not replay the
        // animations.
        if (getBinding().topButton.visibility == View.GONE) {
            return
        }
        // Cleared at the start, before the 600 ms of animation has finished.
        topButtonShown = false

        val exitAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.top_button_translate_out)
        exitAnimation.duration = 300
        exitAnimation.interpolator = LinearInterpolator()
        exitAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                getBinding().topButton.visibility = View.GONE
                getBinding().dramaButton.visibility = View.VISIBLE
                val enterAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.top_button_translate_enter)
                enterAnimation.duration = 300
                enterAnimation.interpolator = LinearInterpolator()
                getBinding().dramaButton.startAnimation(enterAnimation)
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        getBinding().topButton.startAnimation(exitAnimation)
    }
    /** 刷新评分视图 */
    fun refreshAppRateView() {
        // Does nothing until onResume has built a rating view.
        appRateView?.refresh()
    }

    /**
     * ViewPager适配器
     */
    class TabAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle, private val fragments: List<Fragment>) :
        FragmentStateAdapter(fragmentManager, lifecycle) {

        /**
         * Binds the adapter to the activity's fragment manager and lifecycle, so page fragments
         * follow the activity.
         */
        constructor(activity: FragmentActivity, fragments: List<Fragment>) : this(
            fragmentManager = activity.supportFragmentManager,
            lifecycle = activity.lifecycle,
            fragments,
        )

        override fun getItemCount(): Int = fragments.size

        /**
         * Hands back the instances created with the activity rather than building new ones;
         * position must lie between 0 and fragments.size - 1.
         */
        override fun createFragment(position: Int): Fragment = fragments[position]
    }

    private fun resetToRecommendTab() {
        // entrance is read lazily from the intent once, on first use.
        if (entrance == "guide_page") {
            // 新用户引导 主动曝光上报
            EventTracker.logEvent("1e_recommend_page")
        }
        getBinding().viewPager.setCurrentItem(0, false)
    }

    private fun showNetworkTipDialog() {
        dismissNetworkTip()
        // 优先显示在最上层的 Activity 上
        val top = ActivityUtils.getTopActivity()
        // Falls back to this activity's own manager when the top activity is not a
        // FragmentActivity or there is none.
        val manager = if (top is FragmentActivity) top.supportFragmentManager else supportFragmentManager
        val dialog = NetworkTipDialog()
        DialogUtils.show(dialog, manager)
        networkTipDialog = dialog
    }

    private fun dismissNetworkTip() {
        // dismissAllowingStateLoss lets the dismissal go through even after the host's state has
        // been saved.
        networkTipDialog?.dismissAllowingStateLoss()
        networkTipDialog = null
    }

    private fun handleLaunchIntent() {
        if (launchHandled || dramaOpening) return
        val top = ActivityUtils.getTopActivity()
        // Returns without touching either flag, so the same extras are tried again on the next
        // resume.
        if (top is AdActivity || top is ShortPlayerActivity) return

        val extras = readIntentExtras()
        // No extras means nothing to open, so the intent counts as handled.
        if (extras == null) {
            launchHandled = true
            dramaOpening = false
            return
        }
        // An exception here leaves both flags as they were, so the next resume tries again.
        runCatching {
            // getString with a default gives "" both for a missing key and for a stored null.
            val action = extras.getString("action", "")
            val dramaId = extras.getString("drama_id", "")
            val episode = extras.getString("drama_episode", "")
            val provider = extras.getString("provider", "")
            // For example, drama_play_time "30" gives 30, "-5" gives 0.
            val startTime = playTimeSeconds(extras)
            // Only this action opens a drama; any other action just marks the intent handled.
            if (action == "open_drama_detail") {
                if (dramaId.isNotEmpty()) {
                    dramaOpening = true
                    runCatching {
                        val id = dramaId.toLong()
                        // An empty drama_episode gives 1, "3" gives 3, and an unparsable value
                        // such as "x" also falls back to 1.
                        val episodeNo = runCatching {
                            if (episode.isEmpty()) 1 else episode.toInt()
                        }.getOrDefault(1)
                        // A provider equal to the JOWO title is looked up with the id narrowed to
                        // Int; any other provider, or none, goes to the ShortPlay lookup with the
                        // Long id.
                        if (provider == DramaPlatform.JOWO.title) {
                            // 查询 JOWO 剧信息
                            ConfigManager.requestJowoDrama(id.toInt()) { data ->
                                dramaOpening = false
                                // Both flags change before the data is checked, so a null result
                                // opens nothing and the intent is not retried.
                                launchHandled = true
                                runCatching {
                                    data?.let { playerData ->
                                        val config = PlayerConfig(
                                            episode = episodeNo,
                                            playTimesInSecond = startTime,
                                            isHotDrama = false,
                                            entrance = entrance
                                        )
                                        // 跳转播放页
                                        ShortPlayerActivity.start(this@MainActivity, config, jowoDrama = playerData)
                                    }
                                }
                            }
                        } else {
                            // 查询 ShortPlay 剧信息
                            ConfigManager.requestShortPlay(id) { data ->
                                dramaOpening = false
                                launchHandled = true
                                runCatching {
                                    data?.let {
                                        // Built from the same fields as the JOWO branch; only the
                                        // drama argument passed to ShortPlayerActivity.start
                                        // differs.
                                        val config = PlayerConfig(
                                            episode = episodeNo,
                                            playTimesInSecond = startTime,
                                            isHotDrama = false,
                                            entrance = entrance
                                        )
                                        // 跳转播放页，播放
                                        ShortPlayerActivity.start(this@MainActivity, config, pangleDrama = it)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // An empty drama_id leaves nothing to open.
                    launchHandled = true
                }
            } else {
                launchHandled = true
            }
        }
    }

    /**
     * If reading the extras throws, the failure is logged, the intent's extras are swapped for an
     * empty Bundle and null is returned, which handleLaunchIntent treats as handled.
     */
    private fun readIntentExtras(): Bundle? = runCatching {
        intent.extras
    }.onFailure {
        Logger.log("MainActivity", "read intent extras failed: ${it.message}")
        intent.replaceExtras(Bundle())
    }.getOrNull()

    override fun onDestroy() {
        // Clears the splash flag so it cannot keep blocking handleLaunchIntent in a later
        // instance.
        SplashActivity.isSplashShowing = false
        super.onDestroy()
        NetworkUtils.unregisterNetworkStatusChangedListener(this)
        initialized = false
    }

    /** 设置各广告 SDK 的 GDPR 同意状态 */
    private fun checkGDPR(context: Activity) {
        // No consent request for an activity that is already finishing.
        if (context.isFinishing) return
        lifecycleScope.launch(Dispatchers.Main) {
            // The consent callback may come from any thread, so its work is relaunched on the main
            // dispatcher within this activity's lifecycleScope.
            YoadAdSdk.requestConsent(this@MainActivity) { given ->
                lifecycleScope.launch(Dispatchers.Main) {
                    // One runCatching wraps every call, so an exception in one SDK call skips the
                    // calls after it. Each time the consent request completes, the user's answer is
                    // passed on; Mintegral's do-not-track stays on either way.
                    runCatching {
                        MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(true)
                        VunglePrivacySettings.setGDPRStatus(given, "v1.0.0")
                        MetaData(context).apply {
                            set("gdpr.consent", given)
                            // The MetaData values are applied only after commit is called.
                            commit()
                        }
                        BigoAdSdk.setUserConsent(context, ConsentOptions.CCPA, given)
                    }
                    // With consent settled, the rating view may show on the discover tab.
                    consentChecked = true
                }
            }
        }
    }

}
