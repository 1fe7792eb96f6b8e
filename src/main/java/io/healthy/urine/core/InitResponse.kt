/*
 * Describes the JSON body of the init call for kotlinx.serialization. Every field is nullable and
 * defaults to null, so a key the server leaves out decodes to null rather than failing. A reader
 * can then tell an absent setting from one sent as false or zero.
 */
package io.healthy.urine.core

import io.healthy.dip.config.CustomBlockFlowAlertParams
import kotlinx.serialization.Serializable

/**
 * Answer of POST init: the order and the server's settings; an absent field keeps the app's value.
 */
@Serializable
data class InitResponse(
    val orderId: String? = null,
    val singleKit: Boolean? = null,
    val termsUrl: String? = null,
    val privacyUrl: String? = null,
    val consentUrl: String? = null,
    val faqUrl: String? = null,
    val surveyUrl: String? = null,
    val supportEmail: String? = null,
    val supportNumber: String? = null,
    val singleFrameFlag: Int? = null,
    val enableFollowupTests: Boolean? = null,
    val subsequentTest: Boolean? = null,
    val blockFlow: String? = null,
    val customBlockFlowAlertParams: CustomBlockFlowAlertParams? = null,
    val enabledResultsDemoFlow: Boolean? = null,
    val shortFlowMinSuccessfulOrderNumber: Int? = null,
    val shortFlowMinDaysSinceLastSuccessfulOrder: Int? = null,
    val blockSubsequentTest: Boolean? = null,
    val hasBloodPressureOption: Boolean? = null,
    val lowDiskSpaceSize: Long? = null,
    val enabledDemoSkip: Boolean? = null,
    val showAcrResultOnly: Boolean? = null,
    val scaleNumerical: Boolean? = null,
    val useUkMeasurements: Boolean? = null,
    val symptomsExpirationHours: Int? = null,
    val resultPortalMoreInfoUrl: String? = null,
    val pcpConfig: PcpConfig? = null,
    val onlineDoctorActive: Boolean? = null,
    val shouldSendPng: Boolean? = null,
    val showInAppReview: Boolean? = null,
    /** The order's kind, as [unnamed.ExamInfo.Type.code] names it. */
    val type: String? = null,
) {
    @Serializable
    data class PcpConfig(val enabled: Boolean? = null, val mandatory: Boolean? = null)
}
