/*
 * Pages vertically through the recommend feed, where each page is a player fragment for one drama.
 * Every Content state from ShortReelFeedViewModel is merged into the local dramas list, which the
 * adapter reads directly. Selecting the last page asks for the next page of the feed, and a
 * refresh answer replaces the list. Page ids are derived from platform and id, so
 * FragmentStateAdapter can keep each drama's fragment while the list grows.
 */
package com.velretix.drama.max.ui.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.velretix.drama.max.data.model.DramaPlayInfo
import com.velretix.drama.max.ui.main.FeedState
import com.velretix.drama.max.ui.main.ShortReelFeedViewModel
import com.velretix.drama.max.ui.player.JowoPlayerFragment
import databinding.FragmentHomeRecommendBinding
import kotlinx.coroutines.launch

/** The main screen's first tab: a vertical feed of player pages over the recommend feed, paged. */
class HomeRecommendFragment : Fragment() {

    private lateinit var binding: FragmentHomeRecommendBinding
    private val viewModel: ShortReelFeedViewModel by viewModels()
    /**
     * The adapter reads this list for its count, ids and pages, so the list must change only right
     * before notifyDataSetChanged.
     */
    private val dramas = mutableListOf<DramaPlayInfo>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentHomeRecommendBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = PageAdapter()
        binding.viewPager.adapter = adapter
        // One built page is kept on each side, so the next drama's player already exists when the
        // user swipes to it.
        binding.viewPager.offscreenPageLimit = 1
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The next page of the feed is asked for when the last drama comes up.
                if (position == dramas.size - 1 && viewModel.feedState.value is FeedState.Content) {
                    // For example, with 10 dramas, selecting position 9 asks for more. No request
                    // is sent while the state is loading, empty or in error.
                    viewModel.load(refresh = false, force = true)
                }
            }
        })
        // Tapping the state label retries the feed. The label can only be seen while the list is
        // empty.
        binding.tvState.setOnClickListener { viewModel.retry() }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.feedState.collect { state ->
                // The state label ("Retry") shows only while the feed holds no drama.
                binding.tvState.visibility = if ((state is FeedState.Error || state is FeedState.Empty) && dramas.isEmpty()) View.VISIBLE else View.GONE
                if (state !is FeedState.Content) return@collect
                // A refresh answer empties the list first, so it becomes the whole feed.
                if (state.data.isRefresh) dramas.clear()
                // A later page may repeat dramas already in the feed; each shows once.
                dramas.addAll(state.data.items.filter { item -> dramas.none { it.id == item.id && it.platform == item.platform } })
                adapter.notifyDataSetChanged()
            }
        }
        viewModel.load(refresh = true)
    }

    private inner class PageAdapter : FragmentStateAdapter(this) {
        override fun getItemCount(): Int = dramas.size

        /**
         * getItemId and containsItem must hash the same "platform-id" string, or kept fragments
         * would be dropped or matched to the wrong drama.
         */
        override fun getItemId(position: Int): Long = dramas[position].let { "${it.platform}-${it.id}".hashCode().toLong() }

        override fun containsItem(itemId: Long): Boolean = dramas.any { "${it.platform}-${it.id}".hashCode().toLong() == itemId }

        /**
         * A drama with pangleObj opens in ShortReelItemFragment. Otherwise jowoObj must be set, or
         * !! throws. Both kinds start at episode 1, second 0.
         */
        override fun createFragment(position: Int): Fragment {
            val info = dramas[position]
            info.pangleObj?.let {
                return ShortReelItemFragment.newInstance().apply {
                    restoreState(1, 0, it)
                    setEntrance(ENTRANCE)
                }
            }
            return JowoPlayerFragment.newInstance(info.jowoObj!!, 1, 0, ENTRANCE)
        }
    }

    companion object {
        private const val ENTRANCE = "recommend"

        fun newInstance(): HomeRecommendFragment = HomeRecommendFragment()
    }
}
