package unnamed

import io.healthy.core.exam.ExamCallback
import io.healthy.urine.model.Model
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    @Test
    fun examResultsSetTheDoctorNotesFlagAndAMalformedValueLeavesIt() {
        val model = AppContainer.component.model.get()
        val callback = ExamCallback(object : ExamCallback.StoreHolder {
            override val store: Model = model
        })

        TaskRunnable(callback, JSONObject().put("withDoctorNotes", true)).run()
        assertTrue(model.state.resultsState.hasDoctorNotes)

        TaskRunnable(callback, JSONObject().put("withDoctorNotes", "maybe")).run()
        assertTrue(model.state.resultsState.hasDoctorNotes)

        TaskRunnable(callback, JSONObject()).run()
        assertFalse(model.state.resultsState.hasDoctorNotes)
    }
}
