/*
 * Runs the chat_input_analysis script through SessionImpl, feeds it input, answers and screen
 * events, and checks the triggers it raises, in order, with their data.
 */
package unnamed

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionImplTest {
    @Test
    fun analysisScriptRunsToEachTriggerAndGoesOnAtTheScreensEvents() {
        val script = AppContainer.component.appUtils.get().loadJson("chat_input_analysis")
        // Both script flags are off for this run, and sound is on.
        val chat = SessionImpl(ChatInputConfig(script, mapOf("mandatoryPcp" to false, "demoFlowEnabled" to false), null), null, null, soundOn = true)
        val triggers = mutableListOf<Any?>()
        chat.listener = object : Session.Listener {
            override fun onTrigger(name: String, data: Any?) {
                // A trigger without data is recorded by its name alone, and a trigger with data is
                // recorded as a name-to-data pair.
                triggers += if (data == null) name else name to data
                // The success event is sent from inside the trigger callback, so the session must
                // accept an event while it is still raising a trigger.
                if (name == "ANALYSIS_KIT_ID_SEND_TAPPED_TRIGGER") chat.sendEvent(Session.Event("ANALYSIS_KIT_ID_SUCCESS_EVENT"))
            }

            override fun toggleChatSound() {}
        }
        // An event that comes before the chat waits for it is kept.
        chat.sendEvent(Session.Event("ANALYSIS_ALGO_SUCCESS_EVENT"))
        chat.start()
        assertTrue(chat.expectsInput)
        chat.input("12345678")
        // Idling 30 seconds of main-looper time lets a timed step expire, and that step raises the
        // timeout trigger with the kit id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        chat.sendEvent(Session.Event("ANALYSIS_SENDING_SUCCESS_PCP_EVENT"))
        assertEquals(listOf("Add my doctor", "Skip"), chat.answers)
        // Index 1 picks "Skip", which becomes the data of the skip trigger.
        chat.answer(1)
        chat.sendEvent(Session.Event("ANALYSIS_PCP_FLOW_FINISHED_EVENT"))
        chat.sendEvent(Session.Event("ANALYSIS_SKIPPED_PCP_EVENT"))
        // The last two answers both pick index 0, which raises the Continue trigger and then the
        // See my results trigger.
        repeat(2) { chat.answer(0) }
        assertEquals(
            listOf(
                "ANALYSIS_INTRO_COMPLETE_TRIGGER",
                "ANALYSIS_KIT_ID_SEND_TAPPED_TRIGGER" to "12345678",
                "ANALYSIS_SENDING_INTRO_COMPLETE_TRIGGER" to "12345678",
                "ANALYSIS_SENDING_TIMEOUT_TRIGGER" to "12345678",
                "ANALYSIS_PCP_SKIPPED_TRIGGER" to "Skip",
                "ANALYSIS_ELIGIBILITY_DONE_TRIGGER" to "Continue",
                "ANALYSIS_RESULTS_DONE_TRIGGER" to "See my results"
            ),
            triggers
        )
    }
}
