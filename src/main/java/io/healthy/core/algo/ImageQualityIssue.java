/*
 * Maps numeric image-quality codes to issues, each carrying a title and a description string
 * resource for display. The five color-related issues share the same two strings, so they look the
 * same on screen even though callers can tell them apart.
 */
package io.healthy.core.algo;

import io.healthy.dip.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum ImageQualityIssue {
    FAIL(R.string.criticalError1, R.string.criticalError2),
    FEW(R.string.fewMarksTitle, R.string.fewMarksDesc),
    CLOSE(R.string.closeTitle, R.string.closeDesc),
    FAR(R.string.farTitle, R.string.farDesc),
    BLURRY(R.string.blurredTitle, R.string.blurredDesc),
    ANGLE(R.string.angleTitle, R.string.angleDesc),
    BRIGHT(R.string.brightTitle, R.string.brightDesc),
    DARK(R.string.darkTitle, R.string.darkDesc),
    COLOR(R.string.invalidColorTitle, R.string.invalidColorDesc),
    TOO_COLD(R.string.invalidColorTitle, R.string.invalidColorDesc),
    TOO_WARM(R.string.invalidColorTitle, R.string.invalidColorDesc),
    SHADOW(R.string.invalidColorTitle, R.string.invalidColorDesc),
    YELLOW(R.string.invalidColorTitle, R.string.invalidColorDesc);

    public final int titleRes;
    public final int descRes;

    /**
     * Lookup is reached through Companion. Its constructor argument is unused and is passed as
     * null.
     */
    public static final Lookup Companion = new Lookup(null);
    public static final class Lookup {
        public Lookup(DefaultConstructorMarker marker) {
        }

        /**
         * Code -1 is the critical failure. Codes 0 and 10, and any value not listed, fall through
         * to DARK, so an unknown code never yields null.
         */
        public final ImageQualityIssue fromCode(int code) {
            switch (code) {
                case -1: return ImageQualityIssue.FAIL;
                case 1: return ImageQualityIssue.FEW;
                case 2: return ImageQualityIssue.FAR;
                case 3: return ImageQualityIssue.BRIGHT;
                case 4: return ImageQualityIssue.BLURRY;
                case 5: return ImageQualityIssue.ANGLE;
                case 6: return ImageQualityIssue.CLOSE;
                case 7: return ImageQualityIssue.COLOR;
                case 8: return ImageQualityIssue.TOO_COLD;
                case 9: return ImageQualityIssue.TOO_WARM;
                case 11: return ImageQualityIssue.SHADOW;
                case 12: return ImageQualityIssue.YELLOW;
                default: return ImageQualityIssue.DARK;
            }
        }
    }

    ImageQualityIssue(int title, int desc) {
        this.titleRes = title;
        this.descRes = desc;
    }

}
