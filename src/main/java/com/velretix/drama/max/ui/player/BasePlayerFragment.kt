/*
 * Abstract base for the episode player fragments: it inflates PlayerFragmentBinding and runs the
 * shared title bar, loading spinner, control visibility, pause-page native ad, switch-episode ad
 * and upsell dialogs, while subclasses supply playback through pausePlay, startPlay and
 * episodeKey. onViewCreated registers child-dialog callbacks first, so any DialogFragment shown
 * through childFragmentManager pauses playback when it starts and restarts it when it detaches. On
 * each episode switch, onEpisodeSwitch counts the episode and shows an interstitial every
 * ConfigManager.adInterval counted episodes; otherwise it falls through to checkSurprise, which
 * may show a surprise VIP dialog or a notification tip. Companion fields are shared by every
 * instance in the process.
 */
package com.velretix.drama.max.ui.player

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import com.bytedance.sdk.shortplay.api.view.PSPlayLoadingView
import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.ad.handler.AdHandler
import com.velretix.drama.max.ad.handler.AdSceneManager
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.event.EventIntentLiveData
import com.velretix.drama.max.ui.ShortPlayerActivity
import com.velretix.drama.max.ui.dialog.LoadingDialog
import com.velretix.drama.max.ui.dialog.NotificationTipDialog
import com.velretix.drama.max.ui.dialog.RecommendShortDialog
import com.velretix.drama.max.ui.dialog.SurpriseVipDialog
import com.velretix.drama.max.ui.main.ShortReelViewModel
import com.velretix.drama.max.util.DialogUtils
import com.velretix.drama.max.vip.VipInfoManager
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.yoadx.ad.lib.bean.LoadedAdObject
import com.yoadx.ad.lib.core.YoadAdSdk
import com.yoadx.ad.lib.core.iges_2
import adcallback.AdCallback
import adcontent.AdContent
import databinding.PlayerFragmentBinding
import nativetemplates.NativeTemplateStyle
import solvivan.fitStatusBar
import solvivan.onSingleClick
import utilities.ViewUtils

/**
 * 播放页基类：各播放 Fragment 共用的界面、广告与弹窗逻辑
 */
abstract class BasePlayerFragment : Fragment() {
    /**
     * Assigned in onCreateView; any method that touches the views before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: PlayerFragmentBinding
    /**
     * Counts distinct episodes seen by onEpisodeSwitch; an ad becomes pending each time it reaches
     * a multiple of ConfigManager.adInterval, e.g. with an interval of 3 at counts 3, 6 and 9.
     */
    private var adCounter: Int = 0
    /**
     * Grows with adCounter; checkSurprise compares it with 2, and showSurpriseVip compares it with
     * surpriseBaseline.
     */
    var playCount: Int = 0

    /**
     * Bound to the main looper, so loading-view changes posted here run on the UI thread whichever
     * thread calls them.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Stays null until addLoadingView runs, so showLoadingView and hideLoadingView change nothing
     * before then.
     */
    private var loadingView: PSPlayLoadingView? = null
    private var nightMode: Boolean = false

    /**
     * Cleared here by the pause_play and continue_play events and when the recommend dialog is
     * dismissed; it is never set to true in this class.
     */
    var userPaused: Boolean = false
    var dialogVisible: Boolean = false

    /**
     * While true, onEpisodeSwitch stops counting new episodes and retries the ad on every switch,
     * until the ad shows, fails to show or closes.
     */
    var adPending: Boolean = false

    var playbackSpeed: Float = 1f

    // 当前弹窗状态，由 FragmentManager.FragmentLifecycleCallbacks 统一管理
    var dialogShowing: Boolean = false
    var bannerPending = false


    /**
     * Scoped to the host activity, so the same instance is shared with the activity and with the
     * other fragments it hosts.
     */
    val shortReelViewModel: ShortReelViewModel by activityViewModels()

    /** 播放控件是否显示，默认显示 */
    private var controlsVisible: Boolean = true

    var episodeTitle: String = ""

    /**
     * Written by setEntrance and read back by playSource.
     */
    private var entrance: String = ""
    private var isHot: Boolean = false

    /** 已计数过的剧集 */
    private val playedEpisodes: HashMap<String, Boolean> = HashMap()

    /**
     * Reused by formatTime to build each result; every call clears it first, so calls must not
     * overlap across threads.
     */
    private val timeBuilder = StringBuilder()


