/*
 * Value reader that parses any JSON value through JsonValues at the given scale; INSTANCE is a
 * shared, stateless instance.
 */
package unnamed;

import com.airbnb.lottie.parser.moshi.JsonReader;
import java.io.IOException;

public class DefaultValueReader implements ValueReader {
  public static final DefaultValueReader INSTANCE = new DefaultValueReader();

  @Override
  public Object read(JsonReader reader, float scale)
      throws IOException {
    return JsonValues.parse(reader, scale);
  }
}
