package unnamed;

import java.io.IOException;

import com.airbnb.lottie.parser.moshi.JsonReader;

/** Stand-in for Lottie's package-private ValueParser: reads one value from JSON at a scale. */
public interface ValueReader {
    Object read(JsonReader reader, float scale) throws IOException;
}
