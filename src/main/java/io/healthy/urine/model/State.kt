package io.healthy.urine.model

// Information about the state of the app, serializable as a whole.

@kotlinx.serialization.Serializable data class State(
    var clientState: ClientState,

    var examState: ExamState,

    var authState: AuthState,

    var preScanFlowState: PreScanFlowState,

    var scanFlowState: ScanFlowState,

    var resultsState: ResultsState,
)
