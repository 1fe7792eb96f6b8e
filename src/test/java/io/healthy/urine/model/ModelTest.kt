/*
 * Tests Model against real PersistenceService storage under Robolectric. It covers saved state
 * read back by a new Model, the store.bin fallback when the preferences are empty, and the
 * main-thread check on dispatch. It also covers preference and key migration, the next-flow
 * answer, and the chat sound toggle with its analytics event. The tests build new Model instances
 * over the same app, so whatever one saves is what a later load reads.
 */
package io.healthy.urine.model

import io.healthy.urine.core.NextFlowResponse
import io.healthy.urine.model.reducers.Actions
import kotlinx.serialization.json.jsonObject
import org.json.JSONObject
import unnamed.Analytics
import unnamed.AnalyticsTracker
import unnamed.ExamFolderStore
import unnamed.OrderManager
import unnamed.OrderSection
import unnamed.OrderValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.PersistenceService
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ModelTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun savedStateIsRestoredByANewModel() {
        // dispatchAndSave takes several actions at once; the second sets token "t" and patient
        // "p".
        Model(PersistenceService(app)).dispatchAndSave(Actions.UpdatePartner("boots"), Actions.UserAuthenticated("t", "p"))
        val restored = Model(PersistenceService(app)).apply { load() }
        assertEquals("boots", restored.state.clientState.partner)
        // UserAuthenticated stores the token behind a "Bearer " prefix: "t" becomes "Bearer t".
        assertEquals("Bearer t", restored.state.clientState.sessionToken)
    }

    @Test
    fun loadFallsBackToStoreBinAndDeletesIt() {
        // The app's start saved a state already; the fallback is for installs that have none.
        app.getSharedPreferences("persistence", 0).edit().clear().commit()
        // A JSON state with partner "old" is written where no saved preference exists.
        val file = File(app.filesDir, "store.bin").apply { writeText("""{"clientState":{"partner":"old"}}""") }
        val model = Model(PersistenceService(app)).apply { load() }
        assertEquals("old", model.state.clientState.partner)
        // load deletes the file after reading it, so the fallback is read at most once.
        assertFalse(file.exists())
    }

    @Test
    fun dispatchOffTheMainThreadThrows() {
        var error: Throwable? = null
        // runCatching keeps the exception raised on the other thread, and join waits so `error` is
        // set before the assertion.
        Thread { error = runCatching { Model(PersistenceService(app)).dispatch(Actions.ResetState) }.exceptionOrNull() }
            .apply { start(); join() }
        // Dispatching off the main thread throws IllegalThreadStateException.
        assertTrue(error is IllegalThreadStateException)
    }

    @Test
    fun preferenceMigrationFillsTheStateAndIsSaved() {
        // The positional arguments fill client and results state; the assertions tie the token,
        // device id, support email, false consent and 12 hours to their places.
        Model(PersistenceService(app)).dispatchAndSave(
            Actions.MigratePreferenceData(
                "Bearer old", "p-7", 3, "+1555", "dev-1", "g-9", "boots", 12, true,
                null, null, null, null, null, "help@x", null, false
            )
        )
        // A fresh Model reads the state, so this proves the migration was saved as well as
        // applied.
        with(Model(PersistenceService(app)).apply { load() }.state) {
            assertEquals("Bearer old", clientState.sessionToken)
            assertEquals("dev-1", clientState.deviceUuid)
            assertEquals("help@x", clientState.supportEmail)
            assertFalse(clientState.isConsented)
            assertEquals(12, resultsState.symptomsExpirationHours)
        }
    }

    @Test
    fun keyMigrationMovesEachOldKeyThatIsTherePastOnesThatAreMissing() {
        val stored = kotlinx.serialization.json.buildJsonObject { put("firebaseMixpanelId", kotlinx.serialization.json.JsonPrimitive("g-1")) }
        // "accessToken" is absent and skipped, and the value of "firebaseMixpanelId" moves to
        // "globalId".
        val migrated = stored.updateKeys(listOf("accessToken" to "sessionToken", "firebaseMixpanelId" to "globalId"))
        // A JSON string primitive prints with its quotes.
        assertEquals("\"g-1\"", migrated.jsonObject["globalId"].toString())
    }

    @Test
    fun nextFlowAnswerFillsTheOrdersAndTheSurveyUrl() {
        val orders = OrderManager(ExamFolderStore(app))
        val model = Model(PersistenceService(app))
        // The answer carries a symptoms section "s-flow" and server properties with a survey URL
        // and false.
        model.processNextFlowResult(
            orders,
            NextFlowResponse(
                NextFlowResponse.ChatDependencies(symptoms = NextFlowResponse.Section("s-flow")),
                NextFlowResponse.ServerProperties("http://h/survey", false)
            )
        )
        // Only the symptoms order is filled, the one section the answer carries.
        assertEquals(mapOf(OrderSection.Type.SYMPTOMS to OrderValue.Symptoms("s-flow")), orders.orders)
        assertEquals("http://h/survey", model.state.clientState.surveyUrl)
        assertFalse(model.state.clientState.isConsented)
    }

    @Test
    fun chatSoundToggleLogsTheNewStateAndResetTurnsItOn() {
        val events = mutableListOf<Pair<String, JSONObject>>()
        // Only track records events; the tracker's other calls do nothing.
        val analytics = Analytics(object : AnalyticsTracker {
            override fun track(eventName: String, properties: JSONObject) { events += eventName to properties }
            override fun mark(name: String) {}
            override fun flush() {}
            override fun setProperty(property: Pair<String, Any>) {}
            override fun removeProperty(name: String) {}
        })
        val model = Model(PersistenceService(app))
        // From the default of sound on, one toggle turns it off and logs exactly one event.
        model.toggleChatSound(analytics)
        assertFalse(model.state.scanFlowState.isSoundOn)
        assertEquals("Sound Click", events.single().first)
        assertEquals("Off", events.single().second.getString("Sound State"))
        // The reset turns sound back on after the toggle.
        model.resetChatSound()
        assertTrue(model.state.scanFlowState.isSoundOn)
    }
}
