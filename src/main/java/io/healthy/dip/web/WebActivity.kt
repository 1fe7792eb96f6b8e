/*
 * Opens a page in a full-screen WebView: createIntent and start put the url and title in the
 * intent as extras, and onCreate reads them back, using the title as the activity's title.
 */
package io.healthy.dip.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows one web page (a link from the app's screens) under its title; back (DispatchingClickListener kind 15)
 * leaves it.
 */
class WebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE)
        // With no url extra the view loads an empty string.
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra(EXTRA_URL) ?: "") })
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"

        fun createIntent(context: Context, url: String, title: String): Intent =
            Intent(context, WebActivity::class.java).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title)

        fun start(activity: Activity, url: String, title: String) =
            activity.startActivity(createIntent(activity, url, title))
    }
}
