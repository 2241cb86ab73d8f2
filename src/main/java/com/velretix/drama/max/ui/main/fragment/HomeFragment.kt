/*
 * Builds the home screen: a banner carousel, hot dramas in groups of three, a recently-watched
 * row, new releases, category rows, a tag strip and a paged two-column "might like" grid with
 * full-width ad slots. Section data arrives from HomeViewModel flows, which are collected while
 * the view is STARTED, and from ConfigManager LiveData. loadSections, run on resume and on network
 * reconnect, decides which of those requests to send again. Native ads are loaded into three views
 * at most once per fragment instance, and only for non-VIP users with ads enabled. A
 * continue-watching popup is posted three seconds after the first recent-watch content arrives;
 * onPause and onDestroy cancel it.
 */
package com.velretix.drama.max.ui.main.fragment

import adapter.BannerAdapter
import adapter.CategoryAdapter
import adapter.HotDramaAdapter
import adapter.MightLikeAdapter
import adapter.NewReleaseAdapter
import android.content.res.Resources
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.MainActivity
import com.velretix.drama.max.ad.handler.AdHandler
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.base.BaseFragment
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.PreloadHelper
import com.velretix.drama.max.data.model.DramaPlatform
import com.velretix.drama.max.data.model.DramaPlayInfo
import com.velretix.drama.max.data.model.ExploreBean
import com.velretix.drama.max.data.model.HomeBannerDramaInfo
import com.velretix.drama.max.data.model.HomeCategoryDramaInfo
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.data.model.RecentWatchItem
import com.velretix.drama.max.data.model.TextSwitchBean
import com.velretix.drama.max.event.EventIntentLiveData
import com.velretix.drama.max.helper.ColorDetectHelper
import com.velretix.drama.max.ui.SearchActivity
import com.velretix.drama.max.ui.ShortPlayerActivity
import com.velretix.drama.max.ui.main.HomeViewModel
import com.velretix.drama.max.ui.main.FeedState
import com.velretix.drama.max.ui.main.PagedData
import com.velretix.drama.max.util.FeatureFlags
import com.velretix.drama.max.vip.VipInfoManager
import com.velretix.drama.max.widget.EdgeSpaceDecoration
import com.velretix.drama.max.widget.SpaceItemDecoration
import com.velretix.drama.max.widget.ToastHelper
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.material.appbar.AppBarLayout
import com.yoadx.ad.lib.core.YoadAdSdk
import databinding.FragmentHomeBinding
import extensions.NavBarHelper
import solvivan.onSingleClick
import solvivan.setShown
import java.util.UUID
import kotlin.math.abs
import kotlinx.coroutines.launch
import nativetemplates.NativeTemplateStyle
import resigned.RecentWatchAdapter
import resigned.TagAdapter
import transformer.ScaleInTransformer

/**
 * Each section has its own FeedState handler. Most handlers act only on Content, so Loading, Empty
 * and Error leave what is already shown in place. The "might like" grid is the exception and
 * reacts to every state.
 */
class HomeFragment : BaseFragment<FragmentHomeBinding>() {

    companion object {
        /**
         * A getter, so every read returns a new HomeFragment instance.
         */
        val createFragment: HomeFragment
            get() = HomeFragment()

        //我看过的id组合
        val recentIds = hashSetOf<Long>()

        /**
         * Shared across instances. handleHotState replaces it with the full hot list, including
         * the items beyond the nine that are displayed.
         */
        val dramaPlayInfos: MutableList<DramaPlayInfo> = ArrayList()

        /**
         * Shared across instances. handleNewReleaseState replaces it with every new-release drama,
         * each wrapped with the tag "new".
         */
        val exploreItems: MutableList<ExploreBean> = ArrayList()
    }

    /**
     * These three flags are set before the ad request is made, so each slot is requested at most
     * once per fragment instance, even if that load fails.
     */
    private var hasShownNewReleaseAd = false
    private var hasShownHomeAd = false
    /**
     * Makes sure the popup is auto-scheduled only for the first recent-watch Content this instance
     * receives.
     */
    private var hasAutoShown = false
    private var categoryAdLoaded = false

    /**
     * Set by scheduleRecentWatchPopup and cleared once a popup is added. If onPause cancels the
     * post, onResume finds the item still here and schedules it again.
     */
    private var pendingRecentWatch: RecentWatchItem? = null
    /**
     * Scoped to the activity, so other fragments of the same activity share this HomeViewModel and
     * its flows.
     */
    private val viewModel by activityViewModels<HomeViewModel>()

    private val bannerAdapter by lazy {
        BannerAdapter()
    }

    private val hotAdapter by lazy {
        HotDramaAdapter(this)
    }

    private val recentWatchAdapter by lazy {
        RecentWatchAdapter()
    }

    private val newReleaseAdapter by lazy {
        NewReleaseAdapter()
    }

    private val categoryAdapter by lazy {
        CategoryAdapter()
    }

    //猜你喜欢
    private val mightLikeAdapter by lazy {
        MightLikeAdapter(activity, this, "might_like")
    }

