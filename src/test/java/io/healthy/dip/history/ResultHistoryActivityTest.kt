/*
 * Checks that ResultHistoryActivity renders a result written straight into the history store: the
 * date header, one row per patch result, the negative interpretation text with its collapsible
 * details, and that back finishes the screen. The store's fields and its JSON file are seeded
 * before the activity is built, so the screen has that state to read when it is created.
 */
package io.healthy.dip.history

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.healthy.core.exam.PatchResult
import io.healthy.dip.R
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.AppContainer
import unnamed.formatLocalized

@RunWith(RobolectricTestRunner::class)
class ResultHistoryActivityTest {

    @Test
    fun showsTheStoredResultWithItsInterpretationAndBackCloses() {
        val app = RuntimeEnvironment.getApplication()
        val createdAt = 1_700_000_000_000L
        val patches = listOf(PatchResult("ACR", "30 mg/g", 1), PatchResult("pH", "6", 0))
        // Stored as ExamService.onResultsReceived stores results that come with an interpretation.
        val store = AppContainer.component.historyStoreProvider.get()
        store.resultsType = HistoryStore.ResultsType.RESULTS_WITH_INTERPRETATION
        store.resultsInterpretation = HistoryStore.ResultsInterpretation(HistoryStore.AppSpecificStatus.NEGATIVE_LOW, false)
        // The file mirrors the in-memory fields just set: the urine result with its timestamp and
        // patch list, the results type under its enum name, and an interpretation whose level
        // NEGATIVE_LOW matches the status set above; it is written under the name
        // resultHistory.json.
        store.fileStore.write(
            JSONObject()
                .put("urineResult", JSONObject().put("createdAt", createdAt).put("patchResults", JSONArray(patches.map { it.toJson() })))
                .put("resultsType", store.resultsType.toString())
                .put("resultsInterpretation", JSONObject().put("resultsLevel", "NEGATIVE_LOW").put("withDoctorsNotes", false)),
            "", "resultHistory.json"
        )

        val activity = Robolectric.buildActivity(ResultHistoryActivity::class.java).setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.resultsRecycler)
        // Robolectric does not lay the list out by itself, so the recycler is measured and laid
        // out by hand into a 1000 by 1000 box; without this no rows would be bound and childCount
        // would not reflect the patches.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 1000)
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }

        assertEquals(app.getString(R.string.results_portal_test_result_date, Date(createdAt).formatLocalized(app)), text(R.id.resultsDate))
        // Each patch becomes one TextView row reading name, colon, value, in list order; for
        // example PatchResult("ACR", "30 mg/g", 1) shows as "ACR: 30 mg/g", and the third
        // constructor value does not appear in the text.
        assertEquals(listOf("ACR: 30 mg/g", "pH: 6"), (0 until recycler.childCount).map { (recycler.getChildAt(it) as TextView).text.toString() })
        assertEquals(app.getString(R.string.results_info_negative), text(R.id.resultsInfoText))
        // With no confirmed doctor (UNKNOWN) the details start open; the button collapses them.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.resultsInfoText).visibility)
        activity.findViewById<View>(R.id.learnMoreButton).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.resultsInfoText).visibility)
        // After collapsing, the button label switches to the details prompt.
        assertEquals(app.getString(R.string.results_details_button), text(R.id.learnMoreButtonText))

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
