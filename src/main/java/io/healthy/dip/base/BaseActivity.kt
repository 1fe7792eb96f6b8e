package io.healthy.dip.base

import androidx.appcompat.app.AppCompatActivity
import unnamed.Analytics
import unnamed.Dependencies

/**
 * Base of the app's activities: the preferences and the analytics its screens use.
 */
abstract class BaseActivity : AppCompatActivity() {
    lateinit var dependencies: Dependencies
    lateinit var analyticsLogger: Analytics
}
