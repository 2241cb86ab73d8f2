/*
 * Shows search results for a keyword from the intent and opens the player for a tapped drama.
 * initView builds the list of keywords handed to the adapter. initData starts collecting the
 * result flow and then runs the search. Tapping the search box returns its text to the caller.
 */
package com.velretix.drama.max.ui

import adapter.HighlightDramaAdapter
import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.SizeUtils
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.base.BaseActivity
import com.velretix.drama.max.data.model.DramaPlayInfo
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.ui.main.SearchViewModel
import com.velretix.drama.max.widget.SpaceItemDecoration
import databinding.ActivitySearchResultBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import solvivan.fitStatusBar
import solvivan.onSingleClick

class SearchResultActivity : BaseActivity<ActivitySearchResultBinding>() {

    private val viewModel by lazy { SearchViewModel() }
    /**
     * A missing extra gives an empty keyword, which is still added to keywordList and searched.
     */
    private val keyword by lazy { intent.getStringExtra("keyword") ?: "" }
    private val categoryId by lazy { intent.getLongExtra("categoryId", 0) }
    private val adapter by lazy { HighlightDramaAdapter() }
    private val keywordList by lazy { ArrayList<String>() }

    override fun createBinding(): ActivitySearchResultBinding {
        return ActivitySearchResultBinding.inflate(layoutInflater)
    }

    override fun initView() {
        binding.toolBar.fitStatusBar(true)
        binding.cancelButton.onSingleClick {
            finish()
        }
        binding.editText.onSingleClick {
            onConfirmClicked(it)
        }
        binding.editText.setText(keyword)

        // The full phrase goes first, followed by any parts from splitKeywords.
        keywordList.add(keyword)
        splitKeywords(keyword)
        adapter.updateKeywords(this.keywordList)
        adapter.setOnItemClickListener {
            openPlayer(it)
        }

        binding.recyclerView.addItemDecoration(SpaceItemDecoration(0, SizeUtils.dp2px(17f)))
        binding.recyclerView.setAdapter(adapter)
    }

    /**
     * Spaces win over commas. "a, b" splits on the space and the commas are stripped, giving "a"
     * and "b". "a,b" splits on the comma. A single word adds nothing.
     */
    private fun splitKeywords(keyword: String) {
        if (keyword.contains(" ")){
            val findWords = keyword.split(" ").map { it.replace(",","") }
            keywordList.addAll(findWords)
        }else if (keyword.contains(",")){
            val findWords = keyword.split(",")
            keywordList.addAll(findWords)
        }
    }

    private fun openPlayer(info: DramaPlayInfo){
        viewModel.recordSearchClick(info.id.toString(), info.platform.title)
        ShortPlayerActivity.start(
            this@SearchResultActivity,
            PlayerConfig(
                1,
                0,
                entrance = "search_result"
            ),
            info.pangleObj,
            info.jowoObj,
        )
    }

    override fun initData() {
        // The collector is launched before the search starts, so it is already running when
        // results arrive.
        initEvent()
        viewModel.searchByKeyword(keyword)
    }

    private fun initEvent(){
        lifecycleScope.launch {
            viewModel.searchResultFlow().collect { items ->
                withContext(Dispatchers.Main) {
                    // An empty result shows the empty view with the keyword in the tip. Otherwise
                    // the items are copied into a new list and submitted, and runCatching swallows
                    // any exception.
                    if (items.isEmpty()) {
                        binding.emptyTipText.text = binding.emptyTipText.context.getString(
                            R.string.search_empty_tip,
                            keyword
                        )
                        binding.emptyView.visibility = View.VISIBLE
                    } else {
                        runCatching {
                            val list = mutableListOf<DramaPlayInfo>()
                            list.addAll(items)
                            adapter.submitList(list)
                        }
                    }
                }
            }
        }

    }

    /**
     * The caller receives the text under "content" with RESULT_OK.
     */
    private fun onConfirmClicked(view: View) {
        val intent = Intent()
        intent.putExtra("content", binding.editText.text.toString())
        setResult(RESULT_OK, intent)
        finish()
    }

}
