/*
 * setData must be called before showing to give the current episode and the drama config, along
 * with the listeners. onViewCreated splits 1..totalEpisode into ranges, one tab per range, and
 * fills a five-column grid with the range that holds the current episode. Tapping an episode
 * reports its number and closes the dialog. Closing any other way calls the cancel listener, and
 * the picked flag tells the two cases apart.
 */
package com.velretix.drama.max.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.velretix.drama.max.data.model.DramaEpisodeConfig
import com.velretix.drama.max.data.model.EpisodeCategoryItem
import databinding.DialogVideoEpisodeBinding
import hyposecretion.EpisodeItem
import resigned.EpisodeAdapter
import resigned.EpisodeCategoryAdapter

/** The episode picker: the drama's episodes in ranges of [RANGE]; a pick plays that episode. */
class VideoEpisodeDialog : DialogFragment() {

    private lateinit var binding: DialogVideoEpisodeBinding
    /**
     * Counted from 1, matching the range bounds and the episode numbers in the grid.
     */
    private var currentEpisode = 1
    private var config = DramaEpisodeConfig()
    private var onEpisodeSelected: (Int) -> Unit = {}
    private var onCancel: () -> Unit = {}
    /**
     * Set before dismissal, so onDismiss knows a pick, not a cancel, closed the dialog.
     */
    private var picked = false
    private val episodeAdapter = EpisodeAdapter()
    private val categoryAdapter = EpisodeCategoryAdapter()

    fun setData(currentEpisode: Int, config: DramaEpisodeConfig) {
        this.currentEpisode = currentEpisode
        this.config = config
    }

    fun setOnEpisodeSelected(listener: (Int) -> Unit) {
        onEpisodeSelected = listener
    }

    fun setOnCancel(listener: () -> Unit) {
        onCancel = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogVideoEpisodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvTitle.text = config.title
        binding.tvCount.text = "${config.totalEpisode} EP"
        // With RANGE 30 and 65 episodes this gives 1–30, 31–60 and 61–65. A total of 0 or less
        // gives an empty list.
        val ranges = (1..config.totalEpisode step RANGE).map { EpisodeCategoryItem(it, minOf(it + RANGE - 1, config.totalEpisode)) }
        categoryAdapter.setData(ranges)
        categoryAdapter.setCategoryClickListener { showRange(ranges, it) }
        binding.rvCategory.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.rvCategory.adapter = categoryAdapter
        binding.rvEpisode.layoutManager = GridLayoutManager(context, 5)
        binding.rvEpisode.adapter = episodeAdapter
        episodeAdapter.setEpisodeClickListener {
            picked = true
            onEpisodeSelected(it.episodeNumber())
            dismissAllowingStateLoss()
        }
        // Gives -1 when the current episode lies in no range, for example 0 or a number above the
        // total; maxOf then falls back to the first range.
        val current = ranges.indexOfFirst { currentEpisode in it.from..it.end }
        // Skipped when there are no episodes, because ranges[0] in showRange would throw.
        if (ranges.isNotEmpty()) showRange(ranges, maxOf(current, 0))
    }

    private fun showRange(ranges: List<EpisodeCategoryItem>, position: Int) {
        categoryAdapter.selectPosition(position)
        val range = ranges[position]
        // Rebuilds the grid with one item per episode of the range. Each item carries the drama's
        // cover and its title, or an empty string when the title is null.
        episodeAdapter.submitList((range.from..range.end).map { EpisodeItem(it, config.cover, config.title.orEmpty()) })
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!picked) onCancel()
    }

    companion object {
        private const val RANGE = 30

        fun newInstance(): VideoEpisodeDialog = VideoEpisodeDialog()
    }
}
