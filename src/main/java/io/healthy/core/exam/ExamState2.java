package io.healthy.core.exam;

public enum ExamState2 {
    /**
     * NEW and READY exams are skipped by processNextExam.
     */
    NEW,

    READY,

    STARTED,
    LOCAL_ALGO_SUCCESS,
    LOCAL_ALGO_FAILED,

    PREPROCESS_PREDICATES_SUCCESS,
    PREPROCESS_PREDICATES_FAILED,

    PREPROCESS_EXAM_SUCCESS,
    PREPROCESS_EXAM_FAILED,
    CONSENT_FAILED,
    CONSENT_SUCCESS,
    EXAM_SENT,
    EXAM_FAILED,
    EXAM_UPDATE_SUCCESS,
    EXAM_UPDATE_FAILED,

    TRACE_SENT,
    TRACE_FAILED,

    KIT_ID_FAILED,
    KIT_ID_SENT,

    FRAMES_FAILED,
    FRAMES_SENT,

    COLOR_BOARD_VALID,
    COLOR_BOARD_VALID_FINAL,
    COLOR_BOARD_FAILED,
    COLOR_BOARD_INVALID,

    QR_FAIL,
    QR_TERMINATED,
    QR_SUCCESS,


    RESULTS_RECEIVED,
    /**
     * Set when fetching results fails with anything other than a 4xx answer.
     */
    RESULTS_FAILED,

    RESULTS_TERMINATED,

    ORDER_ALGO_SUCCESS_PARTNER_PENDING,
    ORDER_ALGO_SUCCESS_PARTNER_SUCCESS,
    ORDER_ALGO_SUCCESS_PARTNER_FAIL,
    ORDER_ALGO_FAILED,
    ORDER_FAILED,

    /**
     * onExamError leaves a canceled session's state unchanged.
     */
    CANCELED,

    EXAM_TIMEOUT, // Failed to reach finished state in the expected period
    EXAM_CORRUPTED, // Didn't get results and the server returned
    //                 a 4xx error code when asking for them
}
