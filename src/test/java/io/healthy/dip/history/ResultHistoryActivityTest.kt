package io.healthy.dip.history

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
    fun listsTheStoredResultAndBackCloses() {
        val app = RuntimeEnvironment.getApplication()
        val createdAt = 1_700_000_000_000L
        val urineResult = JSONObject().put("createdAt", createdAt).put("patchResults", JSONArray().put(JSONObject()))
        AppContainer.component.serializer.get()
            .write(JSONObject().put("urineResult", urineResult), filename = "resultHistory.json")

        val controller = Robolectric.buildActivity(ResultHistoryActivity::class.java).setup()
        val activity = controller.get()
        val recycler = activity.findViewById<android.view.ViewGroup>(R.id.fl_fragment_container).getChildAt(0) as RecyclerView
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 1000)

        val row = recycler.getChildAt(0) as TextView
        assertEquals(app.getString(R.string.results_portal_test_result_date, Date(createdAt).formatLocalized(app)), row.text.toString())

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
