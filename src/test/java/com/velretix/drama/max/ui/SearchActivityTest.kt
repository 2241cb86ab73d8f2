package com.velretix.drama.max.ui

import android.content.Intent
import android.view.View
import com.bytedance.sdk.shortplay.api.startSdkServer
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.helper.JowoHelper
import databinding.ActivitySearchResultBinding
import j.drama.play.jowosdk.sdk.awaitMain
import j.drama.play.jowosdk.sdk.until
import loopback.LoopbackServer
import offense.PrefsUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    private lateinit var server: LoopbackServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        server = startSdkServer()
        PrefsUtils.getInstance()?.putString2("api_base_url", server.baseUrl() + "/jowo/")
        app.getSharedPreferences("jowospUtils", 0).edit().putString("api_base_url", server.baseUrl() + "/jowo/").commit()
        app.getSharedPreferences("app_settings", 0).edit().putString("api_base_url", server.baseUrl() + "/app/").commit()
        JowoHelper.init(app)
        awaitMain<Unit> { done -> JowoHelper.addInitListener { done(Unit) } }
        ConfigManager.requestJowoHotList()
        until("JOWO dramas") { ConfigManager.jowoRecommendList.value!!.isNotEmpty() }
    }

    @After fun tearDown() { server.stop() }

    private fun resultPage(keyword: String): ActivitySearchResultBinding {
        val intent = Intent(app, SearchResultActivity::class.java).putExtra("keyword", keyword)
        return Robolectric.buildActivity(SearchResultActivity::class.java, intent).setup().get().binding
    }

    @Test fun aKeywordThatMatchesNothingShowsTheEmptyTip() {
        val page = resultPage("zzzz")
        until("the empty tip") { page.emptyView.visibility == View.VISIBLE }
        assertEquals("No dramas found for \"zzzz\"", page.emptyTipText.text.toString())
        assertEquals(0, page.recyclerView.adapter!!.itemCount)
    }
}
