/*
 * Builds a blank root view and fills the urine list footer with the localized test date unless the
 * footer is hidden.
 */
package io.healthy.dip.history

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import io.healthy.dip.R
import io.healthy.urine.model.Model
import java.util.Date
import unnamed.Analytics
import unnamed.AppUtils
import unnamed.Dependencies
import unnamed.UrineResultsAdapter
import unnamed.formatLocalized

@Keep
internal class ResultHistoryViewFactoryEmpty(
    model: Model,
    analytics: Analytics,
    context: Context,
    appUtils: AppUtils,
    preferences: Dependencies,
    resultHistory: HistoryStore
) : ResultHistoryViewFactory(model, analytics, context, appUtils, preferences, resultHistory) {

    override fun createView(activity: Activity): View = View(activity.baseContext)

    override fun UrineResultsAdapter.initFooter(hideFooter: Boolean, createdAt: Long) {
        // With hideFooter true, the adapter's footer fields stay unchanged and no refresh happens.
        if (!hideFooter) {
            // Date reads createdAt as epoch milliseconds; it is formatted for the context and
            // placed into the date string resource.
            val createdAtText = Date(createdAt).formatLocalized(context)
            val text = context.getString(R.string.results_portal_test_result_date, createdAtText)
            footerDate = createdAt
            footerText = text
            notifyDataSetChanged()
        }
    }
}
