/*
 * Drives QuestionnaireRepository end to end against a local BackendServer, with the app graph
 * built around it by graphFor. A single test walks one order's questionnaires in sequence. A fetch
 * is refused before sign-up, and fetches succeed after it. A new repository instance reads the
 * saved templates back. Answers are sent, cleared locally and fetched again, and the PCP section
 * is skipped. Each step relies on the state the steps before it left, so the order of calls
 * matters.
 */
package io.healthy.dip.questionnaire

import io.healthy.dip.questionnaire.QuestionnaireRepository.QuestionnaireSection
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.BackendServer
import unnamed.graphFor
import unnamed.AppComponent
import unnamed.QuestionnaireResult
import unnamed.signUp

@RunWith(RobolectricTestRunner::class)
class QuestionnaireRepositoryTest {
    private lateinit var backend: BackendServer
    private lateinit var component: AppComponent

    @Before
    fun startBackend() {
        // Port 0 lets the server pick a free port, and graphFor wires the component to that
        // running backend, so it must come after start.
        backend = BackendServer.start(0)
        component = graphFor(backend)
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun fetchesKeepsSendsAndSkipsQuestionnaires() = runBlocking {
        // This one instance from the provider is used throughout; `reloaded` below is the only
        // other repository.
        val repo = component.questionnaireRepositoryProvider.get()
        // Before sign-up the server answers 401, which no retry can mend.
        val refused = repo.fetchQuestionnaires("order-1") as QuestionnaireResult.Error
        assertEquals(QuestionnaireError.FATAL_SERVER_ERROR, refused.exception)
        assertFalse(refused.exception.isRecoverable())

        // Sign-up gives later calls their credentials, so the same fetch that was refused above
        // now succeeds.
        signUp(component.server.get(), backend)
        assertTrue(repo.fetchQuestionnaires("order-1") is QuestionnaireResult.Success)
        assertTrue(repo.fetchPcpQuestionnaire("order-1") is QuestionnaireResult.Success)
        // A repository built afresh finds the templates on disk.
        val reloaded = QuestionnaireRepository(component.server.get(), component.dispatcherProvider.get(), component.serializer.get())
        // The id on each section's template shows that both fetches above stored all three
        // templates for a new instance to read.
        assertEquals("symptoms", reloaded.getState(QuestionnaireSection.SYMPTOMS).template?.questionnaireId)
        assertEquals("eligibility", reloaded.getState(QuestionnaireSection.ELIGIBILITY).template?.questionnaireId)
        assertEquals("pcp", reloaded.getState(QuestionnaireSection.PCP).template?.questionnaireId)

        // Each section is initialized before its answers are updated, and both updates pass true.
        repo.initialize(QuestionnaireSection.SYMPTOMS)
        repo.updateAnswers(QuestionnaireSection.SYMPTOMS, true, JSONObject().put("symptoms", JSONArray().put(2)))
        repo.initialize(QuestionnaireSection.ELIGIBILITY)
        repo.updateAnswers(QuestionnaireSection.ELIGIBILITY, true, JSONObject().put("age_range", JSONArray().put(2)))
        assertTrue(repo.setQuestionnaireAnswers("order-1") is QuestionnaireResult.Success)
        // Clearing the local answers means the values read after the next fetch come from the
        // server: the 2 sent for each section comes back.
        repo.resetAnswers()
        assertTrue(repo.fetchQuestionnaires("order-1") is QuestionnaireResult.Success)
        assertEquals(2, repo.getSymptomsAnswers()!!.answers!!.getJSONArray("symptoms").getInt(0))
        assertEquals(2, repo.getEligibilityAnswers()!!.answers!!.getJSONArray("age_range").getInt(0))

        // Skipping PCP makes its confirmation status Confirmed with "SKIPPED".
        assertTrue(repo.setPcpSkipped("order-1") is QuestionnaireResult.Success)
        assertEquals(QuestionnaireResult.Confirmed("SKIPPED"), repo.getPcpConfirmationStatus())
    }
}
