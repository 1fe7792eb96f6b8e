/*
 * Reduces the scan-flow slice holding sound, demo skip, doctor-flow and camera settings; it copies
 * or defaults the previous ScanFlowState, then applies init and flow configuration responses or
 * single toggles.
 */
package io.healthy.urine.model.reducers

import io.healthy.urine.model.ScanFlowState
import unnamed.Action

fun scanFlowReducer(state: ScanFlowState?, action: Action): ScanFlowState {
    var nextState: ScanFlowState = state?.copy() ?: ScanFlowState()

    when (action) {
        is Actions.PersistedStateLoaded -> {
            nextState = action.state.scanFlowState
        }
        is Actions.MigrateDataStoreKeys -> {
            // migration applied in [clientReducer]
        }
        is Actions.MigratePreferenceData -> {
            // Only a non-null migrated value replaces the current setting.
            action.showInAppReview?.let(nextState::showInAppReview::set)
        }
        is Actions.ResetState -> {
            nextState = ScanFlowState()
        }
        is Actions.ToggleChatSound -> {
            // An explicit override wins; otherwise the flag flips, e.g. true becomes false.
            nextState.isSoundOn = action.overrideSoundState ?: !nextState.isSoundOn
        }
        is Actions.StartWithDemoSkip -> {
            nextState.withDemoSkip = action.isEnabled
        }
        is Actions.UpdateInitConfiguration -> {
            action.initResponse.run {
                // A missing PCP config or missing fields reset both flags to false, as does a
                // missing shouldSendPng.
                nextState.withPcpFlow = pcpConfig?.enabled ?: false
                nextState.pcpFlowMandatory = pcpConfig?.mandatory ?: false
                onlineDoctorActive?.let(nextState::isOnlineDoctorActive::set)
                nextState.shouldSendPng = shouldSendPng ?: false
                showInAppReview?.let(nextState::showInAppReview::set)
            }
        }
        is Actions.UpdateFlowConfiguration -> {
            action.flowConfigurationResponse.run {
                // The flow configuration replaces all three camera flags without null checks.
                nextState.manualWhiteBalanceEnabled = manualWhiteBalanceEnabled
                nextState.manualExposureEnabled = manualExposureEnabled
                nextState.customToneMappingEnabled = customToneMappingEnabled
            }
        }
    }

    return nextState
}
