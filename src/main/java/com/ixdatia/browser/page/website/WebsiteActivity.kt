/*
 * Shows the page whose URL and title arrive as intent extras put in by start; the title bar's left
 * button closes the screen, while Back first steps through the page's history.
 */
package com.ixdatia.browser.page.website

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixdatia.browser.BaseActivity
import com.ixdatia.browser.R
import com.ixdatia.browser.commonViews.TitleView

/**
 * Shows a web page (agreements, help) under a title bar.
 */
class WebsiteActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_website

    override fun initViews() {
        findViewById<TitleView>(R.id.view_title).apply {
            // A missing title extra shows as an empty title.
            setTitle(intent.getStringExtra(EXTRA_TITLE) ?: "")
            setOnClickLeftListener { finish() }
        }
    }

    override fun initData() {
        findViewById<WebView>(R.id.web_view).apply {
            // With a WebViewClient set, links load inside this WebView instead of being handed to
            // another app.
            webViewClient = WebViewClient()
            loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
        }
    }

    override fun onBackPressed() {
        val web = findViewById<WebView>(R.id.web_view)
        // Back leaves the activity only when there is no earlier page.
        if (web.canGoBack()) web.goBack() else super.onBackPressed()
    }

    override fun getPageName() = "网页"

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"

        @JvmStatic
        fun start(activity: Activity, url: String?, title: String?) {
            activity.startActivity(Intent(activity, WebsiteActivity::class.java).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title))
        }
    }
}
