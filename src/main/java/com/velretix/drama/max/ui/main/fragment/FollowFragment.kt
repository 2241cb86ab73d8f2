/*
 * Shows the user's followed dramas in a list and opens the player when one is tapped. onCreateView
 * inflates the binding, onViewCreated wires up the list and its click handler, and onResume
 * reloads the follow list from DramaRepository and hands it to the adapter. A tap parses the
 * drama's stored JSON into one of two player types off the main thread, then starts
 * ShortPlayerActivity on the main thread.
 */
package com.velretix.drama.max.ui.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.velretix.drama.max.data.model.DramaPlatform
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.ui.ShortPlayerActivity
import com.velretix.drama.max.widget.SpaceItemDecoration
import databinding.FragmentFollowBinding
import ethionamide.DramaRepository
import hyposecretion.DramaItem
import j.drama.play.jowosdk.entity.response.DramaInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import resigned.FollowAdapter

class FollowFragment : Fragment() {

    private val adapter: FollowAdapter by lazy { FollowAdapter() }

    /**
     * Assigned in onCreateView, so initView and queryFollowData only work after that call.
     */
    private lateinit var binding: FragmentFollowBinding

    companion object

    private fun initView() {
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.addItemDecoration(
            SpaceItemDecoration(SizeUtils.dp2px(6F), SizeUtils.dp2px(8F)))
        // Each tap starts its own coroutine in the fragment's lifecycle scope.
        adapter.setOnItemClickListener {
            lifecycleScope.launch {
                enterPlayerPage(it)
            }
        }
        binding.recyclerView.adapter = adapter
    }

    /**
     * Runs on every resume, so the list is rebuilt from the repository each time the fragment
     * comes back. Details load one at a time, and an item whose detail is null stays unbound.
     */
    private fun queryFollowData() {
        lifecycleScope.launch {
            val follows = DramaRepository.loadFollowList()
            // Attach the detail of each followed drama before showing the list
            follows.forEach { it ->
                DramaRepository.loadDetail(it.id)?.let { dramaDetail ->
                    it.bindDetail(dramaDetail.data)
                }
            }
            val dataList = ArrayList<DramaItem>()
            dataList.addAll(follows)
            adapter.submitList(dataList)
        }
    }

    private suspend fun enterPlayerPage(item: DramaItem) = withContext(Dispatchers.IO) {
        // Any parse or navigation failure is caught and dropped, so a bad item's tap does nothing.
        runCatching {
            // The platform picks the parser: the JOWO title gives a DramaInfo, and any other
            // platform gives a ShortPlay.
            val jowo: DramaInfo? =
                if (item.platform == DramaPlatform.JOWO.title) GsonUtils.fromJson(
                    item.json,
                    DramaInfo::class.java
                ) else null
            val pangle: ShortPlay? =
                if (item.platform == DramaPlatform.JOWO.title) null else GsonUtils.fromJson(
                    item.json,
                    ShortPlay::class.java
                )
            if (jowo != null || pangle != null) {
                // Starting an activity needs the main thread. A detached fragment has no activity,
                // so the start is skipped.
                withContext(Dispatchers.Main) {
                    val config = PlayerConfig(1, 0, entrance = "follow_list")
                    activity?.let {
                        ShortPlayerActivity.start(
                            it,
                            config,
                            pangleDrama = pangle,
                            jowoDrama = jowo
                        )
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFollowBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        queryFollowData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }
}
