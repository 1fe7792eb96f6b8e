package unnamed

import android.os.Looper
import io.healthy.dip.opening.OpeningActivity
import io.healthy.dip.questionnaire.QuestionnaireRepository.QuestionnaireSection
import io.healthy.urine.model.PreScanFlowState.InitializationFlowState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.BackendServer

@RunWith(RobolectricTestRunner::class)
class FlowInitializationTest {
    @Test
    fun signedInOpeningTakesTheOrderAndItsChatSectionsAndWalksTheFlowToDone() {
        val backend = BackendServer.start(0)
        val component = graphFor(backend).also { AppContainer.component = it }
        component.openingRepositoryProvider.get().setOnboardingDone()
        runBlocking { signUp(component.server.get(), backend) }

        Robolectric.buildActivity(OpeningActivity::class.java).setup()
        val state = { component.model.get().state.preScanFlowState.initializationFlowState }
        // The steps' calls run on the IO dispatcher and the state changes come back on the main looper.
        for (i in 1..100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (state() == InitializationFlowState.DONE) break
            Thread.sleep(50)
        }
        backend.stop()
        assertEquals(InitializationFlowState.DONE, state())
        assertNotNull(component.orderManager.get().examInfo?.orderId)
        assertEquals(true, component.model.get().state.scanFlowState.withPcpFlow)
        assertNotNull(component.questionnaireRepositoryProvider.get().getState(QuestionnaireSection.PCP).template)
        // After the PCP fetch, the next flow gives the order its chat sections.
        assertEquals(OrderValue.Symptoms("true"), component.orderManager.get().orders[OrderSection.Type.SYMPTOMS])
        // The server's order is an eligibility one, so its eligibility and symptoms questionnaires come last.
        assertEquals(ExamInfo.Type.ELIGIBILITY, component.orderManager.get().examInfo?.type)
        assertNotNull(component.questionnaireRepositoryProvider.get().getState(QuestionnaireSection.SYMPTOMS).template)
    }
}
