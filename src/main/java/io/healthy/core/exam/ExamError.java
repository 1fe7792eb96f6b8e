/*
 * Lists exam failure kinds, each flagged as recoverable or not, and maps a boundary key string to
 * its boundary error.
 */
package io.healthy.core.exam;

public enum ExamError {
    NETWORK(true),
    SERVER(true),
    COLOR_BOARD_USAGE(true),
    COLOR_BOARD_EXPIRED(true),
    COLOR_BOARD_INVALID(true),
    RESULTS_DRY_STICK(true),
    RESULTS_FAILED(true),

    // SCAN BOUNDARIES
    BOUNDARY_COLOR(false),
    BOUNDARY_NORMALIZER(false),
    BOUNDARY_LIGHTING_CONDITION(false),
    BOUNDARY_STICK(false),
    BOUNDARY_SHADOW(false),
    BOUNDARY_FOCUS(false),
    BOUNDARY_REFLECTION(false),
    BOUNDARY_OTHER(false),
    BOUNDARY_STICK_FACE_DOWN(false),

    RESULTS_FLOW_MISMATCH(true),
    USED_QR(true);

    /**
     * True for every kind outside the BOUNDARY_ group, and false for each BOUNDARY_ kind.
     */
    public final boolean recoverable;

    ExamError(boolean recoverable) {
        this.recoverable = recoverable;
    }

    /**
     * Several keys share a result: "stickShadow" and "shadowBoundaryCondition" both give
     * BOUNDARY_SHADOW. Unknown keys give BOUNDARY_OTHER, and a null key throws
     * NullPointerException from the string switch. BOUNDARY_STICK_FACE_DOWN is never returned.
     */
    public static ExamError fromKey(String key) {
        switch (key) {
            case "colorBoundaryThreshold":
                return BOUNDARY_COLOR;
            case "shadowBoundaryCondition":
            case "stickShadow":
                return BOUNDARY_SHADOW;
            case "missingOrBadStick":
            case "cannotValidateStick":
            case "cannotExtractStick":
                return BOUNDARY_STICK;
            case "stickReflections":
                return BOUNDARY_REFLECTION;
            case "focusError":
                return BOUNDARY_FOCUS;
            case "colorBoundaryCondition":
                return BOUNDARY_LIGHTING_CONDITION;
            case "colorBoundaryNormalizer":
                return BOUNDARY_NORMALIZER;
            default:
                return BOUNDARY_OTHER;
        }
    }
}
