/*
 * Drives the search screens against the loopback player servers. SearchActivity lists live matches
 * with the keyword highlighted and saves submitted keywords to the "search_history" preferences.
 * It then starts SearchResultActivity with the keyword as an extra. The result page orders matches
 * best first and shows an empty tip when nothing matches. setUp waits for ConfigManager's Jowo hot
 * list to be non-empty before any screen opens.
 */
package com.velretix.drama.max.ui

import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import adapter.DramaTopAdapter
import adapter.HighlightDramaAdapter
import com.velretix.drama.max.aos.R
import com.velretix.drama.max.data.ConfigManager
import databinding.ActivitySearchResultBinding
import j.drama.play.jowosdk.sdk.until
import loopback.LoopbackServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    private lateinit var server: LoopbackServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        server = startPlayerServers()
        ConfigManager.requestJowoHotList()
        until("JOWO dramas") { ConfigManager.jowoRecommendList.value!!.isNotEmpty() }
    }

    @After fun tearDown() { server.stop() }

    private fun resultPage(keyword: String): ActivitySearchResultBinding {
        val intent = Intent(app, SearchResultActivity::class.java).putExtra("keyword", keyword)
        // The page is created, started and resumed, and its binding is returned for the checks.
        return Robolectric.buildActivity(SearchResultActivity::class.java, intent).setup().get().binding
    }

    @Test fun aKeywordThatMatchesNothingShowsTheEmptyTip() {
        val page = resultPage("zzzz")
        // Results arrive asynchronously, so the test polls until the empty tip becomes visible.
        until("the empty tip") { page.emptyView.visibility == View.VISIBLE }
        assertEquals("No dramas found for \"zzzz\"", page.emptyTipText.text.toString())
        // The adapter is present but holds no rows.
        assertEquals(0, page.recyclerView.adapter!!.itemCount)
    }

    private fun searchPage(): SearchActivity =
        Robolectric.buildActivity(SearchActivity::class.java, Intent(app, SearchActivity::class.java)).setup().get()

    @Test fun typingListsMatchesHighlightedAndSubmitOpensTheResultsBestMatchFirst() {
        val page = searchPage()
        val recycler = page.binding.searchResultRecycler
        val live = recycler.adapter as HighlightDramaAdapter
        /** The part of the shown row "The Luna Who Left" marked for the keyword. */
        fun marked(): String = runCatching {
            // marked finds the row of the named drama and reads its name as a Spanned with exactly
            // one ForegroundColorSpan. runCatching turns a missing row or span into "", so the
            // until calls can keep polling.
            val name = recycler.row(live.currentList.indexOfFirst { it.name == "The Luna Who Left" }).findViewById<TextView>(R.id.tv_name).text as Spanned
            val span = name.getSpans(0, name.length, ForegroundColorSpan::class.java).single()
            name.substring(name.getSpanStart(span), name.getSpanEnd(span))
        }.getOrDefault("")
        // Typed key by key, the rows shown follow the keyword.
        page.binding.searchEdit.setText("th")
        // "th" was typed but "Th" is marked, so matching ignores case and the span covers the
        // title's own letters.
        until("\"Th\" marked") { marked() == "Th" }
        page.binding.searchEdit.append("e")
        until("\"The\" marked") { marked() == "The" }
        assertEquals(View.VISIBLE, page.binding.searchResultLayout.visibility)
        // The best match is listed first.
        assertEquals("The Luna Who Left", live.currentList.first().name)

        page.binding.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The result page is started for a result and receives the keyword as typed, in lower
        // case.
        val next = shadowOf(page).nextStartedActivityForResult.intent
        assertEquals("the", next.getStringExtra("keyword"))
        // Submitting hides the live match list.
        assertEquals(View.GONE, page.binding.searchResultLayout.visibility)
        val results = Robolectric.buildActivity(SearchResultActivity::class.java, next).setup().get().binding
        until("results") { results.recyclerView.adapter!!.itemCount > 0 }
        val shown = (results.recyclerView.adapter as HighlightDramaAdapter).currentList.map { it.name }
        // Only the first three result titles and their order are checked.
        assertEquals(listOf("The Luna Who Left", "The CEO's Hidden Bride", "Divorced, Then Adored"), shown.take(3))
    }

    @Test fun theHotRanksFollowTheListWhenADramaLeavesItsTop() {
        ConfigManager.requestPopularDrama(1, 10)
        // The popular list is loaded first so the hot list has more than one drama to rank.
        until("hot plays") { ConfigManager.popularDramaList.value!!.size > 1 }
        val hot = searchPage().binding.hotRecycler
        val ranked = hot.adapter as DramaTopAdapter
        until("hot dramas") { ranked.itemCount > 1 }
        fun rank(i: Int) = hot.row(i).findViewById<TextView>(R.id.tv_rank).text.toString()
        // Ranks are 1-based, so the second row shows "2".
        assertEquals("2", rank(1))
        val second = ranked.currentList[1]
        // Dropping the first item moves the rest up, so the former second drama must now show rank
        // 1; ranks follow the current position, not a fixed value per drama.
        ranked.submitList(ranked.currentList.drop(1))
        until("the shorter list") { ranked.currentList.first() == second }
        assertEquals("1", rank(0))
    }

    @Test fun aSearchIsKeptInTheHistoryUntilItIsCleared() {
        val page = searchPage()
        page.binding.searchEdit.setText("Queen")
        page.binding.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The history list updates at once on submit, while the stored copy is written later,
        // hence the until below.
        assertEquals(1, page.binding.historyRecycler.adapter!!.itemCount)
        until("the search saved") { app.getSharedPreferences("search_history", 0).getString("history", "")!!.contains("Queen") }
        // A new search page reads the history back from the preferences.
        val again = searchPage()
        until("the stored history") { again.binding.historyRecycler.adapter!!.itemCount == 1 }
        assertEquals(View.VISIBLE, again.binding.historyLayout.visibility)
        again.binding.clearHistoryButton.performClick()
        until("an empty history") { again.binding.historyRecycler.adapter!!.itemCount == 0 }
        // Clearing empties the list and hides the whole history section.
        assertEquals(View.GONE, again.binding.historyLayout.visibility)
    }
}
