/*
 * Fixes the string resources of each alert: every subclass passes title, message, positive and
 * optional negative button ids up to DialogParams, and one-button dialogs leave negative at 0. The
 * classes in DialogConfigs extend the same sealed class, so they count as its subclasses too. Each
 * is a class rather than an object, so every use builds a new, field-free instance. DialogHelper
 * then puts a dialog fragment on screen under a tag.
 */
package unnamed

import io.healthy.dip.R

/** The alert texts and buttons of the questionnaire and exam screens, under the name those screens use. */
sealed class DialogConfig(title: Int, message: Int, positive: Int, negative: Int = 0) : DialogParams(title, message, positive, negative) {
    class Completed : DialogConfig(R.string.pcp_completed_title, R.string.pcp_completed_message, R.string.pin_ok)
    /**
     * Start over is the positive button and retry the negative here, the opposite order from Retry
     * below.
     */
    class Error : DialogConfig(R.string.pcp_fetch_error_title, R.string.pcp_fetch_error_message, R.string.pcp_start_over, R.string.pin_retry)
    class Notice : DialogConfig(R.string.pcp_fetch_error_title, R.string.pcp_fetch_notice_message, R.string.pin_ok)
    class Retry : DialogConfig(R.string.pcp_send_error_title, R.string.pcp_send_error_message, R.string.pin_retry, R.string.pcp_start_over)
    /**
     * Same title and message as ValidationNoConnection; only the button differs, its label
     * pointing to Wi-Fi settings.
     */
    class Warning : DialogConfig(R.string.pcp_no_connection_title, R.string.pcp_no_connection_message, R.string.pcp_wifi_settings)
    class Timeout : DialogConfig(R.string.instructions_timeout_title, R.string.instructions_timeout_message, R.string.instructions_continue)
    /**
     * ExitExam and ExitScreening share title and buttons and differ only in message.
     */
    class ExitExam : DialogConfig(R.string.instructions_exit_title, R.string.instructions_exit_message, R.string.instructions_exit_confirm, R.string.instructions_stay)
    class ExitScreening : DialogConfig(R.string.instructions_exit_title, R.string.instructions_exit_screening_message, R.string.instructions_exit_confirm, R.string.instructions_stay)
    /**
     * RequestPermission and OpenSettings share a title; the second's button label points to the
     * system settings.
     */
    class RequestPermission : DialogConfig(R.string.instructions_permission_title, R.string.instructions_permission_message, R.string.instructions_permission_allow)
    class OpenSettings : DialogConfig(R.string.instructions_permission_title, R.string.instructions_settings_message, R.string.instructions_open_settings)
    class ValidationNoConnection : DialogConfig(R.string.pcp_no_connection_title, R.string.pcp_no_connection_message, R.string.pin_retry)
    /**
     * Reuses the pin screens' unknown-error texts with a retry button.
     */
    class ValidationError : DialogConfig(R.string.pin_unknown_error_title, R.string.pin_unknown_error_message, R.string.pin_retry)
}

