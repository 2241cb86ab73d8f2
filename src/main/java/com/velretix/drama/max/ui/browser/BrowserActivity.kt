/*
 * Shows a title and a web page, both passed as intent extras. start() packs the URL and title,
 * initView sets the title and the close button, and initData loads the page afterwards; with no
 * URL extra, nothing is loaded.
 */
package com.velretix.drama.max.ui.browser

import android.content.Context
import android.content.Intent
import android.webkit.WebViewClient
import com.velretix.drama.max.base.BaseActivity
import databinding.ActivityBrowserBinding
import solvivan.fitStatusBar

/** A web page in the app, under its title. */
class BrowserActivity : BaseActivity<ActivityBrowserBinding>() {

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"

        /**
         * No FLAG_ACTIVITY_NEW_TASK is added, so starting from a context that isn't an Activity
         * can make startActivity fail.
         */
        fun start(context: Context, url: String, title: String) {
            val intent = Intent(context, BrowserActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
            context.startActivity(intent)
        }
    }

    override fun createBinding(): ActivityBrowserBinding = ActivityBrowserBinding.inflate(layoutInflater)

    override fun initView() {
        binding.root.fitStatusBar(true)
        binding.closeButton.setOnClickListener { finish() }
        binding.tvTitle.text = intent.getStringExtra(EXTRA_TITLE)
        // links open in this WebView rather than in another app
        binding.webView.webViewClient = WebViewClient()
    }

    override fun initData() {
        intent.getStringExtra(EXTRA_URL)?.let { binding.webView.loadUrl(it) }
    }
}
