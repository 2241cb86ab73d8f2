/*
 * Shows the user's followed dramas and opens the player for the tapped one. initView wires the
 * back button, list spacing and the item click, while initData fills the list. Each followed item
 * gets its detail bound before the whole list is handed to the adapter. A tap parses the item's
 * stored JSON on the IO dispatcher into the object for its platform, then returns to the main
 * thread to start ShortPlayerActivity.
 */
package com.velretix.drama.max.ui

import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.velretix.drama.max.base.BaseActivity
import com.velretix.drama.max.data.model.DramaPlatform
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.widget.SpaceItemDecoration
import ethionamide.DramaRepository
import databinding.FollowListBinding
import hyposecretion.DramaItem
import j.drama.play.jowosdk.entity.response.DramaInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import resigned.FollowAdapter
import solvivan.fitStatusBar
import solvivan.onSingleClick

class FollowListActivity : BaseActivity<FollowListBinding>() {
    private val adapter by lazy { FollowAdapter()}

    override fun createBinding(): FollowListBinding {
        return FollowListBinding.inflate(layoutInflater)
    }

    override fun initView() {
        binding.root.fitStatusBar(true)
        setupBackButton()
        
        // Gaps of 6dp and 8dp are converted to pixels before the decoration is built.
        binding.recyclerView.addItemDecoration(SpaceItemDecoration(SizeUtils.dp2px(6f),SizeUtils.dp2px(8f)))
        adapter.setOnItemClickListener { item ->
            lifecycleScope.launch {
                enterPlayerPage(item)
            }
        }
        binding.recyclerView.adapter = adapter
    }

    override fun initData() {
        lifecycleScope.launch {
            val list = DramaRepository.loadFollowList()
            // Fill each followed drama with its detail before showing the list
            list.forEach {
                // Details are fetched one after another, so nothing shows until every request
                // returns; a null result leaves that item without a detail.
                DramaRepository.loadDetail(it.id)?.apply {
                    it.bindDetail(data)
                }
            }
            // The adapter gets a fresh list instance rather than the repository's list.
            adapter.submitList(ArrayList<DramaItem>().apply { addAll(list) })
        }
    }

    private fun setupBackButton() {
        binding.backButton.onSingleClick {
            finish()
        }
    }
    
    /**
     * Parse errors are caught by runCatching into the Result; the click handler does not read it,
     * so a failed parse just opens nothing.
     */
    private suspend fun enterPlayerPage(item: DramaItem): Result<Unit> {
        return withContext(Dispatchers.IO) {
            runCatching {
                var jowoParam: DramaInfo? = null
                var pangleParam: ShortPlay? = null
                // Any platform other than the JOWO title is parsed as a ShortPlay.
                if (item.platform == DramaPlatform.JOWO.title) {
                    jowoParam = GsonUtils.fromJson(item.json, DramaInfo::class.java)
                } else {
                    pangleParam = GsonUtils.fromJson(item.json, ShortPlay::class.java)
                }
                if (jowoParam != null || pangleParam != null) {
                    // The activity is started on the main thread because the parsing ran on IO.
                    withContext(Dispatchers.Main) {
                        ShortPlayerActivity.start(
                            this@FollowListActivity,
                            PlayerConfig(1, 0, entrance = "follow_list"),
                            pangleParam,
                            jowoParam
                        )
                    }
                }
            }
        }
    }
}
