/*
 * Serializable snapshot of the app's state slices plus a build string; fromState fills it from a
 * live State and leaves build at its default.
 */
package io.healthy.urine.model

import kotlinx.serialization.Serializable

@Serializable
data class PersistedState(
    var build: String = "231",
    var clientState: ClientState = ClientState(),
    var authState: AuthState = AuthState(),
    var preScanFlowState: PreScanFlowState = PreScanFlowState(),
    var scanFlowState: ScanFlowState = ScanFlowState(),
    var resultsState: ResultsState = ResultsState()
) {
    companion object {
        /**
         * Shares the same slice objects held by state rather than building new ones.
         */
        fun fromState(state: State) = PersistedState(
            clientState = state.clientState,
            authState = state.authState,
            preScanFlowState = state.preScanFlowState,
            scanFlowState = state.scanFlowState,
            resultsState = state.resultsState
        )
    }
}
