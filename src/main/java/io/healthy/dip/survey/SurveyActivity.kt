/*
 * Runs the survey page in a WebView and sends the user back to the main screen when they finish or
 * leave. onCreate first takes its collaborators from the app component. It then wires a
 * WebViewClient that hides the loader and watches navigations, and a WebChromeClient that feeds
 * load progress into the same loader. Last, it loads a URL built from the model's client state and
 * the current order.
 */
package io.healthy.dip.survey

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isVisible
import io.healthy.dip.R
import io.healthy.dip.base.BaseActivity
import io.healthy.urine.model.Model
import kotlinx.android.synthetic.main.activity_survey.*
import unnamed.AppComponent
import unnamed.AppContainer
import unnamed.CameraLauncher
import unnamed.Dependencies
import unnamed.OrderManager

/**
 * Shows the survey page in a WebView. A navigation to the survey_done_url setting means the survey is done:
 * it records that and returns to the main screen.
 */
class SurveyActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        (AppContainer.component as AppComponent).let { component ->
            analyticsLogger = component.analyticsProvider.get()
            component.accountProvider.get()
            orderManager = component.orderManagerProvider.get()
            preferences = component.preferencesProvider.get()
            model = component.modelProvider.get()
        }

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_survey)

        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // This turns cookies off through the process-wide CookieManager, so the change reaches
        // more than this one WebView.
        CookieManager.getInstance()
            .setAcceptCookie(false)

        webview.settings.javaScriptEnabled = true
        webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // The loader is hidden on both finish and error, so a failed load doesn't leave it
                // showing.
                loader.isVisible = false
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                loader.isVisible = false
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // This is a prefix match: the done URL followed by any query or path suffix also
                // counts as completion.
                return if (url.startsWith(getString(R.string.survey_done_url))) {
                    preferences.put("SurveyViewed", true)
                    CameraLauncher.launchMainScreen(this@SurveyActivity, true, false, true)
                    // Returning true stops the WebView from loading the done page itself, while
                    // false lets every other URL load as normal.
                    true
                } else {
                    false
                }
            }
        }
        webview.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                loader.progress = newProgress
            }
        })

        // The URL is surveyUrl plus the current order id: surveyUrl S and orderId 42 give
        // S?orderId=42. An empty surveyUrl or a null examInfo gives an empty string instead.
        webview.loadUrl(
                model.state.let { state ->
                    if (state.clientState.surveyUrl.isNotEmpty()) {
                        orderManager.examInfo?.let {
                            state.clientState.surveyUrl + "?orderId=" + it.orderId
                        } ?: ""
                    } else {
                        ""
                    }
                }
        )
    }

    /**
     * Back makes the same main-screen call as completion, but it doesn't write the SurveyViewed
     * flag.
     */
    override fun onBackPressed() = CameraLauncher.launchMainScreen(this, true, false, true)


    lateinit var orderManager: OrderManager
    lateinit var preferences: Dependencies
    lateinit var model: Model

    companion object {
        fun getStartIntent(context: Context) = Intent(context, SurveyActivity::class.java)
    }
}