    /**
     * 原生广告的判断与加载
     */
    fun initNativeAd() {
        // 免广告，不需要广告
        if (VipInfoManager.instance.state().isVip()) return
        // VIP users and disabled ads both return before initView, so the native view is left
        // untouched in those cases.
        if (!YoadAdSdk.isAdEnabled()) return

        binding.nativeAdView.initView()
        // 加载原生广告
        activity?.let {
            // Loads the ad for the pause scene; the callback styles the view and attaches the
            // returned ad to it.
            AdHandler.nativeImpl().loadAd(
                it,
                "ad_scene_play_page_pause",
                this,
                binding.nativeAdView,
            ) { nativeAd ->
                val styles: NativeTemplateStyle = NativeTemplateStyle.Builder().build()
                binding.nativeAdView.setStyles(styles)
                binding.nativeAdView.destroyNativeAdIfNeed()
                binding.nativeAdView.setNativeAd(nativeAd)

            }
        }
    }


    /**
     * Switches to the paused look: the play button is selected and, only while the controls are
     * hidden, the centre play icon appears. The native ad is revealed only when
     * iges_2.sonoluminescence.sonoluminescence() returns false, no child dialog is showing and the
     * user is not VIP.
     */
    open fun showPlayerUi() {
        binding.playButton.isSelected = true
        if (!controlsVisible) {
            binding.iconPlay.visibility = View.VISIBLE
        }
        if (!iges_2.sonoluminescence.sonoluminescence() && !dialogShowing && !VipInfoManager.instance.state()
                .isVip()
        ) {
            binding.nativeAdView.visibility = View.VISIBLE
        }
    }

    /**
     * Posted rather than run directly so it can be called off the main thread.
     */
    fun hideLoadingView() {
        handler.post {
            loadingView?.visibility = View.GONE
        }
    }




    /**
     * Hides the centre play icon together with showing the spinner, so the two never overlap.
     */
    fun showLoadingView() {
        handler.post {
            binding.iconPlay.visibility = View.GONE
            loadingView?.visibility = View.VISIBLE
        }
    }

    abstract fun pausePlay()

    abstract fun startPlay()

    /**
     * Undoes showPlayerUi: the native ad becomes INVISIBLE, which keeps its layout space, and the
     * centre icon is removed only in hidden-controls mode.
     */
    open fun resetPlayerUi() {
        binding.nativeAdView.visibility = View.INVISIBLE
        hideLoadingView()
        binding.playButton.isSelected = false
        if (!controlsVisible) {
            binding.iconPlay.visibility = View.GONE
        }
    }

