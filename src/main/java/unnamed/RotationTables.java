/*
 * Static lookup data filled once when the class loads. Two SparseIntArray tables map keys 0 to 3
 * to multiples of 90. curveSamples holds 16 points rising from (0, 0) to (1, 1), with point i at
 * indices 2i and 2i + 1 and x stepping by about 1/15.
 */
package unnamed;

import android.util.SparseIntArray;

public final class RotationTables {

    static public final SparseIntArray orientationToDegrees = new SparseIntArray();
    static public final SparseIntArray degreesToOrientation = new SparseIntArray();

    static {
        // Keys are appended in ascending order, the order append expects; get(2) returns 270. get
        // on an absent key returns 0, the same value key 1 holds.
        orientationToDegrees.append(0, 90);
        orientationToDegrees.append(1, 0);
        orientationToDegrees.append(2, 270);
        orientationToDegrees.append(3, 180);

        // The same keys map to a different order of degrees here, so get(3) returns 0 and get(0)
        // returns 270.
        degreesToOrientation.append(0, 270);
        degreesToOrientation.append(1, 180);
        degreesToOrientation.append(2, 90);
        degreesToOrientation.append(3, 0);
    }

    /**
     * Interleaved x/y sample points of a curve from (0, 0) to (1, 1).
     */
    static public final float[] curveSamples =
            new float[]{
                    0.0f, 0.0f,
                    0.066667f, 0.18405f,
                    0.13333f, 0.28385f,
                    0.2f, 0.36572f,
                    0.26667f, 0.43775f,
                    0.33333f, 0.50327f,
                    0.4f, 0.56401f,
                    0.46667f, 0.62105f,
                    0.53333f, 0.67511f,
                    0.6f, 0.72668f,
                    0.66667f, 0.77615f,
                    0.73333f, 0.82378f,
                    0.8f, 0.86982f,
                    0.86667f, 0.91444f,
                    0.93333f, 0.9578f,
                    1.0f, 1.0f,
            };
}
