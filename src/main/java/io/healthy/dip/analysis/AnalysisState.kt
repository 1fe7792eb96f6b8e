/*
 * Holds what the analysis screen shows, as plain mutable fields: the chat session, at most one
 * error and one consent step at a time, and the privacy and terms links. A null field means
 * nothing of that kind is shown.
 */
package io.healthy.dip.analysis

import unnamed.Session

/** What the analysis screen shows: its chat, the error dialog and the consent step. */
class AnalysisState {
    var session: Session? = null
    /**
     * Only one error is held, so setting a new one replaces the one before.
     */
    var error: AnalysisErrorType? = null
    var consent: ConsentStep? = null
    var privacyUrl: String? = null
    var termsUrl: String? = null

    enum class AnalysisErrorType {
        BOUNDARY_COLOR, BOUNDARY_NORMALIZER, BOUNDARY_STICK, BOUNDARY_SHADOW, BOUNDARY_FOCUS,
        BOUNDARY_REFLECTION, BOUNDARY_STICK_FACE_DOWN, BOUNDARY_GENERAL,
        EXAM_CORRUPTED, NEXT_FLOW_FATAL_ERROR, GET_QUESTIONS_FATAL_ERROR, STORE_LOCATOR_CUSTOM_URL_FATAL_ERROR,
        SENDING_NETWORK, SENDING_INFO, SENDING_SUPPORT,
        RESULTS_DRY_STICK, RESULTS_FLOW_MISMATCH, RESULTS_GENERAL_ERROR, USED_QR,
        INVALID_ID_NUMBER, GET_DOCTORS_NOTE_FATAL_ERROR
    }

    enum class ConsentStep { CONSENT, CONSENT_WARNING }
}
