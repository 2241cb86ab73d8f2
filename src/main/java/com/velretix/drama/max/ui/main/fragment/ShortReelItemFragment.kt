/*
 * Plays one ShortPlay series and draws its own overlay on top of the player: the episode label,
 * title strip, seek bar, resolution and speed labels, like, share and ad views. initData builds a
 * PSSDK detail fragment for the series given to restoreState and adds it to R.id.container. The
 * SDK listener callbacks write into fields such as playingEpisode, playingSeconds, currentEpisode
 * and resolutionList, and the overlay, dialogs, stats reports and progress saves read those fields
 * back. Playback depends on two flags: pausePlay sets isPausedByUser and dialogVisible, while
 * startPlay and the dialog callbacks clear them. The lifecycle observer restarts play only while
 * both flags are false.
 */
package com.velretix.drama.max.ui.main.fragment

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.BounceInterpolator
import android.widget.SeekBar
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bytedance.sdk.shortplay.api.EpisodeData
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.bytedance.sdk.shortplay.api.ShortPlayFragment
import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.model.DramaEpisodeConfig
import com.velretix.drama.max.data.model.DramaPlatform
import com.velretix.drama.max.data.model.DramaPlayInfo
import com.velretix.drama.max.data.model.ShareShortPlayInfo
import com.velretix.drama.max.helper.Logger
import com.velretix.drama.max.ui.ShortPlayerActivity
import com.velretix.drama.max.ui.dialog.AppRateDialog
import com.velretix.drama.max.ui.dialog.VideoEpisodeDialog
import com.velretix.drama.max.ui.dialog.VideoResolutionDialog
import com.velretix.drama.max.ui.dialog.VideoSpeedDialog
import com.velretix.drama.max.ui.dialog.VideoSynopsisDialog
import com.velretix.drama.max.ui.main.activity.ShareActivity
import com.velretix.drama.max.ui.player.BasePlayerFragment
import com.velretix.drama.max.ui.vip.VipActivity
import com.velretix.drama.max.util.DialogUtils
import com.velretix.drama.max.vip.VipInfoManager
import com.ss.ttvideoengine.Resolution
import solvivan.onSingleClick
import history.WatchRecord
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import rate.AppRateHelper
import shortplay.ShortPlayUtil
import stats.PlaybackStats
import java.util.Collections

class ShortReelItemFragment : BasePlayerFragment() {

    private val tag = "ShortReelItemFragment"

    /**
     * Set by restoreState before the view exists. While it is null, initData, the dialogs, sharing
     * and the follower count return early.
     */
    private var shortPlay: ShortPlay? = null
    /**
     * Null until initData adds the SDK fragment, so every player call goes through ?. and does
     * nothing before then.
     */
    private var playerFragment: ShortPlayFragment? = null

    /**
     * One-based episode number shown in the label and used as the start episode. It is kept in
     * step with the SDK callbacks through showEpisodeIndex.
     */
    private var episodeIndex = 1
    private var startPlayTimeSeconds = 0

    /**
     * Latest episode and position from onProgressChange. onPause saves them to the progress cache,
     * and the pause state saves them as watch progress.
     */
    private var playingEpisode = 0
    private var playingSeconds = 0
    /**
     * Guards reportNearEnd so it reports once per episode. reportPlayed clears it.
     */
    private var startReported = false

    private var isPlaying = false
    private var isPausedByUser = false
    private var isStopped = false

    private var titleJob: Job? = null

    private var resolutionList: List<Resolution>? = null

    private var selectedResolution: Resolution? = null

    private var currentEpisode: Int = 0
    private var currentResolution: Resolution? = null

    /**
     * Maps each known Resolution to a display label and falls back to the enum name. A null
     * resolution gives an empty label.
     */
    private fun resolutionLabel(res: Resolution?): String {
        if (res == null) return ""
        return when (res) {
            Resolution.ExtremelyHigh -> "1080p"
            Resolution.Standard -> "360p"
            Resolution.FourK -> "4kp"
            Resolution.H_High -> "540p"
            Resolution.High -> "480p"
            Resolution.L_Standard -> "240p"
            Resolution.SuperHigh -> "720p"
            Resolution.TwoK -> "2kp"
            else -> res.name
        }
    }