    private val tagAdapter by lazy {
        TagAdapter()
    }

    /**
     * Together with selectedCategoryId, this is the current filter for refreshAll, refreshCategory
     * and paging. A tag click replaces both values.
     */
    private var selectedTagId = ""

    private var selectedCategoryId = "0"

    //滑动距离超过这个值，展示回到顶部按钮 MainActivity
    private val scrollThreshold = ScreenUtils.getScreenHeight()

    /**
     * Reads pendingRecentWatch when it runs, not when it was posted, so it shows whatever item is
     * pending at that moment.
     */
    private val recentWatchPopupRunnable = Runnable {
        fillRecentWatchInfo(pendingRecentWatch)
    }

    /**
     * Callback for the home-page ad. Any earlier ad held by the view is destroyed before the new
     * one is set. bindNewReleaseAd and bindCategoryAd follow the same steps for their own views.
     */
    private fun bindPageAd(nativeAd: NativeAd) {
        binding.nativeView.visibility = VISIBLE
        binding.nativeView.initView()
        val nativeAdStyles = NativeTemplateStyle.Builder().build()
        binding.nativeView.setStyles(nativeAdStyles)
        binding.nativeView.destroyNativeAdIfNeed()
        binding.nativeView.setNativeAd(nativeAd)
    }

