/*
 * Hosts the result history fragment in one container. On back press it either closes the screen or
 * pops a fragment that was pushed on top of the history.
 */
package io.healthy.dip.history

import android.os.Bundle
import android.widget.FrameLayout
import io.healthy.dip.R
import io.healthy.dip.base.BaseSecuredActivity
import unnamed.ResultHistoryFragment

class ResultHistoryActivity : BaseSecuredActivity() {

    lateinit var fragmentContainer: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.result_history_activity)

        // Kept in a field because onBackPressed finds the visible fragment by this container's id.
        fragmentContainer = findViewById(R.id.fl_fragment_container)

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(fragmentContainer.id, ResultHistoryFragment())
        if (!transaction.isEmpty) {
            transaction.commit()
        }
    }

    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(fragmentContainer.id)

        // When the history itself is showing, back closes the activity; otherwise only the top
        // back-stack entry is popped.
        if (currentFragment is ResultHistoryFragment) {
            finish()
            // Swaps the default exit animation for the nothing and slide_down resources.
            overridePendingTransition(R.anim.nothing, R.anim.slide_down)
        } else {
            supportFragmentManager.popBackStack()
        }
    }
}
