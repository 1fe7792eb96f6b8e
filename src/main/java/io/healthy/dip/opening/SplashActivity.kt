/*
 * Shows the splash for 1200 ms on a main-thread coroutine scope, then opens OpeningActivity with a
 * fade and finishes itself.
 */
package io.healthy.dip.opening

import android.content.Intent
import android.os.Bundle
import io.healthy.dip.base.BaseSecuredActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseSecuredActivity() {

    val scope = CoroutineScope(Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        scope.launch {
            // delay suspends the coroutine without blocking the main thread, so the splash stays
            // responsive while it waits.
            delay(1200)
            startActivity(Intent(this@SplashActivity, OpeningActivity::class.java))
            @Suppress("DEPRECATION")
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        }
    }

    // A splash left or rotated before the delay ends opens nothing; a recreated one waits anew.
    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
