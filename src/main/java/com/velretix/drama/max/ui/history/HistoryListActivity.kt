/*
 * Shows the full watch history and reopens a drama at its saved episode and progress when it is
 * tapped. initData collects the view model's allHistory into the adapter for as long as
 * lifecycleScope lives. onResume asks for a fresh list each time, so coming back from the player
 * shows the new order.
 */
package com.velretix.drama.max.ui.history

import adapter.EpisodeHistoryAdapter
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.velretix.drama.max.base.BaseActivity
import com.velretix.drama.max.data.model.DramaPlatform
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.ui.ShortPlayerActivity
import databinding.ActivityHistoryListBinding
import history.WatchRecord
import j.drama.play.jowosdk.entity.response.DramaInfo
import kotlinx.coroutines.launch
import solvivan.fitStatusBar
import solvivan.onSingleClick

/** The whole watch history, newest first; a tap resumes the drama at its saved episode. */
class HistoryListActivity : BaseActivity<ActivityHistoryListBinding>() {

    private val viewModel: HistoryViewModel by viewModels()
    private val adapter = EpisodeHistoryAdapter()

    override fun createBinding() = ActivityHistoryListBinding.inflate(layoutInflater)

    override fun initView() {
        binding.root.fitStatusBar(true)
        binding.backButton.onSingleClick { finish() }
        adapter.setOnItemClickListener { resume(it) }
        binding.historyList.adapter = adapter
    }

    override fun initData() {
        lifecycleScope.launch {
            viewModel.allHistory.collect { adapter.setItems(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded on every resume, not only at first start, so progress saved by the
        // player shows up.
        viewModel.requestAllHistoryList()
    }

    /**
     * The record's content is JSON of the platform's own drama type: DramaInfo for JOWO, and
     * ShortPlay for every other platform.
     */
    private fun resume(item: WatchRecord) {
        // runCatching swallows any parse failure, so a record that can't be read simply opens
        // nothing.
        runCatching {
            val jowo = if (item.platform == DramaPlatform.JOWO.title) GsonUtils.fromJson(item.content, DramaInfo::class.java) else null
            val pangle = if (item.platform != DramaPlatform.JOWO.title) GsonUtils.fromJson(item.content, ShortPlay::class.java) else null
            // At most one of the two drama objects is set. If parsing yields null, the tap does
            // nothing.
            if (jowo != null || pangle != null) {
                ShortPlayerActivity.start(this, PlayerConfig(item.episode, item.progress, entrance = "history_list"), pangle, jowo)
            }
        }
    }
}
