/*
 * Shows the recent-test results guide with partner logo and results images found by name at
 * runtime. Back presses log an analytics event and then launch the camera with the stack cleared.
 * onCreate runs in a fixed order: dependencies first, then the layout, the button listener and the
 * images.
 */
package io.healthy.dip.guides

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import io.healthy.dip.R
import io.healthy.dip.base.BaseActivity
import unnamed.Analytics
import unnamed.AnalyticsEvent
import unnamed.AppContainer
import unnamed.CameraLauncher
import unnamed.DispatchingClickListener

class RecentTestResultsActivity : BaseActivity() {

    lateinit var analytics: Analytics

    override fun onBackPressed() {
        trackResultsNavigation(true)
    }

    override fun onCreate(savedInstances: Bundle?) {
        val component = AppContainer.component
        component.inject(this)
        val examFolderStorage = component.examFolderStorage()
        // Assigned before super.onCreate so trackResultsNavigation can read it once the screen is
        // live.
        analytics = component.analytics()

        super.onCreate(savedInstances)
        setContentView(R.layout.recent_test_activity_results)
        setOnClickListeners()

        //Set partner images
        val imgId =
            resources.getIdentifier("img_partner_logo", "drawable", packageName)
        val resultsId =
            resources.getIdentifier("img_partner_results", "drawable", packageName)
        // getIdentifier returns 0 when no drawable of that name is packaged, so both names must
        // resolve before either image is set.
        if (imgId != 0 && resultsId != 0) {
            findViewById<ImageView>(R.id.logo).setImageResource(imgId)
            findViewById<ImageView>(R.id.results).setImageResource(resultsId)
        } else {
            // error throws IllegalStateException out of onCreate, so the screen cannot open if
            // either drawable is missing.
            error("RecentTestResultsActivity started but missing image resources")
        }
    }

    private fun setOnClickListeners() {
        findViewById<View>(R.id.button).setOnClickListener(DispatchingClickListener(this))
    }

    fun trackResultsNavigation(isBack: Boolean) {
        analytics.logEvent(
            AnalyticsEvent.GUIDES_RECENT_TEST_BUTTON_RESULTS,
            isBack
        )
        // Passes finish = true, where the new-test screen passes false; the other flags match.
        CameraLauncher.launch(
            activity = this,
            finish = true,
            addIntro = false,
            clearStack = true
        )
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
