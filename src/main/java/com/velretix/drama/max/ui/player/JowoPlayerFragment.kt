/*
 * Plays a JOWO drama one episode at a time inside BasePlayerFragment's layout. onViewCreated reads
 * the drama, starting episode and seconds from the arguments, wires the controls, creates a
 * TTVideoEngine and plays the first episode. playEpisode asks the JOWO SDK for the episode's play
 * data, builds a stream source from it and hands it to the engine. The engine listener drives the
 * seek bar, the controls, progress saving and auto-advance. userPaused and dialogVisible, held by
 * the base class, gate every automatic play.
 */
package com.velretix.drama.max.ui.player

import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.ss.ttm.player.PlaybackParams
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.VideoEngineListener
import com.ss.ttvideoengine.model.BareVideoInfo
import com.ss.ttvideoengine.model.BareVideoModel
import com.ss.ttvideoengine.source.VideoModelSource
import com.ss.ttvideoengine.utils.Error
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.model.DramaEpisodeConfig
import com.velretix.drama.max.data.model.DramaPlatform
import com.velretix.drama.max.data.model.ShareShortPlayInfo
import com.velretix.drama.max.data.model.toDramaPlayInfo
import com.velretix.drama.max.ui.dialog.VideoEpisodeDialog
import com.velretix.drama.max.ui.dialog.VideoSpeedDialog
import com.velretix.drama.max.ui.dialog.VideoSynopsisDialog
import com.velretix.drama.max.ui.main.activity.ShareActivity
import com.velretix.drama.max.ui.vip.VipActivity
import com.velretix.drama.max.util.DialogUtils
import history.WatchRecord
import j.drama.play.jowosdk.entity.DramaPlay
import j.drama.play.jowosdk.entity.response.DramaInfo
import j.drama.play.jowosdk.sdk.JOWOSdk
import offense.ApiConfig
import solvivan.onSingleClick

/**
 * The player page of a JOWO drama: each episode's play sign comes from the JOWO SDK (its play
 * cache, else its server), and the video engine plays it, after the pattern of ShortReelItemFragment.
 */
class JowoPlayerFragment : BasePlayerFragment() {