/** The dialogs of the symptoms and analysis screens. */
object DialogConfigs {
    /**
     * Reuses the exam exit buttons under the symptoms screen's own title and message.
     */
    class ChatExit : DialogConfig(R.string.symptoms_exit_title, R.string.symptoms_exit_message, R.string.instructions_exit_confirm, R.string.instructions_stay)
    /**
     * Borrows the questionnaire's no-connection title with a symptoms message and a retry button.
     */
    class Error : DialogConfig(R.string.pcp_no_connection_title, R.string.symptoms_no_connection_message, R.string.pin_retry)
    class Retry : DialogConfig(R.string.symptoms_send_error_title, R.string.symptoms_send_error_message, R.string.pin_retry)
    class Dismiss : DialogConfig(R.string.symptoms_send_error_title, R.string.symptoms_fatal_error_message, R.string.pin_ok)
    class Pincode : DialogConfig(R.string.symptoms_send_error_title, R.string.symptoms_support_message, R.string.pin_contact_support)
    /**
     * Has all four texts of its own: confirm and back for cancelling the test.
     */
    class Cancel : DialogConfig(R.string.cancel_test_title, R.string.cancel_test_message, R.string.cancel_test_confirm, R.string.cancel_test_back)
    /**
     * The Boundary dialogs, through BoundaryGeneral, share title and OK button and differ only in
     * message.
     */
    class BoundaryColor : DialogConfig(R.string.analysis_boundary_title, R.string.analysis_boundary_color, R.string.pin_ok)
    class BoundaryNormalizer : DialogConfig(R.string.analysis_boundary_title, R.string.analysis_boundary_normalizer, R.string.pin_ok)
    class BoundaryStick : DialogConfig(R.string.analysis_boundary_title, R.string.analysis_boundary_stick, R.string.pin_ok)
    class BoundaryShadow : DialogConfig(R.string.analysis_boundary_title, R.string.analysis_boundary_shadow, R.string.pin_ok)
    class BoundaryFocus : DialogConfig(R.string.analysis_boundary_title, R.string.analysis_boundary_focus, R.string.pin_ok)
    class BoundaryReflection : DialogConfig(R.string.analysis_boundary_title, R.string.analysis_boundary_reflection, R.string.pin_ok)
    class BoundaryStickFaceDown : DialogConfig(R.string.analysis_boundary_title, R.string.analysis_boundary_face_down, R.string.pin_ok)
    class BoundaryGeneral : DialogConfig(R.string.analysis_boundary_title, R.string.analysis_boundary_general, R.string.pin_ok)
    class FatalError : DialogConfig(R.string.analysis_fatal_title, R.string.analysis_fatal_message, R.string.pin_ok)
    class SendingNetworkError : DialogConfig(R.string.analysis_network_title, R.string.analysis_network_message, R.string.pin_retry)
    class SendingInfoError : DialogConfig(R.string.analysis_sending_title, R.string.analysis_sending_info_message, R.string.pin_ok)
    /**
     * Two buttons: contact support as the positive, or keep waiting as the negative.
     */
    class SendingSupportError : DialogConfig(R.string.analysis_sending_title, R.string.analysis_sending_support_message, R.string.pin_contact_support, R.string.analysis_keep_waiting)
    /**
     * The single button is labelled to start again.
     */
    class ResultsDryStick : DialogConfig(R.string.analysis_dry_stick_title, R.string.analysis_dry_stick_message, R.string.analysis_start_again)
    class ResultsFlowMismatch : DialogConfig(R.string.analysis_flow_mismatch_title, R.string.analysis_flow_mismatch_message, R.string.pin_ok)
    class UsedQr : DialogConfig(R.string.analysis_used_qr_title, R.string.analysis_used_qr_message, R.string.pin_ok)
    class ResultsGeneralError : DialogConfig(R.string.analysis_results_error_title, R.string.analysis_results_error_message, R.string.pin_ok)
    class InvalidIdNumber : DialogConfig(R.string.analysis_invalid_id_title, R.string.analysis_invalid_id_message, R.string.pin_ok)
    /**
     * One button, labelled to agree.
     */
    class Consent : DialogConfig(R.string.consent_alert_title, R.string.alert_consent_boots_ir_text, R.string.consent_alert_agree)
    class ConsentWarning : DialogConfig(R.string.consent_warning_title, R.string.consent_warning_message, R.string.pin_ok)
}

/** The alert configuration a screen's showAlert takes: the same as DialogParams. */
typealias AlertConfig = DialogParams

/** Shows a dialog fragment. */
object DialogHelper {
    /**
     * Calls DialogFragment.show, which adds the dialog to the manager under the tag in a committed
     * transaction.
     */
    @JvmStatic
    fun show(manager: androidx.fragment.app.FragmentManager, dialog: androidx.fragment.app.DialogFragment, tag: String) =
        dialog.show(manager, tag)
}

/** The symptoms screen's name for [DialogHelper]. */
typealias DialogShower = DialogHelper
