/*
 * Reduces the pre-scan slice, covering initialization progress, the recent-test alert and settings
 * from the init configuration, by copying or defaulting the previous PreScanFlowState and updating
 * it per action.
 */
package io.healthy.urine.model.reducers

import io.healthy.urine.model.PreScanFlowState
import unnamed.Action

fun preScanFlowReducer(state: PreScanFlowState?, action: Action): PreScanFlowState {
    // Works on a copy so the caller's state object is not changed by the setters below.
    var nextState: PreScanFlowState = state?.copy() ?: PreScanFlowState()

    when (action) {
        is Actions.PersistedStateLoaded -> {
            nextState = action.state.preScanFlowState
            // Restored state always restarts initialization at INITIAL instead of resuming the
            // saved step.
            nextState.initializationFlowState = PreScanFlowState.InitializationFlowState.INITIAL
        }
        is Actions.MigrateDataStoreKeys -> {
            // migration applied in [clientReducer]
        }
        is Actions.ResetState -> {
            nextState = PreScanFlowState()
        }
        is Actions.UpdateInitializationFlowState -> {
            nextState.initializationFlowState = action.initializationFlowState
        }
        is Actions.MarkRecentTestAlertAsViewed -> {
            nextState.wasRecentTestAlertViewed = action.wasViewed
        }
        is Actions.UpdateInitConfiguration -> {
            action.initResponse.run {
                // These two are copied without a null check, so whatever the response holds
                // replaces the current value.
                blockFlow.let(nextState::blockFlow::set)
                customBlockFlowAlertParams.let(nextState::customBlockFlowAlertParams::set)
                // An absent flag resets to false; the settings below keep their previous value
                // when null.
                nextState.enabledResultsDemoFlow = enabledResultsDemoFlow ?: false
                shortFlowMinSuccessfulOrderNumber?.let(nextState::shortFlowMinSuccessfulOrderNumber::set)
                shortFlowMinDaysSinceLastSuccessfulOrder?.let(nextState::shortFlowMinDaysSinceLastSuccessfulOrder::set)
                blockSubsequentTest?.let(nextState::blockSubsequentTest::set)
                hasBloodPressureOption?.let(nextState::hasBloodPressureOption::set)
                lowDiskSpaceSize?.let(nextState::lowDiskSpaceSize::set)
                enabledDemoSkip?.let(nextState::enabledDemoSkip::set)
            }
        }
    }

    return nextState
}