    /**
     * Ends both the loading indicator and the pull-to-refresh. When more pages exist, it clears
     * any earlier no-more-data state so load-more works again. Otherwise load-more stays marked as
     * finished until a later call passes true.
     */
    private fun finishLoading(hasMore: Boolean) {
        binding.loadingView.visibility = GONE

        binding.refreshLayout.finishRefresh()
        if (hasMore) {
            binding.refreshLayout.setNoMoreData(false)
            binding.refreshLayout.setEnableLoadMore(true)
            binding.refreshLayout.finishLoadMore()
        } else {
            binding.refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    /**
     * Runs on every resume. If the section is not visible or has no items yet, it returns without
     * setting the flag, so a later resume can retry once data has arrived. For VIP users, or when
     * ads are disabled, it hides the ad view instead of loading.
     */
    private fun loadNewReleaseAd() {
        if (hasShownNewReleaseAd) return
        if (binding.llNewRelease.visibility != VISIBLE) return
        if (newReleaseAdapter.itemCount <= 0) return
        if (!VipInfoManager.instance.state().isVip() && YoadAdSdk.isAdEnabled()) {
            hasShownNewReleaseAd = true
            activity?.let { AdHandler.nativeImpl().loadAd(it, "ad_scenes_home_new_release", this, binding.newNativeView) { bindNewReleaseAd(it) } }
        } else {
            binding.newNativeView.visibility = GONE
        }
    }

    private fun releaseOnPause() {}

    /**
     * Called from onResume. Each loader checks its own once-flag, so repeated resumes do not
     * request the same slot again.
     */
    private fun loadNativeAds() {
        if (!VipInfoManager.instance.state().isVip()) {
            if (YoadAdSdk.isAdEnabled()) {
                loadHomeAd()
                loadNewReleaseAd()
                loadCategoryAd()
            }
        }
    }

    /**
     * Unlike the other two slots, this one has no section precondition. It is requested on the
     * first resume of a non-VIP user with ads enabled.
     */
    private fun loadHomeAd() {
        if (hasShownHomeAd) return
        hasShownHomeAd = true
        activity?.let { AdHandler.nativeImpl().loadAd(it, "ad_scenes_home_page", this, binding.nativeView) { bindPageAd(it) } }
    }

    /**
     * Waits until categoryAdapter has rows. An empty category list on resume leaves the flag
     * unset, so a later resume can load the ad.
     */
    private fun loadCategoryAd() {
        if (categoryAdLoaded) return
        if (categoryAdapter.itemCount <= 0) return
        if (!VipInfoManager.instance.state().isVip() && YoadAdSdk.isAdEnabled()) {
            categoryAdLoaded = true
            activity?.let { AdHandler.nativeImpl().loadAd(it, "ad_scenes_home_category", this, binding.categoryNativeView) { bindCategoryAd(it) } }
        } else {
            binding.categoryNativeView.visibility = GONE
        }
    }

    private fun bindNewReleaseAd(nativeAd: NativeAd) {
        binding.newNativeView.visibility = VISIBLE
        binding.newNativeView.initView()
        val nativeAdStyles = NativeTemplateStyle.Builder().build()
        binding.newNativeView.setStyles(nativeAdStyles)
        binding.newNativeView.destroyNativeAdIfNeed()
        binding.newNativeView.setNativeAd(nativeAd)
    }

    private fun bindCategoryAd(nativeAd: NativeAd) {
        binding.categoryNativeView.visibility = VISIBLE
        binding.categoryNativeView.initView()
        val nativeAdStyles = NativeTemplateStyle.Builder().build()
        binding.categoryNativeView.setStyles(nativeAdStyles)
        binding.categoryNativeView.destroyNativeAdIfNeed()
        binding.categoryNativeView.setNativeAd(nativeAd)
    }

    /**
     * Handles the refresh button in the empty view. With a connection it shows the loading state
     * and starts the refresh layout's refresh, which reaches onRefresh through the listener set in
     * initView. Without one it only shows a toast.
     */
    private fun onRefreshClick(view: View) {
        if (NetworkUtils.isConnected()) {
            showStatus(3)
            binding.refreshLayout.autoRefresh()
        } else {
            ToastHelper.show(getString(R.string.no_network), false)
        }
    }

    /**
     * Passes true to requestPreload and forwards its result, which can force the banner, hot and
     * new-release requests. The grid is retried with a visible loader only while it is empty.
     */
    private fun onNetworkReconnect() {
        loadSections(PreloadHelper.requestPreload(true))
        if (mightLikeAdapter.itemCount <= 0) {
            showStatus(3)
            viewModel.retry()
        }
    }

    /**
     * Same flow as onNetworkReconnect, but without forcing the preload and without showing the
     * loader before the retry.
     */
    private fun refreshOnResume() {
        ConfigManager.onHotStart()
        loadSections(PreloadHelper.requestPreload())
        if (mightLikeAdapter.itemCount <= 0) {
            viewModel.retry()
        }
    }

    // 1: no network, 2: no data, 3: loading, anything else: hide the status views
    private fun showStatus(state: Int) {
        // The loading view is hidden first, so only state 3 leaves it visible. State 3 does not
        // touch emptyView. Callers pass 0 to hide the empty view.
        binding.loadingView.visibility = GONE
        when (state) {
            1 -> {
                binding.emptyView.visibility = VISIBLE
                binding.ivEmptyIcon.setImageResource(R.mipmap.drama_img_network)
                binding.tvEmptyTitle.text = getString(R.string.no_network)
                binding.tvEmptyTip.text = getString(R.string.no_network_tip)
            }

            2 -> {
                binding.emptyView.visibility = VISIBLE
                binding.ivEmptyIcon.setImageResource(R.mipmap.drama_img_nohistory)
                binding.tvEmptyTitle.text = getString(R.string.no_data)
                binding.tvEmptyTip.text = ""
            }

            3 -> {
                binding.loadingView.visibility = VISIBLE
            }

            else -> {
                binding.emptyView.visibility = GONE
            }
        }
    }

    /**
     * When didRequestPreload is true, the banner, hot and new-release requests are sent even if
     * those sections already have content. Otherwise each one is requested only while it is empty.
     * Tags and categories are requested only when both the adapter and the ConfigManager list are
     * empty. Their LiveData observers in initData then fill the adapters.
     */
    private fun loadSections(didRequestPreload: Boolean) {
        //Banner
        val homeBannerList = ConfigManager.bannerList.value
        // A banner request is sent when the pager is empty, when the config banner list is null or
        // empty, or when a preload was requested.
        if (binding.bannerViewpager.data.isEmpty() || homeBannerList.isNullOrEmpty() || didRequestPreload) {
            viewModel.requestBanner(false)
        }

        //热门短剧
        if (hotAdapter.itemCount <= 0 || didRequestPreload) {
            viewModel.requestHotDrama()
        }

        //最新上架
        if (newReleaseAdapter.itemCount <= 0 || didRequestPreload) {
            viewModel.requestNewDramas()
        }

        //剧集类型标签
        if (tagAdapter.itemCount <= 1) {
            val tags = ConfigManager.dramaTagList.value
            if (tags.isNullOrEmpty()) {
                ConfigManager.requestDramaTagList()
            }
        }

        //分类推荐
        if (categoryAdapter.itemCount <= 0) {
            val categories = ConfigManager.categoryDramaList.value
            if (categories.isNullOrEmpty()) {
                ConfigManager.requestBusinessInfo()
            }
        }
    }

    /**
     * First step of the popup. It checks that the fragment is still attached and the popup is
     * allowed, fills in display fields, then asks for the cover's dominant colour.
     * showRecentWatchPopup is called from that colour callback, which is why it repeats the
     * attachment check.
     */
    private fun fillRecentWatchInfo(recentWatchBean: RecentWatchItem?) {
        if (recentWatchBean == null) return
        if (FeatureFlags.isRecentPopupDisabled()) return
        if (!isAdded || isDetached || activity?.isFinishing == true) return
        if (MainActivity.recentWatchStyle() != 1) return
        // Cover, description and name are copied from the matching entry in popularDramaList when one
        // exists. A failed lookup leaves the item unchanged.
        runCatching {
            val list = ConfigManager.popularDramaList
                .value
            val shortPlay = list?.find { it.id == recentWatchBean.shortPlayId }
            if (shortPlay != null) {
                // Changes the RecentWatchItem in place, so the same object held by
                // recentWatchAdapter's list also gets the new values.
                recentWatchBean.shortPlayCover = shortPlay.coverImage
                recentWatchBean.shortPlayDesc = shortPlay.desc
                recentWatchBean.shortPlayName = shortPlay.title
            }
        }
        // The detected colour becomes the popup's card background and decides its text colour.
        ColorDetectHelper.detectDominantColor(recentWatchBean.shortPlayCover) {
            showRecentWatchPopup(recentWatchBean, it)
        }
    }

    /**
     * A non-null item cancels any earlier post before posting again, so at most one popup runnable
     * waits, each time with a full 3000 ms delay. A null item only clears pendingRecentWatch; a
     * runnable already posted then runs, finds null and returns.
     */
    private fun scheduleRecentWatchPopup(data: RecentWatchItem?) {
        if (FeatureFlags.isRecentPopupDisabled()) return
        pendingRecentWatch = data
        data?.let {
            handler.removeCallbacks(recentWatchPopupRunnable)
            handler.postDelayed(recentWatchPopupRunnable, 3000)
        }
    }

    /**
     * Inflates the popup without attaching it, then adds it to the fragment's root at the bottom.
     * Its bottom margin follows the navigation-bar inset LiveData for the fragment's lifecycle.
     * Any exception inside the block is swallowed, so no popup appears. It needs a pangle or jowo
     * object, because the click hands them to the player.
     */
    private fun showRecentWatchPopup(recentWatchBean: RecentWatchItem, color: Int) {
        if (!isAdded || isDetached || activity?.isFinishing == true) return
        val pangleDrama = recentWatchBean.pangleObj
        val jowoDrama = recentWatchBean.jowoObj

        if (pangleDrama == null && jowoDrama == null) return
        if (MainActivity.recentWatchStyle() != 1) return
        runCatching {

            val root = LayoutInflater.from(binding.root.context).inflate(R.layout.recent_watch_popup, binding.root, false)
            val cardViewBg = root.findViewById<View>(R.id.card_view_bg)
            val ivCover = root.findViewById<AppCompatImageView>(R.id.iv_cover)
            val tvTitle = root.findViewById<TextView>(R.id.tv_title)
            val tvEpisode = root.findViewById<TextView>(R.id.tv_episode)

            Glide.with(DramaMaxApplication.getAppContext())
                .load(recentWatchBean.shortPlayCover)
                .into(ivCover)

            tvTitle.text = recentWatchBean.shortPlayName
            // The episode number is formatted into a string resource, for example
            // "recent_episode_index" with "3".
            tvEpisode.text = getString(R.string.recent_episode_index, recentWatchBean.episodeIndex.toString())

            root.onSingleClick {
                runCatching {
                    // Unlike a row click, the popup resumes at the saved episode and playback
                    // second.
                    val playerConfig = PlayerConfig(
                        recentWatchBean.episodeIndex,
                        recentWatchBean.playTimesInSecond,
                        entrance = "continue_watch"
                    )
                    activity?.let { ShortPlayerActivity.start(it, playerConfig, recentWatchBean.pangleObj, recentWatchBean.jowoObj) }
                }
            }
            binding.root.addView(root)
            // Assumes the root lays children out with FrameLayout.LayoutParams. A failed cast is
            // caught by the surrounding runCatching.
            val recentWatchPopLayoutParams = root.layoutParams as FrameLayout.LayoutParams
            recentWatchPopLayoutParams.gravity = Gravity.BOTTOM
            root.layoutParams = recentWatchPopLayoutParams
            //初始化位置
            NavBarHelper.bottomInsets().observe(this, Observer { insets ->
                recentWatchPopLayoutParams.bottomMargin = insets.height
                // Assigning the params again is what applies the new bottomMargin and triggers a
                // relayout.
                root.layoutParams = recentWatchPopLayoutParams
            })
            cardViewBg.setBackgroundColor(color)
            // Chooses black or white text to contrast with the detected background colour.
            if (ColorDetectHelper.isLightColor(color)) {
                tvTitle.setTextColor(Color.BLACK)
                tvEpisode.setTextColor(Color.BLACK)
            } else {
                tvTitle.setTextColor(Color.WHITE)
                tvEpisode.setTextColor(Color.WHITE)
            }
            // Cleared only after the popup is added, so onResume does not show the same item
            // twice.
            pendingRecentWatch = null
            root.viewTreeObserver.addOnGlobalLayoutListener(RecentWatchPopupLayoutListener(root, this))
        }
    }

    /**
     * Receives the app bar's absolute vertical offset. The threshold is the screen height: with a
     * 2400 px screen, an offset of 2500 shows the button and a later offset of 100 hides it.
     * MainActivity.topButtonShown is checked first, so showTopButton or hideTopButton runs only
     * when the threshold is crossed, not on every scroll event.
     */
    private fun onAppBarOffsetChanged(offset: Int) {
        if (offset >= scrollThreshold) {
            if (!MainActivity.topButtonShown) {
                MainActivity.topButtonShown = true
                val mainActivity = activity
                if (mainActivity is MainActivity) {
                    mainActivity.showTopButton()
                }
            }
        } else {
            if (MainActivity.topButtonShown) {
                MainActivity.topButtonShown = false
                val mainActivity = activity
                if (mainActivity is MainActivity) {
                    mainActivity.hideTopButton()
                }
            }
        }
    }

    /**
     * Drives the paged grid. A refresh, or any first page, replaces the list and scrolls to the
     * top. A non-refresh page other than 1 is appended with ad slots. An empty non-refresh page
     * means no more data. Empty clears the grid. Error keeps existing items and shows the
     * no-network view only when the grid is empty.
     */
    private fun handleMightLikeState(state: FeedState<PagedData<DramaPlayInfo>>) {
        if (state == FeedState.Idle) return
        when (state) {
            is FeedState.Loading -> {
                // True when data is null or isRefresh is true. The centre loader is shown only if
                // the pull-to-refresh header is not already visible.
                if (state.data?.isRefresh != false) {
                    if (!binding.refreshLayout.isRefreshing)
                        binding.loadingView.visibility = VISIBLE
                    else
                        binding.loadingView.visibility = GONE
                }
                binding.emptyView.visibility = GONE
            }

            is FeedState.Content -> {
                //没有更多数据了
                if (!state.data.isRefresh && state.data.items.isEmpty()) {
                    finishLoading(false)
                    return
                }
                // A non-refresh page 1 falls through to the replace branch.
                if (!state.data.isRefresh && state.data.page != 1) {
                    mightLikeAdapter.addData(appendWithAdSlots(mightLikeAdapter.items(), state.data.items))
                } else {
                    mightLikeAdapter.setList(insertAdSlots(state.data.items))
                    binding.recyclerView.scrollToPosition(0)
                }

                finishLoading(state.data.hasMore)
                showStatus(0)
            }

            is FeedState.Empty -> {
                mightLikeAdapter.setList(listOf())
                finishLoading(false)
                showStatus(2)
            }

            is FeedState.Error -> {
                finishLoading(false)
                if (mightLikeAdapter.itemCount <= 0) {
                    showStatus(1)
                }
            }

            FeedState.Idle -> Unit
        }
    }

    // Ad slots are random UUID strings; one is placed after every 6 dramas, continuing the spacing of the current list.
    private fun appendWithAdSlots(oriList: List<Any>, newList: List<DramaPlayInfo>): MutableList<Any> {
        val resultList = mutableListOf<Any>()
        runCatching {
            val lastAdIndex = oriList.indexOfLast {
                it is String
            } + 1
            val nextAdIndex = 6 - (oriList.size - lastAdIndex)
            val endIndex = Math.min(nextAdIndex, newList.size)
            for (index in 0 until endIndex) {
                resultList.add(newList[index])
            }
            resultList.add(UUID.randomUUID().toString())

            for (index in nextAdIndex until newList.size) {
                // Inserts another ad before every sixth item counted from nextAdIndex, so the
                // spacing of six continues across pages.
                if (index > nextAdIndex && (index - nextAdIndex) % 6 == 0) {
                    resultList.add(UUID.randomUUID().toString())
                }
                resultList.add(newList.get(index))
            }
        }.onFailure {
            resultList.clear()
            resultList.addAll(oriList)
            resultList.addAll(newList)
        }
        return resultList
    }

    /**
     * Used for first pages. An ad string is placed before indices 6, 12 and so on, with no
     * trailing ad. For example, 14 items become 6 dramas, ad, 6 dramas, ad, 2 dramas.
     */
    private fun insertAdSlots(newList: List<DramaPlayInfo>): List<Any> {
        val resultList = mutableListOf<Any>()
        for (index in 0 until newList.size) {
            if (index > 0 && (index) % 6 == 0) {
                resultList.add(UUID.randomUUID().toString())
            }
            resultList.add(newList.get(index))
        }
        return resultList
    }

    /**
     * Only Content is handled. The full list goes to dramaPlayInfos and to the search text
     * switcher. The adapter gets at most the first 9 items in groups of three; for example, 7
     * items become groups of 3, 3 and 1, and an empty list gives no groups because the range 0..-1
     * is empty.
     */
    private fun handleHotState(state: FeedState<List<DramaPlayInfo>>) {
        if (state is FeedState.Content) {
            dramaPlayInfos.clear()
            dramaPlayInfos.addAll(state.data)
            val data = state.data.subList(0, Math.min(9, state.data.size))
            val adapterList = mutableListOf<List<DramaPlayInfo>>()
            for (index in 0..data.size - 1 step 3) {
                val subList = mutableListOf<DramaPlayInfo>()
                subList.addAll(data.subList(index, Math.min(data.size, index + 3)))
                adapterList.add(subList)
            }
            hotAdapter.setGroups(adapterList)
            val textSwitchBeans = mutableListOf<TextSwitchBean>()
            // IDs that do not parse as Long are given 0L in the switcher entries.
            state.data.forEach { textSwitchBeans.add(TextSwitchBean(it.id.toLongOrNull() ?: 0L, it.name)) }
            binding.textSwitchView.start(textSwitchBeans)
            showStatus(0)
        }
    }

    /**
     * Non-empty Content replaces recentIds and shows the row; an empty list or any other state
     * leaves the row as it was. recentIds is replaced before refreshWatchedMarks runs, so anything
     * reading the set during that call already sees the new IDs.
     */
    private fun handleRecentWatchState(state: FeedState<List<RecentWatchItem>>) {
        if (state is FeedState.Content && state.data.isNotEmpty()) {
            //我看过（横向滑动）
            recentIds.clear()
            recentIds.addAll(state.data.map { it.shortPlayId })
            binding.llRecentWatch.visibility = VISIBLE
            recentWatchAdapter.submitList(state.data.toMutableList())
            mightLikeAdapter.refreshWatchedMarks()
            // Only the first item of the first non-empty Content is scheduled as a popup. Later
            // recent-watch updates do not trigger one.
            if (!hasAutoShown) {
                hasAutoShown = true
                val recentWatchBean = state.data.firstOrNull()
                recentWatchBean?.let {
                    scheduleRecentWatchPopup(it)
                }
            }
        }
    }

    /**
     * After new banner data arrives, it jumps back to page 0 without animation.
     */
    private fun handleBannerState(state: FeedState<List<HomeBannerDramaInfo>>) {
        if (state is FeedState.Content) {
            binding.bannerViewpager.refreshData(state.data)
            binding.bannerViewpager.setCurrentItem(0, false)
        }
    }

    //最新上架处理
    private fun handleNewReleaseState(state: FeedState<List<DramaPlayInfo>>) {
        //最新上架
        if (state is FeedState.Content) {
            if (state.data.isNotEmpty()) {
                exploreItems.clear()
                exploreItems.addAll(state.data.map { ExploreBean(title = it.name, tag = "new", dramaPlayInfo = it) })
                binding.llNewRelease.visibility = VISIBLE
                runCatching {
                    newReleaseAdapter.setList(state.data.subList(0, Math.min(9, state.data.size)).shuffled())
                }
            }
            binding.llNewRelease.visibility = if (newReleaseAdapter.itemCount > 0) VISIBLE else GONE
        } else if (state is FeedState.Empty || state is FeedState.Error) {
            binding.llNewRelease.visibility = if (newReleaseAdapter.itemCount > 0) VISIBLE else GONE
        }
    }

    /**
     * An empty input returns early and keeps the current rows. When pangleSupported is not true
     * (false or null), PANGLE dramas are removed and any category left empty is dropped. Each
     * row's dramas are shuffled, so the order changes on every update.
     */
    private fun fillCategory(categories: List<HomeCategoryDramaInfo>) {
        if (categories.isEmpty()) return
        binding.categoryListView.visibility = VISIBLE
        val list = mutableListOf<HomeCategoryDramaInfo>()
        if (ConfigManager.pangleSupported.value == true) {
            categories.forEach {
                list.add(HomeCategoryDramaInfo(it.icon, it.category, it.dramaList.shuffled()))
            }
        } else {
            categories.forEach {
                val data = it.dramaList.filter { item -> item.platform != DramaPlatform.PANGLE }
                if (data.isNotEmpty()) {
                    list.add(HomeCategoryDramaInfo(it.icon, it.category, data.shuffled()))
                }
            }
        }
        categoryAdapter.setList(list)
    }

    /**
     * Only a change to VIP is acted on: all three ad views are hidden and every grid row,
     * including ad slots, is rebound. Turning non-VIP again does nothing here; ads reappear only
     * through loadNativeAds while the once-flags are still unset.
     */
    private fun onVipChanged(isVip: Boolean) {
        if (isVip) {
            binding.nativeView.visibility = GONE
            binding.categoryNativeView.visibility = GONE
            binding.newNativeView.visibility = GONE
            mightLikeAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Popular and jowo lists are requested again only when their value is an empty list; a null
     * value sends no request. The grid is then refreshed with the current tag and category filter.
     */
    private fun onRefresh() {
        val shortPlays = ConfigManager.popularDramaList
            .value
        if (shortPlays?.isEmpty() == true) {
            ConfigManager.requestPopularDrama(1, 100)
        }
        val allDramas = ConfigManager.jowoRecommendList
            .value
        if (allDramas?.isEmpty() == true) {
            ConfigManager.requestJowoHotList()
        }
        viewModel.refreshCategory(selectedTagId, selectedCategoryId)
    }

    private fun onLoadMore() {
        // false asks for the next page of the current filter, not a refresh.
        viewModel.requestShortPlayByCategory(false, selectedTagId, selectedCategoryId)
    }

    /**
     * The banner is requested once here and again on every bannerList change. The tag strip is
     * built from ConfigManager only while it is empty, so later tag-list updates do not rebuild
     * it. The observers use the fragment as lifecycle owner, not viewLifecycleOwner.
     */
    override fun initData() {
        viewModel.requestBanner(false)
        ConfigManager.bannerList.observe(this) {
            onBannerConfigChanged(it)
        }

        ConfigManager.categoryDramaList.observe(this) {
            fillCategory(it)
        }

        ConfigManager.dramaTagList.observe(this) {
            if (tagAdapter.itemCount <= 0) {
                tagAdapter.submitList(ConfigManager.buildTagList())
            }
        }

        initEvent()
        viewModel.requestRecentWatch()
        viewModel.refreshAll(selectedTagId, selectedCategoryId)
    }

    /**
     * The new banner list is not used; any change only triggers a fresh banner request.
     */
    private fun onBannerConfigChanged(banners: List<Any>?) {
        viewModel.requestBanner(false)
    }

    private fun onSearchBarClick(view: View) {
        // Opens search with the text switcher's current drama name as the query, or an empty
        // string when none is selected. The icon variant passes an extra true.
        SearchActivity.start(view.context, 0L, binding.textSwitchView.getSelTextSwitch()?.name ?: "")
    }

    private fun onSearchIconClick(view: View) {
        SearchActivity.start(view.context, 0L, binding.textSwitchView.getSelTextSwitch()?.name ?: "", true)
    }

    /**
     * Looks the banner up by position in the pager's data. Only HomeBannerDramaInfo entries with a
     * pangle or jowo object open the player, starting at episode 1, second 0.
     */
    private fun onBannerClick(view: View, position: Int) {
        val banner = binding.bannerViewpager.data[position]
        if (banner is HomeBannerDramaInfo) {
            val playerConfig = PlayerConfig(
                1, 0, true,
                entrance = "home_banner"
            )
            if (banner.pangleObj != null || banner.jowoObj != null) {
                activity?.let { ShortPlayerActivity.start(it, playerConfig, banner.pangleObj, banner.jowoObj) }
            }
        }
    }

    /**
     * Items without a pangle or jowo object are ignored. The player starts at episode 1, second 0,
     * unlike the popup, which resumes where the user stopped.
     */
    private fun onRecentWatchClick(item: RecentWatchItem) {
        if (item.pangleObj == null && item.jowoObj == null) return

        val playerConfig = PlayerConfig(
            1, 0,
            entrance = "recent_watch"
        )
        activity?.let { ShortPlayerActivity.start(it, playerConfig, item.pangleObj, item.jowoObj) }
    }

    /**
     * No platform-object check is made here; both objects go straight to the player.
     */
    private fun onNewReleaseClick(info: DramaPlayInfo) {
        activity?.let {
            val playerConfig = PlayerConfig(
                1, 0,
                entrance = "new_release"
            )
            ShortPlayerActivity.start(it, playerConfig, info.pangleObj, info.jowoObj)
        }
    }

    /**
     * The five flow collectors are tied to the view lifecycle: they start each time it reaches
     * STARTED, are cancelled when it drops below STARTED, and end when the view is destroyed. The
     * two EventIntentLiveData observers each react to one action only.
     */
    private fun initEvent() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.shortPlay.collect { handleMightLikeState(it) } }
                launch { viewModel.hotDrama.collect { handleHotState(it) } }
                launch { viewModel.recentWatch.collect { handleRecentWatchState(it) } }
                launch { viewModel.banner.collect { handleBannerState(it) } }
                launch { viewModel.newDrama.collect { handleNewReleaseState(it) } }
            }
        }

        EventIntentLiveData.getLiveEvent().observe(this) {
            if (it.action == "event_back_top") {
                binding.appbarLayout.setExpanded(true)
            }
        }

        // Either source list changing requests hot dramas again, but only while the hot section is
        // still empty.
        ConfigManager.popularDramaList.observe(this) {
            if (hotAdapter.itemCount <= 0) {
                viewModel.requestHotDrama()
            }
        }
        ConfigManager.jowoRecommendList.observe(this) {
            if (hotAdapter.itemCount <= 0) {
                viewModel.requestHotDrama()
            }
        }

        EventIntentLiveData.getLiveEvent().observe(this) {
            if (it.action == "event_network_reconnect") {
                onNetworkReconnect()
            }
        }

        //VIP状态检测，去广告
        VipInfoManager.instance.state()
            .liveData()
            .observe(this) {
                onVipChanged(it)
            }
    }

