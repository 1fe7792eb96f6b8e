/*
 * Shows the new-test guide screen and, on back press, logs an analytics event and opens the camera
 * flow with the back stack cleared. Dependencies come from the app container in onCreate, before
 * the layout and the button listener are set up.
 */
package io.healthy.dip.guides

import android.os.Bundle
import android.view.View
import io.healthy.dip.R
import io.healthy.dip.base.BaseActivity
import unnamed.Analytics
import unnamed.AnalyticsEvent
import unnamed.AppContainer
import unnamed.CameraLauncher
import unnamed.DispatchingClickListener

class RecentTestNewActivity : BaseActivity() {

    /**
     * Assigned in onCreate before super.onCreate; as a lateinit it throws if read earlier.
     */
    lateinit var analytics: Analytics

    /**
     * Skips the default back handling: it logs with isBack true and launches the camera instead.
     */
    override fun onBackPressed() {
        trackNewTestNavigation(true)
    }

    override fun onCreate(savedInstances: Bundle?) {
        val component = AppContainer.component
        component.inject(this)
        val examFolderStorage = component.examFolderStorage()
        analytics = component.analytics()
        super.onCreate(savedInstances)
        setContentView(R.layout.recent_test_activity_new)
        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        findViewById<View>(R.id.button).setOnClickListener(DispatchingClickListener(this))
    }

    fun trackNewTestNavigation(isBack: Boolean) {
        analytics.logEvent(
            AnalyticsEvent.GUIDE_RECENT_TEST_BUTTON_NEW,
            isBack
        )
        CameraLauncher.launch(
            activity = this,
            finish = false,
            addIntro = false,
            clearStack = true
        )
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