    private lateinit var drama: DramaInfo
    /**
     * The 1-based episode shown or being loaded. playEpisode sets it before its request returns,
     * and that is how late answers for an episode already left are recognised.
     */
    private var episode = 1
    /**
     * Applies only to the first episode played; episodes chosen or advanced to later start at 0.
     */
    private var startSeconds = 0
    /**
     * The last reported playback position in whole seconds. Retry, progress saving and the
     * progress cache all read it.
     */
    private var seconds = 0
    /**
     * Null before onViewCreated and after onDestroyView, so every use goes through a safe call.
     */
    private var engine: TTVideoEngine? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        drama = GsonUtils.fromJson(requireArguments().getString(ARG_DRAMA), DramaInfo::class.java)
        // A missing episode argument defaults to 1, and missing seconds give 0.
        episode = requireArguments().getInt(ARG_EPISODE, 1)
        startSeconds = requireArguments().getInt(ARG_SECONDS)
        setEntrance(requireArguments().getString(ARG_ENTRANCE).orEmpty())
        binding.tvFullName.text = drama.name
        binding.tvTitleBarDrama.text = drama.name
        binding.llFullName.visibility = View.VISIBLE
        binding.tvResolution.visibility = View.INVISIBLE
        Glide.with(binding.ivCover).load(drama.coverHor ?: drama.cover).into(binding.ivCover)
        // The vid is used as a number for like counts, follow state and history, so each of those
        // calls converts it with toLong.
        binding.tvFollower.text = ConfigManager.getLikeCount(drama.vid.toLong()).toString()
        binding.ivFollow.isSelected = shortReelViewModel.isFollowed(drama.vid.toLong())
        setupViews()
        engine = TTVideoEngine(requireContext(), 0).apply { setVideoEngineListener(engineListener) }
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                // Each resume restarts playback unless the user paused or a dialog is showing.
                if (!userPaused && !dialogVisible) engine?.play()
            }

            override fun onStop(owner: LifecycleOwner) {
                engine?.pause()
            }
        })
        playEpisode(episode, startSeconds)
    }

    private fun setupViews() {
        // Retry replays the current episode from the last reported second, not from the start.
        binding.netErrorView.setRetryListener { playEpisode(episode, seconds) }
        binding.selectionButton.onSingleClick { showEpisodeDialog() }
        binding.likeButton.onSingleClick { toggleFollow() }
        binding.synopsisButton.onSingleClick {
            DialogUtils.show(VideoSynopsisDialog.newInstance().apply { setData(drama.toDramaPlayInfo()) }, childFragmentManager)
        }
        binding.shareButton.onSingleClick {
            ShareActivity.start(it.context, ShareShortPlayInfo(drama.cover, drama.name, drama.description))
        }
        binding.removeAllAdsButton.onSingleClick { VipActivity.start(it.context, "player") }
        binding.tvSpeed.onSingleClick {
            val dialog = VideoSpeedDialog.newInstance(playbackSpeed)
            dialog.setOnSpeedSelected {
                playbackSpeed = it.speed
                // The speed is kept in playbackSpeed for the next speed dialog, and applied to the
                // engine right away.
                engine?.setPlaybackParams(PlaybackParams().setSpeed(it.speed))
            }
            DialogUtils.show(dialog, childFragmentManager)
        }
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    binding.llTimeShow.visibility = View.VISIBLE
                    binding.tvTimeStart.text = formatTime(progress) + " / "
                    // Progress is in seconds, because onPrepared sets max from the duration
                    // divided by 1000. The engine wants milliseconds, so a progress of 75 seeks to
                    // 75000.
                    engine?.seekTo(progress * 1000, null)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                binding.llTimeShow.visibility = View.GONE
            }
        })
    }

    /** Asks the JOWO SDK for the episode's play sign, then plays it from [atSeconds]. */
    private fun playEpisode(index: Int, atSeconds: Int) {
        // For example, if episode 3 and then episode 4 are picked quickly, the answer for 3
        // arrives while episode is already 4, and the check below drops it.
        episode = index
        binding.tvCurrentVideoSeriesTitle.text = getString(R.string.episode, index.toString())
        binding.tvTitleEpisode.text = getString(R.string.episode, index.toString())
        // The callback also gives up once the view is gone, since it touches the binding.
        JOWOSdk.requestDramaPlay(drama.vid, index) { result ->
            if (view == null || episode != index) return@requestDramaPlay
            val play = result.data as? DramaPlay
            // A nonzero code or a missing DramaPlay shows the play-fail view and hides the seek
            // bar, and the engine is not given a new source.
            if (result.code != 0 || play == null) {
                binding.seekBar.visibility = View.GONE
                binding.netErrorView.showPlayFail()
                return@requestDramaPlay
            }
            binding.netErrorView.hide()
            binding.seekBar.visibility = View.VISIBLE
            // The episode switch and the history entry happen only once the play data has arrived.
            onEpisodeSwitch(index)
            shortReelViewModel.recordEpisodePlayed(drama.vid.toLong(), index.toString(), DramaPlatform.JOWO.title)
            engine?.apply {
                setStrategySource(source(play))
                // The start time is in milliseconds, so resuming at 30 seconds passes 30000.
                setStartTime(atSeconds * 1000)
                // A page not on screen yet (the feed's next one) starts when it resumes.
                if (!userPaused && !dialogVisible && isResumed) play()
            }
        }
    }

    /** The episode's stream on the JOWO server, signed with its player sign. */
    private fun source(play: DramaPlay): VideoModelSource {
        // The file id doubles as the vid of both the video model and the source.
        val url = ApiConfig.getInstance().baseUrl + "video/" + play.fileId + ".mp4?psign=" + play.playerSign
        val info = BareVideoInfo.Builder().urls(listOf(url)).build()
        val model = BareVideoModel.Builder().vid(play.fileId).setVideoInfos(listOf(info)).build()
        return VideoModelSource.Builder().setVid(play.fileId).setVideoModel(model).build()
    }

    private val engineListener = object : VideoEngineListener {
        override fun onPlaybackStateChanged(engine: TTVideoEngine, playbackState: Int) {
            // Every state other than playing (paused, stopped, error) brings the controls back and
            // saves the position.
            if (playbackState == TTVideoEngine.PLAYBACK_STATE_PLAYING) {
                resetPlayerUi()
            } else {
                showPlayerUi()
                saveProgress()
            }
        }

        override fun onPrepared(engine: TTVideoEngine) {
            // The duration is in milliseconds and is truncated to whole seconds, so 95400 gives a
            // max of 95.
            binding.seekBar.max = engine.duration / 1000
            binding.tvTimeEnd.text = formatTime(engine.duration / 1000)
        }

        override fun onCurrentPlaybackTimeUpdate(engine: TTVideoEngine, currentPlaybackTime: Int) {
            // Integer division truncates, so 12999 ms counts as second 12.
            seconds = currentPlaybackTime / 1000
            binding.seekBar.progress = seconds
        }

        override fun onCompletion(engine: TTVideoEngine) {
            // Auto-advance stops at dramaCount, so finishing the last episode does nothing.
            if (episode < drama.dramaCount) playEpisode(episode + 1, 0)
        }

        override fun onError(error: Error) {
            binding.netErrorView.showPlayFail()
        }
    }

    private fun saveProgress() {
        shortReelViewModel.saveWatchProgress(record(progress = seconds))
    }

    /**
     * Builds the history entry for the current episode. progress is a parameter so toggleFollow
     * can pass its own value.
     */
    private fun record(progress: Int) = WatchRecord(
        dramaId = drama.vid.toLong(),
        platform = DramaPlatform.JOWO.title,
        progress = progress,
        seriesTitle = drama.name,
        coverUrl = drama.cover,
        content = GsonUtils.toJson(drama),
        episode = episode,
        totalEpisodes = drama.dramaCount,
    )

    private fun toggleFollow() {
        val isLike = !binding.ivFollow.isSelected
        binding.ivFollow.isSelected = isLike
        ConfigManager.updateLikeCount(drama.vid.toLong(), isLike)
        ToastUtils.showShort(getString(if (isLike) R.string.follow_series_success else R.string.unfollow_series_success))
        binding.tvFollower.text = ConfigManager.getLikeCount(drama.vid.toLong()).toString()
        // The record stored with the follow change carries progress 11 when following and 10 when
        // unfollowing, not the playback second.
        shortReelViewModel.setFollowed(record(progress = if (isLike) 11 else 10), isLike)
    }

    private fun showEpisodeDialog() {
        // Setting dialogVisible and userPaused keeps onResume and playEpisode from starting
        // playback behind the dialog.
        pausePlay()
        val dialog = VideoEpisodeDialog.newInstance()
        dialog.setData(episode, DramaEpisodeConfig(drama.vid.toLong(), drama.cover.orEmpty(), drama.name, drama.description, drama.dramaCount))
        dialog.setOnEpisodeSelected {
            // A pick clears both flags before loading, so the chosen episode starts once its play
            // data arrives. Cancelling resumes through startPlay instead.
            userPaused = false
            dialogVisible = false
            playEpisode(it, 0)
        }
        dialog.setOnCancel { startPlay() }
        DialogUtils.show(dialog, childFragmentManager)
    }

    override fun pausePlay() {
        dialogVisible = true
        userPaused = true
        engine?.pause()
    }

    override fun startPlay() {
        dialogVisible = false
        userPaused = false
        engine?.play()
    }

    /**
     * Joins vid and episode, so vid 42 at episode 3 gives "42-3".
     */
    override fun episodeKey(index: Int): String = "${drama.vid}-$index"

    override fun onPause() {
        super.onPause()
        engine?.pause()
        saveProgress()
        // Stores the pair (episode, seconds) under the numeric vid in the base class's
        // progressCache.
        progressCache()[drama.vid.toLong()] = episode to seconds
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The engine is released and then cleared, so any later safe call on it does nothing.
        engine?.release()
        engine = null
    }

    companion object {
        private const val ARG_DRAMA = "drama"
        private const val ARG_EPISODE = "episode"
        private const val ARG_SECONDS = "seconds"
        private const val ARG_ENTRANCE = "entrance"

        /**
         * Every value travels in the arguments, with the drama as JSON, so a recreated fragment
         * gets them back.
         */
        fun newInstance(drama: DramaInfo, episode: Int, seconds: Int, entrance: String) = JowoPlayerFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_DRAMA, GsonUtils.toJson(drama))
                putInt(ARG_EPISODE, episode)
                putInt(ARG_SECONDS, seconds)
                putString(ARG_ENTRANCE, entrance)
            }
        }
    }
}
