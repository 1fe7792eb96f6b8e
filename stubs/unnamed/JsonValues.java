package unnamed;

import java.io.IOException;

import android.graphics.PointF;

import com.airbnb.lottie.parser.moshi.JsonReader;

/** Stand-in for Lottie's package-private JsonUtils.jsonToPoint: reads [x, y] and scales it. */
public final class JsonValues {
    public static Object parse(JsonReader reader, float scale) throws IOException {
        // Only arrays here; Lottie also takes numbers and objects.
        reader.beginArray();
        float x = (float) reader.nextDouble();
        float y = (float) reader.nextDouble();
        while (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endArray();
        return new PointF(x * scale, y * scale);
    }
}
