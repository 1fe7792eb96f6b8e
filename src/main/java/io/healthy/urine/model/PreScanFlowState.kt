/*
 * Serializable, mutable state for the pre-scan flow, covering initialization progress, block-flow
 * alert settings, demo flags, short-flow thresholds and a disk-size value, each var defaulted.
 */
package io.healthy.urine.model

import io.healthy.dip.config.CustomBlockFlowAlertParams
import kotlinx.serialization.Serializable

/**
 * When decoding, fields missing from the input take the defaults below.
 */
@Serializable
data class PreScanFlowState(

    var initializationFlowState: InitializationFlowState = InitializationFlowState.INITIAL,

    var wasRecentTestAlertViewed: Boolean = false,
    var blockFlow: String? = null,
    var customBlockFlowAlertParams: CustomBlockFlowAlertParams? = null,
    var enabledResultsDemoFlow: Boolean = false,
    var shortFlowMinSuccessfulOrderNumber: Int = 1,
    var shortFlowMinDaysSinceLastSuccessfulOrder: Int = 60,
    var blockSubsequentTest: Boolean = false,
    var hasBloodPressureOption: Boolean = false,
    var lowDiskSpaceSize: Long = 100,
    var enabledDemoSkip: Boolean = false
) {
    /**
     * New instances start at INITIAL. Constants are serialized by name, so renaming one breaks
     * decoding of stored state.
     */
    enum class InitializationFlowState {
        INITIAL,
        CAN_START_PERFORMED,
        FLOW_CONFIGURATION_PERFORMED,
        NEXT_FLOW_PERFORMED,
        QUESTIONNAIRES_FETCHING_PERFORMED,
        PCP_FETCHING_PERFORMED,
        FAILED,
        DONE
    }
}
