package com.syvilix.flyelephant.main

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.base.MyBaseActivity

/**
 * Shows the web page of the "url" extra under the "title" extra (user agreement, privacy policy).
 */
class WebActivity : MyBaseActivity() {
    var pageTitle: String = ""
    var pageUrl: String = ""

    override fun bindLayout(): Int {
        return R.layout.activity_web
    }

    override fun initParams(bundle: Bundle?) {
        pageTitle = bundle?.getString("title") ?: ""
        pageUrl = bundle?.getString("url") ?: ""
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = pageTitle
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.wv)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open in this WebView, not in a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(pageUrl)
    }

    override fun doBusiness(mContext: Context?) {
    }
}
