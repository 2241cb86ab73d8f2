/*
 * Runs a search screen that shows hot dramas, the search history and a paged strip of
 * recommendations, and that searches live as the user types. initData starts the view model
 * collectors, fills the hot list and the recommendation pool, and triggers the loads; initView
 * wires the listeners. Typed text goes through saveKeyword to the view model, and the live results
 * are shown only while the result layout is visible. A submitted search goes through toSearch,
 * which records history and opens SearchResultActivity; isSearching blocks further launches until
 * onResume. Text returned from the result screen is put back into the box.
 */
package com.velretix.drama.max.ui

import analytics.EventTracker

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.velretix.drama.max.DramaMaxApplication
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.base.BaseActivity
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.model.DramaPlayInfo
import com.velretix.drama.max.data.model.ExploreBean
import com.velretix.drama.max.data.model.HotTagBean
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.data.model.toDramaPlayInfo
import com.velretix.drama.max.ui.main.SearchViewModel
import com.velretix.drama.max.ui.main.fragment.HomeFragment
import com.velretix.drama.max.util.AppCache
import com.velretix.drama.max.widget.EdgeSpaceDecoration
import com.velretix.drama.max.widget.LinesFlexBoxLayoutManager

import databinding.ActivitySearchBinding

import hyposecretion.SearchHistory

import adapter.DramaTopAdapter
import adapter.HighlightDramaAdapter

import kotlin.math.min

import kotlinx.coroutines.launch

import resigned.RecommendAdapter
import resigned.SearchHistoryAdapter

import solvivan.fitStatusBar
import solvivan.isFastDoubleClick
import solvivan.onSingleClick

class SearchActivity : BaseActivity<ActivitySearchBinding>() {

    companion object {
        /**
         * hotSearchTitle becomes the search box hint; with isDirectSearch true, initView searches
         * for it at once.
         */
        fun start(context: Context, id: Long, hotSearchTitle: String, isDirectSearch: Boolean = false) {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("isDirectSearch", isDirectSearch)
            intent.putExtra("showHotShortPlay", hotSearchTitle)
            context.startActivity(intent)
        }

        /**
         * This list lives in the companion object, so it is shared by every instance for the life
         * of the process. initData fills it only while it is empty, so the first batch of up to
         * ten dramas stays until the process ends.
         */
        val hotPlayList: MutableList<DramaPlayInfo> = mutableListOf()
    }

    private val isDirectSearch by lazy {
        intent.getBooleanExtra("isDirectSearch", false)
    }

    private val hintKeyword by lazy {
        intent.getStringExtra("showHotShortPlay").orEmpty()
    }

    private val hotAdapter by lazy { DramaTopAdapter() }
    private val recommendAdapter by lazy { RecommendAdapter() }
    private val historyAdapter by lazy { SearchHistoryAdapter() }
    private val searchResultAdapter by lazy { HighlightDramaAdapter() }

    /**
     * A new instance is built by its constructor each time this activity object is created.
     */
    private val viewModel: SearchViewModel by lazy {
        SearchViewModel()
    }

    /**
     * recommendList is the pool of recommendations, shown three per page; recommendPage is the
     * current page, and hotTagOffset is the index of the next hot tag to take.
     */
    private val recommendList = mutableListOf<ExploreBean>()
    private var recommendPage = 0
    private var hotTagOffset = 0
    /**
     * hasInput only stops the input event from being logged on every keystroke; needFocus makes
     * the box request focus once per resume.
     */
    private var hasInput = false
    private var isSearching = false
    private val searchKeywords = mutableListOf<String>()
    private var needFocus = true

