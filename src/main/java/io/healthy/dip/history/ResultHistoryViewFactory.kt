/*
 * Base for building result-history views. Subclasses supply the root view and the footer of the
 * urine results list. The shared helper reads the history store, builds the adapter, lets the
 * subclass fill the footer and only then attaches the adapter to the RecyclerView.
 */
package io.healthy.dip.history

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import io.healthy.urine.model.Model
import unnamed.Analytics
import unnamed.AppUtils
import unnamed.Dependencies
import unnamed.Logger
import unnamed.UrineResultsAdapter

@Keep
internal abstract class ResultHistoryViewFactory(
    val model: Model,
    val analytics: Analytics,
    val context: Context,
    val appUtils: AppUtils,
    val preferences: Dependencies,
    val resultHistory: HistoryStore
) {

    abstract fun createView(activity: Activity): View

    /**
     * Inflates with no parent, so the root's XML layout params are not applied and the view is not
     * attached.
     */
    fun inflateView(view: Int): View = LayoutInflater.from(context).inflate(view, null)

    fun RecyclerView.initUrineResultsRecycler(
        showAllResults: Boolean = true,
        hideFooter: Boolean = false
    ) {
        // Throws IllegalStateException when the store holds no urine results, so the list may only
        // be set up after results exist.
        val patchResults = resultHistory.urineResults
            ?: error("Trying to set urine results recycler, but it's null")
        Logger.d(patchResults.toString())
        // hasAllResultsInfo is true only if the store has urine results and showAllResults is
        // true; showAllResults = false forces it false.
        val urineAdapter = UrineResultsAdapter(
            model = model,
            appUtils = appUtils,
            hasAllResultsInfo = resultHistory.hasUrineResults() && showAllResults,
            resultId = patchResults.resultId,
            results = patchResults.patches
        )
        urineAdapter.initFooter(hideFooter, patchResults.createdAt)
        adapter = urineAdapter
    }

    abstract fun UrineResultsAdapter.initFooter(
        hideFooter: Boolean,
        createdAt: Long
    )
}