    /**
     * Orders resolutions by their index. For example, indexes 2 and 5 give -1, so an ascending
     * sort puts the lower index first.
     */
    private fun compareResolution(a: Resolution, b: Resolution): Int {
        if (a.index == b.index) return 0
        return if (a.index > b.index) 1 else -1
    }

    /**
     * Cancels the previous job first, so an earlier 5-second timer cannot hide a title that was
     * just shown again. With delayAutoHide false the strip stays visible until the next call.
     */
    private fun showTitle(delayAutoHide: Boolean = true) {
        titleJob?.cancel()
        if (!isVisibleToUser()) {
            hideTitleInternal()
            return
        }
        titleJob = lifecycleScope.launch {
            binding.llFullName.visibility = View.VISIBLE
            if (delayAutoHide) {
                delay(5000)
                binding.llFullName.visibility = View.GONE
            }
        }
    }

    /**
     * Stores the index as well as drawing it, so episodeIndex always matches the label the user
     * sees.
     */
    private fun showEpisodeIndex(index: Int) {
        episodeIndex = index
        binding.tvCurrentVideoSeriesTitle.text =
            binding.tvCurrentVideoSeriesTitle.context.getString(
                R.string.episode, index.toString()
            )
    }

    private fun registerLifecycleObserver() {
        // Tied to the view lifecycle, so the observer goes away with the view and is added again
        // if the view is recreated.
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                // A user pause or an open dialog blocks the automatic restart when the view
                // resumes.
                if (!isPausedByUser && !dialogVisible) {
                    playerFragment?.startPlay()
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
                isStopped = true
                playerFragment?.pausePlay()
            }
        })
        // Resume playback once the service switches from unsupported to supported
        var oldValue = PSSDK.ServiceAvailableResult.NETWORK_ERROR
        ConfigManager.serviceResult.observe(viewLifecycleOwner) {
            if (oldValue == PSSDK.ServiceAvailableResult.NOT_SUPPORT && it == PSSDK.ServiceAvailableResult.SUPPORT) {
                playerFragment?.startPlay()
            }
            oldValue = it
        }
    }


    /**
     * pausePlay sets both pause flags while the dialog is open. Choosing an episode and cancelling
     * each clear both flags before they resume play.
     */
    private fun showEpisodeDialog() {
        val play = shortPlay ?: return
        pausePlay()
        val dialog = VideoEpisodeDialog.newInstance()
        dialog.setData(
            episodeIndex,
            DramaEpisodeConfig(
                play.id,
                cover = ShortPlayUtil.coverUrl(play),
                title = play.title ?: "",
                description = play.desc ?: "",
                totalEpisode = play.total
            )
        )
        dialog.setOnEpisodeSelected { index ->
            isPausedByUser = false
            dialogVisible = false
            episodeIndex = index
            showEpisodeIndex(index)
            // Jumps the SDK player to the chosen episode. The label is already updated, so it does
            // not wait for a callback.
            playerFragment?.startPlayIndex(index)
        }
        dialog.setOnCancel {
            isPausedByUser = false
            dialogVisible = false
            playerFragment?.startPlay()
        }
        DialogUtils.show(dialog, childFragmentManager)
    }

    /**
     * Lists the resolutions from the last onVideoInfoFetched, or an empty list if there were none.
     * A choice also sets selectedResolution, which stops bindResolutions from picking the lowest
     * one automatically later.
     */
    private fun showResolutionDialog() {
        val dialog = VideoResolutionDialog()
        dialog.setResolutionData(currentResolution, resolutionList ?: arrayListOf())
        dialog.setOnResolutionSelected {
            selectedResolution = it
            currentResolution = it
            binding.tvResolution.text = resolutionLabel(it)
            playerFragment?.setResolution(it)
        }
        // Clears the pause flags and restarts play when the dialog goes away, whether or not a
        // resolution was picked.
        dialog.setOnDismiss {
            userPaused = false
            dialogVisible = false
            playerFragment?.startPlay()
        }
        DialogUtils.show(dialog, childFragmentManager)
    }

    private fun showSpeedDialog() {
        val dialog = VideoSpeedDialog.newInstance(playbackSpeed)
        dialog.setOnSpeedSelected {
            // Choosing the current speed returns early, so the player is not called again.
            if (it.speed == playbackSpeed) return@setOnSpeedSelected
            playbackSpeed = it.speed
            playerFragment?.setVideoSpeed(it.speed)
        }
        DialogUtils.show(dialog, childFragmentManager)
    }

    /**
     * Empty strings stand in for a missing title, description or cover, so the dialog gets data
     * even when shortPlay is null.
     */
    private fun showSynopsis() {
        val dialog = VideoSynopsisDialog.newInstance()
        dialog.setData(
            DramaPlayInfo(
                platform = DramaPlatform.PANGLE,
                name = shortPlay?.title ?: "",
                desc = shortPlay?.desc ?: "",
                cover = shortPlay?.let { ShortPlayUtil.coverUrl(it) } ?: "",
                pangleObj = shortPlay,
            )
        )
        DialogUtils.show(dialog, childFragmentManager)
    }

    private fun shareSeries() {
        val play = shortPlay ?: return
        val ctx = activity ?: return
        ShareActivity.start(
            ctx, ShareShortPlayInfo(
                play.coverImage,
                play.title,
                play.desc
            )
        )
    }

    /**
     * Builds the key from the series id and the start episode. For id 123 and episode 4 this gives
     * "123-4", and "0-4" when shortPlay is null.
     */
    override fun episodeKey(startEpisode: Int): String {
        return "${shortPlay?.id ?: 0}-${startEpisode}"
    }

    /**
     * Needs shortPlay from restoreState. It sets up the overlay, configures and creates the SDK
     * detail fragment with the listener below, and adds the fragment as a child.
     */
    fun initData() {
        val play = shortPlay ?: return
        updateFollowerCount()

        binding.tvFullName.text = play.title
        showEpisodeIndex(episodeIndex)
        Glide.with(binding.ivCover)
            .load(play.coverImage)
            .apply(RequestOptions().transform(CenterCrop()))
            .into(binding.ivCover)

        // Seeds the saved position with the start values, so an onPause before any progress
        // callback still stores where playback began.
        playingEpisode = episodeIndex
        playingSeconds = startPlayTimeSeconds

        Logger.log(
            tag,
            "init data, title: ${play.title}, episode: $episodeIndex, playTimes: $startPlayTimeSeconds"
        )
        val cfg = PSSDK.DetailPageConfig.Builder()
        cfg.startPlayIndex(episodeIndex)
        cfg.startPlayAtTimeSeconds(startPlayTimeSeconds)
        cfg.displayTextVisibility(0, false)
        cfg.hideLeftTopCloseAndTitle(true, null)
        cfg.enableImmersiveMode(1000)
        cfg.playSingleItem(false)
        cfg.enableAutoPlayNext(true)
        cfg.displayProgressBar(false)

        resetTitleState()
        addLoadingView()


        // Vertical series use display mode 0 and others use mode 2.
        if (ShortPlayUtil.isVerticalVideo(play)) {
            cfg.setVideoDisplayMode(0)
        } else {
            cfg.setVideoDisplayMode(2)
        }

        val fragment = PSSDK.createDetailFragment(
            play,
            cfg.build(),
            object : PSSDK.ShortPlayDetailPageListener {
                // Used here to track the current episode: it hides any error view and updates the
                // label. It returns false for every episode.
                override fun isNeedBlock(shortPlay: ShortPlay?, episodeIndex: Int): Boolean {
                    binding.netErrorView.hide()
                    this@ShortReelItemFragment.currentEpisode = episodeIndex
                    showEpisodeIndex(episodeIndex)
                    onEpisodeSwitch(episodeIndex)
                    return false
                }

                override fun showAdIfNeed(
                    shortPlay: ShortPlay?, episodeIndex: Int,
                    resultListener: PSSDK.ShortPlayBlockResultListener?,
                ) {
                    currentEpisode = episodeIndex
                    showTitle(false)
                    Logger.log("isNeedBlock", "showAdIfNeed == $episodeIndex ")
                    showEpisodeIndex(episodeIndex)
                }

                override fun onShortPlayPlayed(
                    shortPlay: ShortPlay?,
                    episodeIndex: Int,
                    episode: EpisodeData,
                ) {

                    // Offer the rating dialog every 15 episodes and on the last one
                    if (episodeIndex % 15 == 0 || shortPlay != null && episodeIndex == shortPlay.total) {
                        if (AppRateHelper.shouldShow()) {
                            // Marks a dialog as open before pausing, so the lifecycle observer
                            // will not restart play behind the rating dialog.
                            dialogVisible = true
                            playerFragment?.pausePlay()
                            val rateDialog = AppRateDialog.newInstance(episodeIndex)
                            DialogUtils.show(rateDialog, childFragmentManager)
                        }
                    }

                    // Resets the near-end guard and records the play in PlaybackStats.
                    reportPlayed(
                        shortPlay?.id ?: 0, episodeIndex
                    )
                    if (shouldPauseAfterPlayed()) {
                        playerFragment?.pausePlay()
                        dialogVisible = false
                    }

                    // The title is flashed only when the played episode differs from the stored
                    // one, which is checked before showEpisodeIndex overwrites it below.
                    if (episodeIndex != this@ShortReelItemFragment.episodeIndex) {
                        showTitle()
                    }
                    shortReelViewModel.recordEpisodePlayed(
                        play.id,
                        episodeIndex.toString(),
                        DramaPlatform.PANGLE.title
                    )
                    showEpisodeIndex(episodeIndex)
                }

                override fun onVideoPlayStateChanged(
                    shortPlay: ShortPlay?,
                    episodeIndex: Int,
                    state: Int,
                ) {
                    // State 1 sets isPlaying and restores the playing UI. State 2 shows the paused
                    // UI, logs the stop and saves the last known episode and second. Other states
                    // change nothing.
                    when (state) {
                        1 -> {
                            isPlaying = true
                            resetPlayerUi()
                            showTitle()
                        }

                        2 -> {
                            isPlaying = false
                            showPlayerUi()
                            showTitle()
                            PlaybackStats.playStopped(playSource())
                            shortReelViewModel.saveWatchProgress(
                                play,
                                playingEpisode,
                                playingSeconds
                            )
                        }
                    }
                }

                override fun onProgressChange(
                    shortPlay: ShortPlay?,
                    episodeIndex: Int,
                    current: Int,
                    duration: Int,
                ) {
                    // Keeps the latest position for the progress saves. Setting the seek bar in
                    // code passes fromUser false to the seek listener, so it does not seek back
                    // into the player.
                    playingEpisode = episodeIndex
                    playingSeconds = current
                    binding.seekBar.progress = current

                    // The maximum and end-time text change only when the duration changes, not on
                    // every tick.
                    if (duration != binding.seekBar.max) {
                        binding.seekBar.max = duration
                        binding.tvTimeEnd.text = formatTime(duration)
                    }

                    // Fires within the last five seconds. For example, duration 120 and current
                    // 116 leave 4. reportNearEnd lets only the first such tick through.
                    if (duration - current < 5) {
                        reportNearEnd(shortPlay?.id ?: 0, episodeIndex)
                    }

                }

                override fun onVideoInfoFetched(
                    shortPlay: ShortPlay?, index: Int,
                    videoInfo: PSSDK.VideoPlayInfo?,
                ) {
                    // Missing video info becomes an empty list and a null current resolution.
                    this@ShortReelItemFragment.bindResolutions(
                        videoInfo?.supportResolutions?.toList()
                            ?: arrayListOf(), videoInfo
                    )
                }

                override fun onVideoPlayCompleted(shortPlay: ShortPlay?, episodeIndex: Int) {

                }

                override fun onItemSelected(
                    position: Int,
                    type: PSSDK.ShortPlayDetailPageListener.ItemType?,
                    tabIndex: Int,
                ) {
                }

                override fun onExitImmersiveMode() {

                }

                override fun onEnterImmersiveMode() {

                }

                override fun onObtainPlayerControlViews(): MutableList<View> {
                    return mutableListOf()
                }

                override fun onOverScroll(scrollY: Int) {

                }

                // Every failure is logged with the series id and currentEpisode, and the seek bar
                // is hidden until the player plays again.
                override fun onPlayFailed(errorInfo: PSSDK.ErrorInfo?): Boolean {
                    PlaybackStats.playFailed(play.id, currentEpisode, DramaPlatform.PANGLE.title)
                    binding.seekBar.visibility = View.GONE
                    // Error code 10011 gets the not-support view. Other failures show the
                    // no-network view when NetworkUtils.isConnected() is false, and the play-fail
                    // view otherwise.
                    if (errorInfo != null && errorInfo.code == 10011) {
                        binding.netErrorView.showNotSupport()
                    } else {
                        if (!NetworkUtils.isConnected()) {
                            binding.netErrorView.showNoNet()
                        } else {
                            binding.netErrorView.showPlayFail()
                        }
                    }
                    return true
                }
            }

        )

        // Only the first created instance opens the episode dialog for onboarding, because the
        // shared flag is cleared before the dialog is shown.
        this.shortPlay = play
        fragment?.let {
            FragmentUtils.add(childFragmentManager, it, R.id.container)
            playerFragment = it
            if (ShortPlayerActivity.shouldShowOnboarding()) {
                ShortPlayerActivity.setShouldShowOnboarding(false)
                showEpisodeDialog()
            }
        }
    }


    fun setupViews() {
        // Retry goes through startPlay, so the pause flags are cleared as well.
        binding.netErrorView.setRetryListener {
            startPlay()
        }
        binding.selectionButton.onSingleClick {
            showEpisodeDialog()
        }

        binding.likeButton.onSingleClick {
            // The selected state of ivFollow is the like state, and a tap inverts it. The count is
            // updated in ConfigManager first, then read back by updateFollowerCount.
            val isLike = !binding.ivFollow.isSelected
            binding.ivFollow.isSelected = isLike
            shortPlay?.let { ConfigManager.updateLikeCount(it.id, isLike) }
            if (isLike) {
                binding.ivFollow.clearAnimation()
                // The bounce animation plays only when ConfigManager.isFeatureEnabled is false.
                if (!ConfigManager.isFeatureEnabled) {
                    val animation = AnimationUtils.loadAnimation(
                        DramaMaxApplication.getAppContext(),
                        R.anim.like_scale_anim
                    )
                    animation.interpolator = BounceInterpolator()
                    animation.duration = 500
                    binding.ivFollow.startAnimation(animation)
                }
                ToastUtils.showShort(getString(R.string.follow_series_success))
            } else {
                ToastUtils.showShort(getString(R.string.unfollow_series_success))
            }
            updateFollowerCount()

            // Builds the follow record off the main thread. Its progress field is 11 when liked
            // and 10 when unliked.
            shortPlay?.let { play ->
                lifecycleScope.launch(Dispatchers.IO) {
                    val record = WatchRecord(
                        dramaId = play.id,
                        progress = if (isLike) 11 else 10,
                        seriesTitle = play.title,
                        coverUrl = play.coverImage,
                        platform = DramaPlatform.PANGLE.title,
                        content = GsonUtils.toJson(play)
                    )
                    shortReelViewModel.setFollowed(record, isLike)
                }
            }
        }

        binding.synopsisButton.onSingleClick {
            showSynopsis()
        }

        binding.shareButton.onSingleClick {
            shareSeries()
        }

        binding.removeAllAdsButton.onSingleClick {
            VipActivity.start(it.context, "player")
        }

        binding.tvSpeed.onSingleClick {
            showSpeedDialog()
        }

        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean,
            ) {
                // Only drags by the user seek the player and show the time readout.
                // onStopTrackingTouch hides the readout again.
                if (fromUser) {
                    binding.llTimeShow.visibility = View.VISIBLE
                    binding.tvTimeStart.text = formatTime(progress) + " / "
                    binding.seekBar.progress = progress
                    playerFragment?.setCurrentPlayTimeSeconds(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                binding.llTimeShow.visibility = View.GONE
            }
        })
    }

    private fun updateFollowerCount() {
        val play = shortPlay ?: return
        binding.tvFollower.text = ConfigManager.getLikeCount(play.id).toString()
    }

    private fun resetTitleState() {
    }

    /**
     * Stores the available resolutions and the player's current one, then binds the label and its
     * click handler. It runs on every video-info callback.
     */
    private fun bindResolutions(
        resolutionList: List<Resolution>,
        videoInfo: PSSDK.VideoPlayInfo?,
    ) {
        this.currentResolution = videoInfo?.currentResolution
        this.resolutionList = resolutionList
        // Pick the lowest resolution once when no resolution was chosen yet
        if (ConfigManager.isFeatureEnabled && selectedResolution == null) {
            // Sorts the list in place in ascending index order. runCatching keeps a failed sort
            // from escaping, and the first element is then taken in whatever order the list has.
            runCatching {
                Collections.sort(resolutionList) { a, b -> compareResolution(a, b) }
            }

            // Once a resolution is picked here, selectedResolution is set, so later callbacks keep
            // what the player reports instead of forcing the lowest again.
            resolutionList.firstOrNull()?.let {
                playerFragment?.setResolution(it)
                selectedResolution = it
                this.currentResolution = it
                binding.tvResolution.text = resolutionLabel(it)
            }
        }
        // Runs on both paths. When a resolution was just picked, currentResolution already holds
        // it, so the label matches.
        binding.tvResolution.text = resolutionLabel(currentResolution)
        binding.tvResolution.onSingleClick { showResolutionDialog() }
    }

    private fun reportPlayed(id: Long, episode: Int) {
        startReported = false
        PlaybackStats.episodePlayed(
            id,
            episode, playSource(), DramaPlatform.PANGLE.title
        )
    }

    // Reported only once until the next played episode resets the flag
    private fun reportNearEnd(id: Long, episode: Int) {
        if (startReported) return
        startReported = true
        PlaybackStats.episodeNearEnd(
            id, episode, playSource(), DramaPlatform.PANGLE.title
        )
    }

    /**
     * Writes an (episode, seconds) pair into the shared progress cache under the series id. A
     * later save for the same series replaces the earlier one.
     */
    private fun saveProgress(episode: Int, seconds: Int) {
        val play = shortPlay ?: return
        BasePlayerFragment.progressCache()[play.id] = episode to seconds
    }

    override fun showPlayerUi() {
        super.showPlayerUi()
        binding.ivToggle.isSelected = true
        // The ad view needs no user pause, ads allowed, no open dialog and no VIP state. The tip
        // also needs canShowAdTip and the fragment being visible.
        if (!isPausedByUser && !isAdDisabled() && !dialogVisible && !VipInfoManager.instance.state().isVip()) {
            binding.adView.visibility = View.VISIBLE
            if (canShowAdTip() && isVisibleToUser()) {
                binding.adTip.visibility = View.VISIBLE
            }
        }
    }

    override fun resetPlayerUi() {
        super.resetPlayerUi()
    }

    /**
     * Sets dialogVisible as well as the user-pause flag, so neither the lifecycle observer nor
     * showPlayerUi treats this pause as a plain stop.
     */
    override fun pausePlay() {
        dialogVisible = true
        isPausedByUser = true
        playerFragment?.pausePlay()
    }

    companion object {

        private var sharedEpisodeIndex = 0
        private var sharedCounter = 0

        /**
         * Zeroes the shared episode index, the counter and the base class baseline together.
         */
        fun reset() {
            updateSharedEpisodeIndex(0)
            sharedCounter = 0
            BasePlayerFragment.updateSurpriseBaseline(0)
        }

        fun newInstance(): ShortReelItemFragment {
            return ShortReelItemFragment()
        }

        /**
         * Shared by all instances for the life of the process. getEpisodeMap exposes it as a
         * read-only Map but returns the same map object.
         */
        private val episodeMap = mutableMapOf<Long, Boolean>()

        fun getEpisodeMap(): Map<Long, Boolean> {
            return episodeMap
        }

        fun updateSharedEpisodeIndex(index: Int) {
            sharedEpisodeIndex = index
        }
    }

    /**
     * Must be called before the view is created, because onViewCreated runs initData with these
     * values.
     */
    fun restoreState(episodeIndex: Int, playTimes: Int, play: ShortPlay?) {
        this.episodeIndex = episodeIndex
        this.startPlayTimeSeconds = playTimes
        this.shortPlay = play
    }

    /**
     * Clears both pause flags before resuming, so the observer's later onResume checks also allow
     * play.
     */
    override fun startPlay() {
        dialogVisible = false
        isPausedByUser = false
        playerFragment?.startPlay()
    }

    /**
     * Keeps the current position in the progress cache whenever the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        saveProgress(playingEpisode, playingSeconds)
    }

    override fun onResume() {
        super.onResume()
        showTitle()
        resetTitleState()
    }

    /**
     * setupViews binds the controls before initData creates the player. The lifecycle observer
     * comes last, once playerFragment exists. The follow state loads in a coroutine, using id 0
     * when there is no series.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        initData()
        registerLifecycleObserver()
        lifecycleScope.launch {
            val id = shortPlay?.id ?: 0
            binding.ivFollow.isSelected = shortReelViewModel.isFollowed(id)
        }
    }
}
