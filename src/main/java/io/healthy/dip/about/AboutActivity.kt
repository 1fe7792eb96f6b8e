/*
 * Hosts an AboutFragment in a container view inside a secured base activity, and closes with a
 * custom transition when back is pressed.
 */
package io.healthy.dip.about

import android.os.Bundle
import android.widget.FrameLayout
import io.healthy.dip.R
import io.healthy.dip.base.BaseSecuredActivity
import unnamed.AboutFragment

class AboutActivity : BaseSecuredActivity() {

    lateinit var fragmentContainer: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(2131558428)

        fragmentContainer = findViewById(R.id.fl_about_fragment_container)

        val ft = supportFragmentManager.beginTransaction()
        // A recreated activity already has the restored fragment.
        if (savedInstanceState == null) ft.add(fragmentContainer.id, AboutFragment(), null)
        // On a fresh start the transaction holds one add and is committed; on recreation it stays
        // empty and is skipped.
        if (!ft.isEmpty) ft.commit()
    }

    override fun onBackPressed() {
        finish()
        overridePendingTransition(2130772026, 2130772014)
    }

    companion object
}
