/*
 * Shows one parenting news item. initParams reads a title and an HTML body from the launching
 * Bundle. initView puts the title in a TextView and renders the body in a WebView with JavaScript,
 * DOM storage and zoom turned on, and the nested client keeps link taps inside that WebView.
 */
package com.syvilix.flyelephant.news

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.syvilix.flyelephant.R
import com.syvilix.flyelephant.base.MyBaseActivity

/**
 * 功能： 育儿资讯详情
 */
class NewsDetailActivity : MyBaseActivity() {
    var title: String = ""
    var content: String = ""
    override fun bindLayout(): Int {
        return R.layout.activity_news
    }

    /**
     * The Bundle must carry both "title" and "content" as Strings; a null Bundle, or a missing or
     * non-String value, throws here.
     */
    override fun initParams(bundle: Bundle?) {
        title = bundle!!.get("title") as String
        content = bundle!!.get("content") as String

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = "育儿资讯"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.web_title).text = title;

        val settings = findViewById<WebView>(R.id.wv).settings
        findViewById<WebView>(R.id.wv).setWebViewClient(webViewClient())
        // Remote inspection of WebView pages is turned on only when the app is marked debuggable.
        if (0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the WebView blocks HTTP resources on HTTPS pages by default;
            // compatibility mode lets some of them load.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        settings.javaScriptEnabled = true
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        settings.domStorageEnabled = true
        settings.setSupportZoom(true)

        settings.builtInZoomControls = true

        // 内容是 HTML 文本，直接加载
        findViewById<WebView>(R.id.wv).loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)


    }

    override fun doBusiness(mContext: Context) {


    }

    // 页面内的链接都在当前 WebView 中打开
    class webViewClient : WebViewClient() {
        /**
         * Returning true tells the WebView the host has handled the navigation, so the page is
         * loaded only by the explicit loadUrl call.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

        }
    }
}