    /**
     * 处理搜索结果跳转
     */
    private val toSearchResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Registration happens in a field initializer, before the activity starts, as the Activity
        // Result API requires.
        onSearchResult(it)
    }

    override fun createBinding(): ActivitySearchBinding {
        return ActivitySearchBinding.inflate(layoutInflater)
    }

    /**
     * The flow collectors are started before loadHistory and loadHotSearch are triggered.
     */
    override fun initData() {
        // 开始observe数据
        initEvent()

        // 触发数据获取
        viewModel.loadHistory()

        // 热门短剧
        if (hotPlayList.isEmpty()) {
            // The source list depends on pangleSupported, and at most the first ten are used. For
            // example, 25 items give subList(0, 10) and 4 items give all 4; a null value leaves
            // the shared list empty, so a later opening tries again.
            if (ConfigManager.pangleSupported.value == true) {
                val hotPlays = ConfigManager.popularDramaList.value
                if (hotPlays != null) {
                    val max10 = hotPlays.subList(0, min(10, hotPlays.size))
                    max10.forEach { hotPlayList.add(it.toDramaPlayInfo()) }
                }
            } else {
                val hotPlays = ConfigManager.jowoRecommendList.value
                if (hotPlays != null) {
                    val max10 = hotPlays.subList(0, min(10, hotPlays.size))
                    max10.forEach { hotPlayList.add(it.toDramaPlayInfo()) }
                }
            }
        }
        // The adapter gets a copy, not the shared mutable list.
        hotAdapter.submitList(hotPlayList.toList())

        viewModel.loadHotSearch()
        // 推荐
        if (recommendList.isEmpty()) {
            AppCache.write(AppCache.read(DramaMaxApplication.getAppContext()))
            if (HomeFragment.exploreItems.isNotEmpty()) {
                // The pool takes up to 16 explore items, then every drama from HomeFragment
                // wrapped with the tag "hot". It is shuffled once, so its page order stays fixed
                // while this screen lives.
                recommendList.addAll(HomeFragment.exploreItems.subList(0, min(16, HomeFragment.exploreItems.size)))
            }
            if (HomeFragment.dramaPlayInfos.isNotEmpty()) {
                recommendList.addAll(HomeFragment.dramaPlayInfos.map {
                    ExploreBean(
                        title = it.name,
                        tag = "hot",
                        dramaPlayInfo = it
                    )
                })
            }
            recommendList.shuffle()
        }
        // The recommendation section is shown only when the pool has items.
        if (recommendList.isNotEmpty()) {
            refreshRecommend()
            binding.recommendLayout.visibility = View.VISIBLE
        } else {
            binding.recommendLayout.visibility = View.GONE
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventTracker.logEvent("6_close_search_page")
        KeyboardUtils.hideSoftInput(binding.searchEdit)
    }

    override fun onPause() {
        super.onPause()
        KeyboardUtils.hideSoftInput(binding.searchEdit)
    }

    /**
     * Coming back from SearchResultActivity lands here, which allows toSearch to run again and
     * lets the box take focus again.
     */
    override fun onResume() {
        super.onResume()
        needFocus = true
        isSearching = false
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus is requested on the first window focus after each resume, not on every focus
        // change.
        if (hasFocus && needFocus) {
            binding.searchEdit.requestFocus()
            needFocus = false
        }
    }

    override fun initView() {
        binding.toolBar.fitStatusBar(true)
        EventTracker.logEvent("6_search_page_show")
        if (hintKeyword.isNotEmpty()) {
            binding.searchEdit.hint = hintKeyword
            binding.searchEdit.setHintTextColor(getColor(R.color.white_40))
        }
        // The hint is passed as input, so it is searched even though the box is empty.
        if (isDirectSearch && hintKeyword.isNotEmpty()) {
            toSearch(hintKeyword)
        }
        // 返回
        binding.cancelButton.onSingleClick {
            // A non-empty box is cleared first, which through the TextWatcher hides the live
            // results. Only a press on an empty box closes the screen.
            if (binding.searchEdit.text.toString().isNotEmpty()) {
                binding.searchEdit.setText("")
                KeyboardUtils.hideSoftInput(binding.searchEdit)
                KeyboardUtils.hideSoftInput(binding.root)
            } else {
                finish()
            }
        }
        // 搜索按钮
        binding.ivSearch.onSingleClick {
            EventTracker.logEvent("6_search_recommend")
            // The button is visible only while the box is empty, so it searches the hint. A null
            // hint becomes an empty input, and toSearch then falls back to the typed text or the
            // hint.
            toSearch((binding.searchEdit.hint ?: "").toString())
        }
        // 删除
        binding.clearHistoryButton.onSingleClick {
            lifecycleScope.launch {
                viewModel.clearHistory()
            }
        }
        binding.searchEdit.addTextChangedListener(object : TextWatcher {
            // An empty box hides the results, clears them and resets hasInput. Otherwise the input
            // event is logged only on the first character after an empty box, and every change
            // runs a new live query.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) {
                    binding.searchResultLayout.visibility = View.GONE
                    binding.ivSearch.visibility = View.VISIBLE
                    searchResultAdapter.submitList(emptyList())
                    hasInput = false
                } else {
                    if (!hasInput) {
                        EventTracker.logEvent("6_input_contect")
                    }
                    hasInput = true
                    binding.searchResultLayout.visibility = View.VISIBLE
                    binding.ivSearch.visibility = View.GONE
                    saveKeyword(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // The search key passes an empty input, so toSearch uses the typed text, or the hint when
        // the box is empty. It returns false for the search action; every other action returns
        // true.
        binding.searchEdit.setOnEditorActionListener { v, actionId, event ->
            // 回车键
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                EventTracker.logEvent("6_click_search")
                toSearch("")
                return@setOnEditorActionListener false
            }
            return@setOnEditorActionListener true
        }

        // The clicked entry is deleted from storage and from the adapter, then searched again, and
        // toSearch adds it back with a new time.
        historyAdapter.setOnItemClickListener { item ->
            viewModel.deleteHistory(item.id)
            historyAdapter.removeItem(item)
            // 更新搜索历史
            toSearch(item.keyword)
        }
        binding.historyRecycler.addItemDecoration(object : RecyclerView.ItemDecoration() {})
        val historyLayoutManager = LinesFlexBoxLayoutManager(DramaMaxApplication.getAppContext())
        // The history chips wrap onto at most four lines.
        historyLayoutManager.setMaxLines(4)
        binding.historyRecycler.layoutManager = historyLayoutManager
        binding.historyRecycler.adapter = historyAdapter


        binding.hotRecycler.addItemDecoration(
            EdgeSpaceDecoration(0, 0, 0, SizeUtils.dp2px(17f))
        )
        // A hot drama opens the player directly and closes this screen instead of running a
        // search; the click is recorded with the drama id and the platform title.
        hotAdapter.setOnItemClickListener {
            KeyboardUtils.hideSoftInput(binding.searchEdit)
            EventTracker.logEvent("6_click_hot_search")
            // 热门剧
            viewModel.recordSearchClick(it.id.toString(), it.platform.title)
            val config = PlayerConfig(1, 0, entrance = "hot_search")
            ShortPlayerActivity.start(
                this,
                config,
                it.pangleObj,
                it.jowoObj
            )
            finish()
        }
        binding.hotRecycler.adapter = hotAdapter
        binding.searchResultRecycler.adapter = searchResultAdapter
        // A live result also opens the player and closes this screen, but without recording a
        // click.
        searchResultAdapter.setOnItemClickListener {
            val config = PlayerConfig(1, 0, entrance = "search_result")
            ShortPlayerActivity.start(this, config, it.pangleObj, it.jowoObj)
            finish()
        }
        binding.searchResultLayout.visibility = View.GONE
        binding.recommendRecycler.adapter = recommendAdapter
        binding.recommendRecycler.addItemDecoration(
            EdgeSpaceDecoration(
                left = SizeUtils.dp2px(8f), top = 0,
                right = SizeUtils.dp2px(8f), bottom = 0,
            )
        )
        recommendAdapter.setOnItemClickListener {
            // 搜索推荐
            EventTracker.logEvent("6_click_recomend")
            toSearch(it.title, it.categoryId)
        }
        binding.refreshButton.setOnClickListener { view ->
            if (view.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // 刷新
            recommendPage = (recommendPage + 1) % (recommendList.size / 3 + if (recommendList.size % 3 == 0) 0 else 1)
            refreshRecommend()
        }
    }

    /**
     * While the user types, searchKeywords holds only the current text; the result adapter uses
     * these keywords.
     */
    private fun saveKeyword(keyword: String) {
        searchKeywords.clear()
        searchKeywords.add(keyword)
        viewModel.searchByKeyword(keyword)
    }

    /**
     * The keyboard is hidden even when a search is already running. The content is chosen in
     * order: a non-empty input, then the typed text, then the hint. For example, input "" with
     * text "abc" gives "abc", and with an empty box and hint "X" gives "X".
     */
    private fun toSearch(input: String, categoryId: Long? = null) {
        KeyboardUtils.hideSoftInput(binding.searchEdit)
        if (isSearching) {
            return
        }
        val content = when {
            input.isNotEmpty() -> input
            binding.searchEdit.text?.toString()?.isNotEmpty() == true -> {
                binding.searchEdit.text.toString()
            }

            else -> {
                (binding.searchEdit.hint ?: "").toString()
            }
        }
        if (content.isEmpty()) return
        // The flag is cleared only in onResume, so clicks made before the result screen covers
        // this one cannot open it twice.
        isSearching = true
        // 保存当前搜索记录
        searchKeywords.add(content)
        val searchHistory = SearchHistory(keyword = content, time = System.currentTimeMillis())
        binding.historyLayout.visibility = View.VISIBLE
        // The new entry is shown at once, and storage is updated in a coroutine. An older entry
        // with the same keyword is deleted and removed from the adapter before the new one is
        // saved, so each keyword is stored once with the latest time.
        historyAdapter.addItem(searchHistory)
        lifecycleScope.launch {
            val result = viewModel.findHistory(content)
            if (result == null) {
                viewModel.saveHistory(searchHistory)
            } else {
                viewModel.deleteHistory(result.id)
                historyAdapter.removeItem(result)
                viewModel.saveHistory(searchHistory)
            }
        }
        // Clearing the text runs the TextWatcher's empty branch and hides the result layout, so
        // the collector drops any late live results.
        binding.searchEdit.setText("")
        searchResultAdapter.submitList(emptyList())

        val intent = Intent(this, SearchResultActivity::class.java)
        intent.putExtra("keyword", content)
        intent.putExtra("categoryId", categoryId)
        toSearchResult.launch(intent)
    }

    /**
     * A page shows three items from the pool plus three hot tags taken in turn, all shuffled
     * together. runCatching swallows any exception, and the adapter then keeps its old list.
     */
    private fun refreshRecommend() {
        runCatching {
            val start = recommendPage * 3
            val end = min(start + 3, recommendList.size)
            val pageItems = recommendList.subList(start, end)
            val hotTag = mutableListOf<ExploreBean>()
            ConfigManager.hotTagList.value?.let {
                for (t: HotTagBean in it) {
                    hotTag.add(
                        ExploreBean(
                            categoryId = t.categoryId.toLong(),
                            title = t.categoryName.toString(),
                            tag = "hot",
                            dramaPlayInfo = null
                        )
                    )
                }
            }
            val tagTo = mutableListOf<ExploreBean>()
            if (hotTag.isNotEmpty()) {
                // 从上次的位置起轮流取热门标签，补足3个
                runCatching {
                    // The loop takes tags from the offset and wraps around until it has three. For
                    // example, with 5 tags and offset 4 it takes [4], the offset becomes 0, then
                    // it takes [0, 1] and the offset becomes 2. With 2 tags it takes [0, 1], then
                    // [0] again, so a tag can appear twice.
                    while (tagTo.size < 3) {
                        val maxSize = 3 - tagTo.size
                        val size = hotTag.size - hotTagOffset
                        val min = min(maxSize, size)
                        val subList = hotTag.subList(hotTagOffset, hotTagOffset + min)
                        tagTo.addAll(subList)
                        hotTagOffset = (hotTagOffset + min) % hotTag.size
                    }
                }
            }
            // Tags are wrapped again with the tag "hotTag", which keeps them apart from the pool
            // items tagged "hot".
            val sumList = mutableListOf<ExploreBean>()
            sumList.addAll(pageItems)
            tagTo.forEach {
                sumList.add(
                    ExploreBean(
                        categoryId = it.categoryId,
                        title = it.title,
                        tag = "hotTag",
                        dramaPlayInfo = null
                    )
                )
            }
            recommendAdapter.setList(sumList.shuffled())
        }
    }

    private fun onSearchResult(result: ActivityResult) {
        // The result screen may return text to edit. Setting it puts the cursor at the end and,
        // through the TextWatcher, runs a new live search.
        val content = result.data?.getStringExtra("content") ?: ""
        if (content.isNotEmpty()) {
            runCatching {
                binding.searchEdit.setText(content)
                binding.searchEdit.setSelection(content.length)
                lifecycleScope.launch {
                    binding.searchEdit.requestFocus()
                    // Clearing needFocus stops onWindowFocusChanged from requesting focus again
                    // after the resume that follows.
                    needFocus = false
                }
            }
        }

    }

    private fun initEvent() {
        lifecycleScope.launch {
            // Each flow is collected for as long as lifecycleScope lives; the hot searches are
            // dropped here.
            viewModel.recommendFlow().collect { }
        }

        lifecycleScope.launch {
            // Each emission replaces the whole history list, and the section is hidden when the
            // list is empty.
            viewModel.historyFlow().collect {
                historyAdapter.setList(it)
                binding.historyLayout.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
            }
        }

        lifecycleScope.launch {
            viewModel.searchResultFlow().collect {
                // An answer that comes after the box was cleared or the search submitted is not shown.
                if (binding.searchResultLayout.visibility != View.VISIBLE) return@collect
                searchResultAdapter.updateKeywords(searchKeywords)
                // updateKeywords rebinds nothing, and submitList leaves unchanged rows as they are.
                searchResultAdapter.notifyItemRangeChanged(0, searchResultAdapter.itemCount)
                searchResultAdapter.submitList(it)
            }
        }
    }
}
