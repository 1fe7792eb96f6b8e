package io.healthy.dip.results

import android.os.Bundle
import android.widget.LinearLayout
import io.healthy.dip.R
import io.healthy.dip.base.BaseSecuredActivity
import io.healthy.shared.views.RangedResultView
import unnamed.AppContainer

/** The results of the exam just analysed, as the results history keeps them: a row per test pad. */
class ResultsActivity : BaseSecuredActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_results)
        val rows = findViewById<LinearLayout>(R.id.resultRows)
        AppContainer.component.historyStoreProvider.get().urineResults?.patches?.forEach {
            rows.addView(RangedResultView(this, null).apply { show(it) })
        }
    }
}
