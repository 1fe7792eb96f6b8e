package unnamed

import io.healthy.dip.R

/** The general dialogs a PincodeDialog shows on the exam screens: their texts, as DialogParams. */
open class DialogConfig(title: Int, message: Int, positive: Int, negative: Int = 0) : DialogParams(title, message, positive, negative) {
    class ExitExam : DialogConfig(R.string.instructions_exit_title, R.string.instructions_exit_message, R.string.instructions_exit_confirm, R.string.instructions_stay)
    class ExitScreening : DialogConfig(R.string.instructions_exit_title, R.string.instructions_exit_screening_message, R.string.instructions_exit_confirm, R.string.instructions_stay)
    class Timeout : DialogConfig(R.string.instructions_timeout_title, R.string.instructions_timeout_message, R.string.instructions_continue)
    class RequestPermission : DialogConfig(R.string.instructions_permission_title, R.string.instructions_permission_message, R.string.instructions_permission_allow)
    class OpenSettings : DialogConfig(R.string.instructions_permission_title, R.string.instructions_settings_message, R.string.instructions_open_settings)
}