    /**
     * Returns true only when NotificationTipDialog was shown. The flag is set before the SDK
     * check, so on SDK levels below TIRAMISU the method returns false on this call and on every
     * later call in the process.
     */
    private fun showNotificationTipIfNeeded(): Boolean {
        if (notificationPrompted || ContextCompat.checkSelfPermission(
                DramaMaxApplication.getAppContext(),
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        ) return false
        notificationPrompted = true
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            DialogUtils.show(NotificationTipDialog(), childFragmentManager)
            true
        } else {
            false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = PlayerFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun setupExtras() {}

    private fun setupTitleBar() {
        binding.titleLayout.fitStatusBar(true)

        // Re-enables the remove-ads button each time the title bar is set up; observeLiveData
        // decides whether it is shown.
        ViewUtils.setEnabledAndClickable(binding.removeAllAdsButton, true)

        // The back button opens the recommend dialog instead of leaving; the player is left only
        // from that dialog's not-continued listener.
        binding.backButton.onSingleClick { showRecommend() }
        // Toggles full-screen mode; the button's selected state flips with controlsVisible, so it
        // is selected exactly while the controls are hidden.
        binding.fullScreenButton.onSingleClick {
            controlsVisible = !controlsVisible
            binding.fullScreenButton.isSelected = !binding.fullScreenButton.isSelected
            updateControlsVisibility()
        }
    }

    override fun onResume() {
        super.onResume()
        // Resets these three flags on iges_2.sonoluminescence to false on every resume.
        val adState = iges_2.sonoluminescence
        adState.reappointment(false)
        adState.policlinic(false)
        adState.xdr(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered before anything else here can show a dialog, so the first dialog already
        // pauses playback.
        registerDialogCallbacks()
        setupTitleBar()
        setupExtras()
        observeLiveData()
        initNativeAd()
    }

    /** 观察 VIP 状态与全局播放事件 */
    private fun observeLiveData() {
        // Bound to viewLifecycleOwner, so observation stops when the view is destroyed; the
        // remove-ads button follows the VIP state both ways.
        VipInfoManager.instance.state().liveData().observe(viewLifecycleOwner) { vip ->
            if (vip) {
                binding.removeAllAdsButton.visibility = View.GONE
            } else {
                binding.removeAllAdsButton.visibility = View.VISIBLE
            }
        }
        // Handles three process-wide actions; any other action is ignored.
        EventIntentLiveData.getLiveEvent().observe(viewLifecycleOwner) { event ->
            when (event.action) {
                "event_network_reconnect" -> {
                    binding.networkTipView.hide()
                    startPlay()
                }

                "pause_play" -> {
                    // Both pause_play and continue_play clear userPaused before acting.
                    userPaused = false
                    pausePlay()
                }

                "continue_play" -> {
                    userPaused = false
                    startPlay()
                }

            }
        }
    }



    fun addLoadingView() {
        // Added at child index 1 of the root, which is cast to ConstraintLayout.LayoutParams
        // below, so the root must be a ConstraintLayout.
        val spLoading = PSPlayLoadingView(binding.root.context)
        spLoading.id = View.generateViewId()
        binding.root.addView(spLoading, 1)

        val sizeDp = 36
        val density = Resources.getSystem().displayMetrics.density
        // Converts 36dp with the system display density, rounding to nearest; at density 2.75 this
        // gives 36 × 2.75 + 0.5 = 99.5, truncated to 99 px.
        val px = (sizeDp * density + 0.5f).toInt()
        (spLoading.layoutParams as ConstraintLayout.LayoutParams).apply {
            width = px
            height = px
            // All four parent constraints centre the spinner in the root.
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }.also { spLoading.layoutParams = it }

        loadingView = spLoading
    }

    /**
     * INVISIBLE rather than GONE keeps the layout stable when the controls return.
     */
    fun updateControlsVisibility() {
        val isJowo = this is JowoPlayerFragment
        arrayListOf(
            binding.tvTitleBarDrama,
            binding.tvTitleEpisode,
            binding.playButton,
            binding.seekBar,
            binding.tvResolution,
            binding.tvSpeed,
            binding.actionLayout
        ).forEach { view ->
            view.visibility = if (controlsVisible) View.VISIBLE else View.INVISIBLE
            // For JowoPlayerFragment the resolution label stays INVISIBLE even while the other
            // controls are shown.
            if (view == binding.tvResolution && isJowo) {
                view.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * 子 Fragment 中的弹窗出现时暂停播放，关闭后恢复播放（LoadingDialog 除外）
     */
    private fun registerDialogCallbacks() {
        val manager = childFragmentManager
        // Callbacks are non-recursive, so only dialogs added directly to this childFragmentManager
        // pause or resume playback.
        manager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
                if (f is DialogFragment) {
                    dialogShowing = true
                    dialogVisible = true
                    pausePlay()
                }
            }

            override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
                super.onFragmentDetached(fm, f)
                // dialogShowing is cleared for every detached dialog, LoadingDialog included, but
                // playback restarts only for the others.
                if (f is DialogFragment) dialogShowing = false
                if (f is DialogFragment && f !is LoadingDialog) {
                    startPlay()
                }
            }
        }, false)
    }

    /** 非 VIP 且距上次弹出已播放超过 4 集时弹出惊喜 VIP 弹窗，否则尝试提示通知权限 */
    private fun showSurpriseVip() {
        val activity = activity
        val isVip = VipInfoManager.instance.state().isVip()
        // Needs more than 4 counted episodes since the last surprise dialog: with a baseline of 0
        // it first fires at playCount 5, and after that the next one needs playCount 10.
        if (!isVip && playCount - surpriseBaseline > 4) {
            val state = ShortPlayerActivity.surpriseState
            // Allowed only while surpriseCount() is below 1 and the host is a ShortPlayerActivity
            // whose canShowSurprise() agrees.
            if (state.surpriseCount() < 1 && activity is ShortPlayerActivity) {
                if (activity.canShowSurprise()) {
                    val dialog = SurpriseVipDialog()
                    DialogUtils.show(dialog, childFragmentManager)
                    surpriseBaseline = playCount
                    state.setSurpriseCount(state.surpriseCount() + 1)
                    // Returning here keeps the notification tip from stacking on top of the
                    // surprise dialog.
                    return
                }
            }
        }
        // Reached whenever the surprise dialog was not shown, so the notification tip is the
        // fallback.
        if (showNotificationTipIfNeeded()) {
            pausePlay()
        }
    }

    /** Whether the page is the one on screen (in a feed, the current page). */
    fun isVisibleToUser(): Boolean = isResumed && isVisible

    fun hideTitleInternal() {
        binding.llFullName.visibility = View.GONE
    }

    /** An episode that ends off screen does not go on playing. */
    fun shouldPauseAfterPlayed(): Boolean = !isVisibleToUser()

    /** Where the page was opened from (PlayerConfig.entrance), for the play stats. */
    fun playSource(): String = entrance

    fun setEntrance(entrance: String) {
        this.entrance = entrance
    }

    fun setHot(hot: Boolean) {
        isHot = hot
    }

    fun isAdDisabled(): Boolean = !YoadAdSdk.isAdEnabled()

    /** The pause ad's tip belongs to the controls, so it shows only while they do. */
    fun canShowAdTip(): Boolean = controlsVisible

    fun showRecommend() {
        // Skipped once the fragment is no longer attached; runCatching swallows any exception
        // thrown while building or showing the dialog.
        if (isAdded && !isDetached) {
            runCatching {
                pausePlay()
                val dialog = RecommendShortDialog.newInstance(true)
                dialog.setNotContinuedListener {
                    val activity = activity
                    // A finishing activity is left alone so exitPlayer or finish is not called
                    // twice.
                    if (activity != null && activity.isFinishing) {
                        return@setNotContinuedListener
                    }
                    if (activity is ShortPlayerActivity) {
                        activity.exitPlayer()
                    } else {
                        activity?.finish()
                    }
                }
                dialog.setDismissListener { userPaused = false }
                DialogUtils.show(dialog, childFragmentManager)
            }
        }
    }

    /**
     * Companion values outlive any single fragment and are shared by every player fragment in the
     * process.
     */
    companion object {
        /** 通知权限提示在本进程内只弹一次 */
        private var notificationPrompted = false

        /** 上次弹出惊喜 VIP 弹窗时的播放集数 */
        private var surpriseBaseline = 0

        /**
         * Insertion-ordered and unsynchronized; progressCache() hands out the live map itself, so
         * callers change the shared contents directly.
         */
        private val progressCache = LinkedHashMap<Long, Pair<Int, Int>>()

        /**
         * Lets callers move the baseline that showSurpriseVip measures playCount against.
         */
        fun updateSurpriseBaseline(baseline: Int) {
            surpriseBaseline = baseline
        }

        fun progressCache(): MutableMap<Long, Pair<Int, Int>> = progressCache
    }

    /**
     * Equal keys count as one episode in playedEpisodes, so the key decides what is counted once.
     */
    abstract fun episodeKey(index: Int): String

    fun onEpisodeSwitch(index: Int) {
        // VIP users and disabled ads return before counting, so playCount and checkSurprise do not
        // advance for them either.
        if (VipInfoManager.instance.state().isVip()) return
        if (!YoadAdSdk.isAdEnabled()) return
        val activity = activity ?: return

        val key = episodeKey(index)
        // 每集只计数一次，按配置的间隔决定是否展示切集广告
        if (playedEpisodes[key] != true && !adPending) {
            adCounter += 1
            playCount += 1
            playedEpisodes[key] = true
            // With adInterval 3, switching through episodes A, B and C makes adCounter 3 and sets
            // adPending; revisiting A later adds nothing.
            adPending = adCounter % ConfigManager.adInterval == 0
        }
        if (adPending) {

            val adSceneManager = AdSceneManager.instance
            // The ad is shown only when the handler has one loaded and ready and
            // iges_2.sonoluminescence.sonoluminescence() returns false; otherwise it preloads for
            // the next switch and adPending stays true.
            if (adSceneManager.handler().hasAd() && adSceneManager.handler().isReady() && !iges_2.sonoluminescence.sonoluminescence()) {
                // Paused before showing; onAdShown clears adPending without restarting, and
                // playback resumes only on close or on a failure to show.
                pausePlay()
                adSceneManager.handler().showAd(activity,
                    "ad_scenes_switch_episode",
                    object : AdCallback<AdContent> {

                        override fun onAdLoaded() {

                        }

                        override fun onAdShown(adObject: LoadedAdObject<AdContent>) {
                            adPending = false
                        }

                        override fun onAdFailedToShow() {
                            adPending = false
                            startPlay()
                        }

                        override fun onAdClosed() {
                            adPending = false
                            startPlay()
                        }

                        override fun onPaidEvent(adValue: AdValue) {

                        }


                    })
            } else {
                adSceneManager.handler().preload("ad_scenes_switch_episode", null)
                checkSurprise()
            }
        } else {
            checkSurprise()
        }
    }

    /**
     * No upsell is tried before two episodes have been counted.
     */
    fun checkSurprise() {
        if (playCount >= 2) {
            showSurpriseVip()
        }
    }


    fun isControlsVisible(): Boolean = controlsVisible

    fun isNightMode(): Boolean = nightMode

    /** 将秒数格式化为 mm:ss */
    fun formatTime(time: Int): String {
        timeBuilder.setLength(0)
        val minutes = time / 60
        val seconds = time % 60
        timeBuilder.append(if (minutes < 10) "0" else "").append(minutes).append(":").append(if (seconds < 10) "0" else "").append(seconds)
        return timeBuilder.toString()
    }
}
