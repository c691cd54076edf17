/*
 * Shows one alert's title, update time and HTML body, taken either from an Alert passed in the
 * arguments or fetched by id through the presenter, whose onLoading, onSuccess and onFailed
 * callbacks switch the state view. A successful fetch also asks the HomeFragment found under its
 * class-name tag to reload its list. Taps on links inside the WebView are intercepted: the WebView
 * itself never navigates, and only links that pass isURL are handed to an external ACTION_VIEW
 * intent.
 */
package com.synolor.keyalert.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.synolor.keyalert.R
import com.synolor.keyalert.base.BaseFragment
import com.synolor.keyalert.contract.AlertDetailContract
import com.synolor.keyalert.contract.impl.AlertDetailPresenterImpl
import com.synolor.keyalert.model.Alert
import com.synolor.keyalert.model.AlertsRes
import com.synolor.keyalert.util.Tool
import kotlinx.android.synthetic.main.fragment_alert_detail.*

class AlertDetailFragment : BaseFragment(), AlertDetailContract.IAlertDetailView{
    private val presenter by lazy { AlertDetailPresenterImpl(this, context) }
    private var alert : Alert? = null
    private var msgID = ""

    override fun onLoading() {
        stateView?.showLoading()
    }

    override fun onSuccess(bean: AlertsRes) {
        stateView?.showContent()
        // With null or empty data this returns through onFailed before assigning, so alert keeps
        // its previous value and the message is ignored.
        alert = bean.data?.firstOrNull() ?: return onFailed(bean.msg.toString())
        alert_title.text = alert!!.title
        alert_date.text = alert!!.update_time
        // The template turns a null content into the text "null" rather than failing.
        alert_content?.let { loadHtmlByWebView(it, "${alert!!.content}") }
        refreshHomeFragment()
    }

    private fun refreshHomeFragment() {
        // Nothing happens unless HomeFragment was added with its class name as tag.
        fragmentManager?.findFragmentByTag(HomeFragment::class.java.name)?.let {
            val fragment: HomeFragment = it as HomeFragment
            fragment.loadRefreshData()
        }
    }

    override fun onFailed(err: String) {
        stateView?.showRetry()
    }

    override fun initView(): View = View.inflate(context, R.layout.fragment_alert_detail, null)

    override fun initData() {
        // An Alert argument is shown at once; otherwise a non-empty id triggers a fetch; with
        // neither, or with no arguments at all, the fragment goes back.
        if(arguments != null){
            alert = arguments!!.getSerializable("alert") as Alert?
            msgID = arguments!!.getString("id", "")

            if(alert != null){
                alert_title.text = alert?.title
                alert_date.text = alert?.update_time
                loadHtmlByWebView(alert_content, "${alert?.content}")
            }else{
                if(msgID.isNotEmpty()) {
                    // The fetch starts 250 ms later on the Handler of the calling thread, and its
                    // result arrives through onSuccess or onFailed.
                    Handler().postDelayed({presenter.loadData(msgID)}, 250)
                }else{
                    back()
                }
            }
        }else{
            back()
        }
    }

    private fun loadHtmlByWebView(alert_content: WebView, content: String) {
        var webSettings = alert_content.settings
        webSettings.javaScriptEnabled = true
        webSettings.loadsImagesAutomatically = true
        webSettings.useWideViewPort = false
        webSettings.loadWithOverviewMode = false
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.domStorageEnabled = true
        webSettings.allowFileAccess = false
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alert_content.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            alert_content.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        alert_content.webViewClient = MyWebViewClient()
        // Relative links in the body resolve against this base URL, and breakUrlLoading strips
        // that same prefix again.
        alert_content.loadDataWithBaseURL("http://alerts.example/", Tool.formatHTML(content),"text/html; charset=UTF-8",null,null)
    }

    inner class MyWebViewClient : WebViewClient() {
        /**
         * Both overloads always return true, so every link is consumed here; this one only
         * forwards when running on API 21 or later and the request is non-null.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null) {
                breakUrlLoading(view, request.url.toString()) // 注意：需要在 API:21 及以上才能进入此方法（shouldOverrideUrlLoading(view, request.url.toString())）
            }
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            breakUrlLoading(view, url.toString())
            return true
        }

        private fun breakUrlLoading(view: WebView?, url: String) {
            var link = url.replace("http://alerts.example/","").replace("'","").replace("%22","")
            if(isURL(link)) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            }
        }
    }

    fun isURL(url: String): Boolean {
        // Only http, https or ftp links pass, and the last character must come from the narrower
        // class, so a link ending in a dot or comma is rejected and nothing opens.
        val regex = "^(https?|ftp)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]"
        return Regex(regex).matches(url)
    }

    override fun destroyView() {
        presenter.destroyView()
    }

    override fun initListener() { }

    companion object {
        /**
         * The two factories fill the "alert" and "id" keys that initData reads.
         */
        fun newInstance(alert: Alert): AlertDetailFragment {
            val fragment = AlertDetailFragment()
            fragment.arguments = Bundle().also {
                it.putSerializable("alert", alert)
            }
            return fragment
        }

        fun newInstance(id: String): AlertDetailFragment {
            val fragment = AlertDetailFragment()
            fragment.arguments = Bundle().also {
                it.putString("id", id)
            }
            return fragment
        }
    }


}
