package io.healthy.dip.base

import android.os.Bundle
import android.view.WindowManager

/**
 * Base of the screens that show the user's health data: kept out of screenshots and the recent-apps preview.
 */
abstract class BaseSecuredActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }
}
