package io.healthy.dip.questionnaire

/**
 * Why a questionnaire call failed; the network and server errors are worth another try.
 */
enum class QuestionnaireError {
    NO_NETWORK_CONNECTION,
    UNKNOWN_NETWORK_ERROR,
    SAVE_TO_DISK_FAILED,
    SERVER_ERROR,
    FATAL_SERVER_ERROR;

    fun isRecoverable(): Boolean = this != SAVE_TO_DISK_FAILED && this != FATAL_SERVER_ERROR
}