    override fun createBinding(): FragmentHomeBinding {
        return FragmentHomeBinding.inflate(layoutInflater)
    }

    /**
     * Example of the banner maths: at density 3, 340 dp is 1020 px, and 1020 × 266 / 350 gives an
     * item width of 775 px. On a 1080 px screen with 12 dp = 36 px, each reveal edge is (1080 −
     * 775 − 36) / 2 = 134 px.
     */
    override fun initView() {
        binding.ivLogo.setShown(true)

        binding.bannerViewpager.disallowParentInterceptDownEvent(true)
        // Banner item is 340dp scaled to 266/350; the rest of the screen width is split into the two reveal edges
        val bannerItemWidth = (340 * Resources.getSystem().displayMetrics.density + 0.5f).toInt() * 266 / 350
        val revealWidth = (ScreenUtils.getScreenWidth() - bannerItemWidth - SizeUtils.dp2px(12.0f)) / 2
        binding.bannerViewpager.setRevealWidth(revealWidth)
        binding.bannerViewpager.registerLifecycleObserver(lifecycle)
        binding.bannerViewpager.addPageTransformer(
            ScaleInTransformer(0.85f)
        )
        binding.bannerViewpager.setAdapter(bannerAdapter)
        binding.bannerViewpager.create()
        binding.bannerViewpager.setOnPageClickListener { view, position ->
            onBannerClick(
                view,
                position
            )
        }

        binding.refreshLayout.setOnRefreshListener { onRefresh() }
        binding.refreshLayout.setOnLoadMoreListener { onLoadMore() }

        // Load-more fires automatically when the list is scrolled to its end; finishLoading
        // decides whether more pages may follow.
        binding.refreshLayout.setEnableAutoLoadMore(true)

        binding.recentRecyclerView.addItemDecoration(
            SpaceItemDecoration(
                SizeUtils.dp2px(10.0f), 0
            )
        )

        recentWatchAdapter.setOnItemClickListener {
            onRecentWatchClick(it)
        }
        binding.recentRecyclerView.adapter = recentWatchAdapter

        binding.hotList.addItemDecoration(
            EdgeSpaceDecoration(
                SizeUtils.dp2px(16.0f), 0, SizeUtils.dp2px(24.0f), 0
            )
        )

        binding.hotList.adapter = hotAdapter

        binding.categoryListView.addItemDecoration(
            EdgeSpaceDecoration(
                0, SizeUtils.dp2px(24.0f), 0, 0, false
            )
        )

        binding.categoryListView.adapter = categoryAdapter

        // Two columns. The span lookup gives UUID ad-slot strings both columns and each drama one
        // column.
        binding.recyclerView.layoutManager =
            GridLayoutManager(context, 2).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return when (mightLikeAdapter.getItemOrNull(position)) {
                            is String -> {
                                //返回列数，即占用一个item占用2个span
                                2
                            }

                            else -> {
                                //返回列数，即占用一个item占用1个span
                                1
                            }
                        }
                    }
                }
            }

        binding.recyclerView.addItemDecoration(
            SpaceItemDecoration(
                SizeUtils.dp2px(5.0f), SizeUtils.dp2px(10.0f)
            )
        )
        binding.recyclerView.adapter = mightLikeAdapter

        binding.categoryRecyclerView.addItemDecoration(SpaceItemDecoration(SizeUtils.dp2px(12.0f), 0))
        binding.categoryRecyclerView.adapter = tagAdapter
        // Captured by the click lambda, so it keeps the previously clicked tag position across
        // clicks.
        var lastPosition = 0
        tagAdapter.setItemClickListener { position, tag ->
            if (position >= lastPosition) {
                binding.categoryRecyclerView.scrollToPosition(position + 1)
            } else {
                binding.categoryRecyclerView.scrollToPosition(position - 1)
            }
            lastPosition = position
            // The grid is cleared and the loader shown before the first page (true = refresh) is
            // requested with the new filter. Later refresh and load-more calls reuse the stored
            // IDs.
            mightLikeAdapter.clearData()
            binding.loadingView.visibility = VISIBLE
            selectedTagId = tag.id
            selectedCategoryId = tag.categoryId
            viewModel.requestShortPlayByCategory(true, tag.id, tag.categoryId)
        }

        binding.newReleaseRecycler.addItemDecoration(NewReleaseSpacing())
        newReleaseAdapter.setOnItemClick { onNewReleaseClick(it) }
        binding.newReleaseRecycler.adapter = newReleaseAdapter

        //重新加载
        binding.refreshButton.onSingleClick {
            onRefreshClick(it)
        }

        //搜索
        binding.textSwitchView.onSingleClick {
            onSearchBarClick(it)
        }

        binding.ivSearch.onSingleClick {
            onSearchIconClick(it)
        }

        // The back-to-top listener is registered only when the feature flag allows it.
        if (!FeatureFlags.isBackTopDisabled()) {
            binding.appbarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                onAppBarOffsetChanged(abs(verticalOffset))
            })
        }
    }

    override fun onResume() {
        // On each resume: reschedule any pending popup, reload recent watch, request ads, then
        // refresh the sections. The ad loaders check section visibility and item count, so they
        // can only find data already present at this point.
        super.onResume()
        //判断是否可以弹起ViewPop
        scheduleRecentWatchPopup(pendingRecentWatch)
        viewModel.requestRecentWatch()
        binding.appbarLayout.requestLayout()
        //显示原生广告

        loadNativeAds()

        refreshOnResume()
    }

    override fun onPause() {
        super.onPause()
        // Cancels the waiting popup but keeps pendingRecentWatch, so onResume posts it again with
        // a fresh 3 s delay.
        handler.removeCallbacks(recentWatchPopupRunnable)
        releaseOnPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also removes the post here, so the runnable cannot run after the fragment is destroyed.
        handler.removeCallbacks(recentWatchPopupRunnable)
    }

    /**
     * Bound to the main looper, so the popup runnable runs on the UI thread. It is only used
     * inside methods, so declaring it after recentWatchPopupRunnable does not matter.
     */
    private val handler = Handler(Looper.getMainLooper())
}
