/*
 * Tests Store with appReducer directly and no persistence, through a middleware that records each
 * action before passing it on. The tests check several things in turn. Dispatch goes through the
 * middleware to the reducers and tells subscribers. Init and flow configuration fill the state
 * slices, and ResetState restores their defaults. Loaded state with old key names is migrated. The
 * chat sound can be toggled or forced.
 */
package io.healthy.urine.model

import io.healthy.urine.core.FlowConfigurationResponse
import io.healthy.urine.core.InitResponse
import io.healthy.urine.model.reducers.Actions
import io.healthy.urine.model.reducers.appReducer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.Action

class StoreTest {
    private val seen = mutableListOf<Action>()
    /**
     * The middleware takes next and returns a function of the action that records it and then
     * calls next, so the reducers still run.
     */
    private val store = Store(appReducer, null, { next -> { action -> seen += action; next(action) } })

    @Test
    fun dispatchRunsMiddlewareAndReducersAndTellsSubscribers() {
        var updates = 0
        val subscriber = object : Store.Subscriber {
            override fun storeDidUpdate() { updates++ }
        }
        store.subscribe(subscriber)
        store.dispatch(Actions.UserAuthenticated("abc", "patient-1"))
        assertEquals("Bearer abc", store.state.clientState.sessionToken)
        assertEquals("patient-1", store.state.clientState.patientId)
        assertEquals(listOf<Action>(Actions.UserAuthenticated("abc", "patient-1")), seen)
        // One dispatch notifies the subscriber twice.
        assertEquals(2, updates)
    }

    @Test
    fun initConfigurationFillsSlicesAndResetRestoresDefaults() {
        store.dispatch(
            Actions.UpdateInitConfiguration(
                InitResponse(
                    termsUrl = "http://h/terms", faqUrl = "", singleFrameFlag = 1, scaleNumerical = true,
                    pcpConfig = InitResponse.PcpConfig(enabled = true, mandatory = null)
                )
            )
        )
        with(store.state) {
            // "?embedded" is added to the terms URL, while the empty FAQ URL stays empty.
            assertEquals("http://h/terms?embedded", clientState.termsUrl)
            assertEquals("", clientState.faqUrl)
            // singleFrameFlag 1 turns single-frame on.
            assertTrue(clientState.isSingleFrameEnabled)
            assertTrue(resultsState.isScaleNumerical)
            assertTrue(scanFlowState.withPcpFlow)
            // A null mandatory flag reads as false, even with PCP enabled.
            assertFalse(scanFlowState.pcpFlowMandatory)
        }
        store.dispatch(Actions.UpdateFlowConfiguration(FlowConfigurationResponse(manualExposureEnabled = true)))
        assertTrue(store.state.scanFlowState.manualExposureEnabled)
        // A flag the response leaves out stays false.
        assertFalse(store.state.scanFlowState.manualWhiteBalanceEnabled)
        store.dispatch(Actions.ResetState)
        // ResetState empties the terms URL and turns the PCP flow off.
        assertEquals("", store.state.clientState.termsUrl)
        assertFalse(store.state.scanFlowState.withPcpFlow)
    }

    @Test
    fun storedStateWithOldKeyNamesIsMigrated() {
        // The stored JSON uses the old names "accessToken" and "firebaseMixpanelId".
        val stored = """{"build":"230","clientState":{"accessToken":"Bearer old","firebaseMixpanelId":"g-1","partner":"p"}}"""
        store.dispatch(Actions.PersistedStateLoaded(fromJsonString<PersistedState>(stored)))
        // MigrateDataStoreKeys runs after the load, moving the old names' values to sessionToken
        // and globalId, while other keys such as partner keep their values.
        store.dispatch(Actions.MigrateDataStoreKeys)
        with(store.state.clientState) {
            assertEquals("Bearer old", sessionToken)
            assertEquals("g-1", globalId)
            assertEquals("p", partner)
        }
    }

    @Test
    fun chatSoundTogglesAndOverrides() {
        val before = store.state.scanFlowState.isSoundOn
        // With no argument the toggle flips the current value; with true it sets sound on whatever
        // the state was.
        store.dispatch(Actions.ToggleChatSound())
        assertEquals(!before, store.state.scanFlowState.isSoundOn)
        store.dispatch(Actions.ToggleChatSound(true))
        assertTrue(store.state.scanFlowState.isSoundOn)
    }
}
