package kotlinx.android.synthetic.main.activity_survey

import android.app.Activity
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import io.healthy.dip.R

/**
 * The views of layout activity_survey, as the synthetic-views plugin would give them to an activity.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.webview: WebView get() = findViewById(R.id.webview)
val Activity.loader: ProgressBar get() = findViewById(R.id.loader)
