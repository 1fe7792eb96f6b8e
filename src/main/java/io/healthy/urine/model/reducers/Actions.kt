/*
 * Declares the app's messages as nested types under Actions, and each one implements Action from
 * unnamed. Data classes carry the payload a message needs and compare by value. Objects are single
 * shared instances with no payload. The classes with no properties make a new instance on each
 * use, and each instance equals only itself. Several exam and sync messages share a localId string
 * that ties them to one exam.
 */
package io.healthy.urine.model.reducers

import io.healthy.urine.core.FlowConfigurationResponse
import io.healthy.urine.core.InitResponse
import io.healthy.urine.model.Exam
import io.healthy.urine.model.PersistedState
import io.healthy.urine.model.PreScanFlowState
import io.healthy.urine.model.SyncState
import io.healthy.urine.others.AlgoError
import unnamed.Action

class Actions {
    data class PersistedStateLoaded(val state: PersistedState) : Action
    object ResetState : Action
    /**
     * Every property is nullable, so one message can carry any subset of these values, with null
     * standing for a value that was absent.
     */
    data class MigratePreferenceData(
        val accessToken: String?,
        val patientId: String?,
        val successCounter: Int?,
        val phoneNumber: String?,
        val deviceUuid: String?,
        val globalId: String?,
        val partner: String?,
        val symptomsExpirationHours: Int?,
        val showInAppReview: Boolean?,
        val consentUrl: String?,
        val termsUrl: String?,
        val privacyUrl: String?,
        val faqUrl: String?,
        val surveyUrl: String?,
        val supportEmail: String?,
        val supportNumber: String?,
        val isConsented: Boolean?,
    ) : Action

    object MigrateDataStoreKeys : Action

    data class UpdateInitConfiguration(val initResponse: InitResponse) : Action
    class MarkConsented() : Action
    data class OnNextFlowUpdate(val surveyUrl: String?, val isConsented: Boolean?) : Action

    data class UpdateSessionToken(
        val sessionToken: String
    ) : Action

    data class EnableSkip(val isEnabled: Boolean) : Action

    class AdvanceSuccessCounter : Action

    data class SyncStarted(val localId: String, val stage: SyncState.Stage) : Action
    class SyncFinished() : Action
    data class UpdateInitializationFlowState(val initializationFlowState: PreScanFlowState.InitializationFlowState) :
        Action
    data class MarkRecentTestAlertAsViewed(val wasViewed: Boolean) : Action

    /**
     * The default of null means ToggleChatSound() can be sent with no argument and carries no
     * override.
     */
    data class ToggleChatSound(val overrideSoundState: Boolean? = null) : Action

    data class StartWithDemoSkip(val isEnabled: Boolean) : Action

    /**
     * This property is declared with var, so unlike the other payloads it can be reassigned after
     * the message is built, and that changes the result of its equals and hashCode.
     */
    data class UpdateFlowConfiguration(
        var flowConfigurationResponse: FlowConfigurationResponse
    ) : Action
    object CleanAuthState : Action

    data class UpdatePhoneNumber(val phoneNumber: String) : Action
    data class UpdateSessionNonce(
        val sessionNonce: String
    ) : Action

    data class UpdatePartner(
        val partner: String
    ) : Action

    data class UserAuthenticated(
        val sessionToken: String,
        val patientId: String
    ) : Action

    data class UserAuthenticatedWithAnonymousSignUp(
        val accessToken: String,
        val patientId: String
    ) : Action

    data class StoreLocatorUrlUpdated(
        val storeLocatorUrl: String
    ) : Action

    data class UpdateHasDoctorNotes(val hasDoctorNotes: Boolean) : Action

    data class UpdateDoctorNoteLetterContent(val doctorsNoteLetterContent: String) : Action

    data class ExamsAdded(val exams: List<Exam>) : Action

    /**
     * Pairs the localId with an examId, so later messages keyed by that localId refer to the same
     * exam.
     */
    data class ExamCreated(
        val localId: String,
        val examId: String
    ) : Action

    data class ExamUploaded(val localId: String) : Action

    data class ExamAlgoError(
        val localId: String,
        val algoError: AlgoError,
    ) : Action

    data class ExamResultsReceived(
        val localId: String,
        val results: List<Exam.Result>
    ) : Action
}
