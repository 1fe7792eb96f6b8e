/*
 * Runs TaskRunnable with an exam service's results callback and JSON payloads, and checks how
 * withDoctorNotes sets the model's hasDoctorNotes flag.
 */
package unnamed

import io.healthy.core.exam.BaseService
import io.healthy.dip.core.Server
import io.healthy.dip.exam.ExamService
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    @Test
    fun examResultsSetTheDoctorNotesFlagAndAMalformedValueLeavesIt() {
        val model = AppContainer.component.model.get()
        // The results request's callback of a running exam service.
        val callback = object : BaseService.ExamCallback(Robolectric.buildService(ExamService::class.java).create().get()) {
            override fun onSuccess(t: Any?) {}

            override fun onError(e: Server.ServerException) {}
        }

        // The three runs share one model, in order: true sets the flag, the string "maybe" leaves
        // it at the true from the first run, and a missing key clears it to false.
        TaskRunnable(callback, JSONObject().put("withDoctorNotes", true)).run()
        assertTrue(model.state.resultsState.hasDoctorNotes)

        TaskRunnable(callback, JSONObject().put("withDoctorNotes", "maybe")).run()
        assertTrue(model.state.resultsState.hasDoctorNotes)

        TaskRunnable(callback, JSONObject()).run()
        assertFalse(model.state.resultsState.hasDoctorNotes)
    }
}
