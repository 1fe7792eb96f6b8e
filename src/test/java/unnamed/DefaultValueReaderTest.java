/*
 * Checks that DefaultValueReader reads a JSON array of two numbers as a PointF and multiplies both
 * by the given scale.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import com.airbnb.lottie.parser.moshi.JsonReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DefaultValueReaderTest {
    @Test
    public void readsAScaledPoint() throws Exception {
        // [1.5, 2] with scale 2 gives (3, 4).
        PointF point = (PointF) DefaultValueReader.INSTANCE.read(JsonReader.of(new Buffer().writeUtf8("[1.5, 2]")), 2f);
        assertEquals(3f, point.x, 0f);
        assertEquals(4f, point.y, 0f);
    }
}
