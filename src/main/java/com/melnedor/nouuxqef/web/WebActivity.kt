/*
 * Shows one web page in a WebView under a title bar with a back button. initData reads the url and
 * title extras before initView configures the WebView and loads the page. Each setup turns off
 * caching and wipes cache, form data, history and cookies, so no stored state carries over between
 * pages. onDestroy tears the WebView down.
 */
package com.melnedor.nouuxqef.web

import android.content.pm.ApplicationInfo
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.melnedor.app.base.BaseActivity
import com.jf.powersave.almighty.R
import com.common.util.PrefsHelper
import com.common.util.StatusBarHelper
import kotlinx.android.synthetic.main.yx_ac_web.*

class WebActivity : BaseActivity() {

    // Both stay null when no extras arrive and become empty when a key is missing; initView skips
    // either one when it is empty.
    private var url: String? = null
    private var title: String? = null

    override fun getLayoutId(): Int {

        return R.layout.yx_ac_web
    }

    protected fun readExtras(bundle: Bundle) {
        url = bundle.getString("url", "")
        title = bundle.getString("title", "")
    }

    private val chromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
        }
    }

    private val webClient = object : WebViewClient() {

        override fun onReceivedSslError(
            view: WebView?,
            sslErrorHandler: SslErrorHandler,
            error: SslError?
        ) {
            // Any certificate error cancels the load instead of proceeding, so such pages do not
            // display.
            sslErrorHandler.cancel()
        }
    }

    protected fun initView() {
        StatusBarHelper.fitTitleBar(this, findViewById(R.id.rl_top))
        StatusBarHelper.setLightMode(this, true)
        // Settings and clients are applied before loadUrl, so the first request already uses them.
        configureWebView()
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url!!)
        }
        if (!TextUtils.isEmpty(title)) {
            tv_title.text = title
        }
        bindBackButton()
    }

    private fun configureWebView() {
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webView.webViewClient = webClient
        webView.webChromeClient = chromeClient

        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.clearCache(true)
        webView.clearFormData()
        webView.clearHistory()

        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()

        settings.setSupportZoom(true)
        settings.useWideViewPort = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.displayZoomControls = true
        settings.defaultFontSize = 12

        // Remote inspection of the page is for debuggable builds only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // Exposes this activity to page scripts as the global object named android.
        webView.addJavascriptInterface(this, "android")
    }

    override fun onResume() {
        super.onResume()
        webView.resumeTimers()
        webView.onResume()
        // Whenever currentUrl is set, each resume reloads it, so the page restarts on returning to
        // the foreground.
        if (!TextUtils.isEmpty(currentUrl)) {
            webView.loadUrl(currentUrl!!)
        }
    }

    override fun markFirstRun(bundle: Bundle?) {
        PrefsHelper.put("isFirst", true)
    }

    private var currentUrl: String? = null

    override fun initData() {
        // Extras are optional; without them initView still runs with url and title null, so
        // nothing loads and the title stays as laid out.
        val bundle = intent.extras
        if (bundle != null) {
            readExtras(bundle)
        }
        initView()
    }

    fun bindBackButton() {
        iv_back.setOnClickListener {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back always closes the activity rather than stepping through WebView history, and the
        // event still reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Exceptions while tearing down the WebView are swallowed, so they do not escape
        // onDestroy.
        try {
            webView.removeAllViews()
            webView.destroy()
        } catch (ignored: Exception) {
        }
    }
}
