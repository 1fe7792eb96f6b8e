package unnamed;

public class DefaultValueReader implements ValueReader {
  public static final DefaultValueReader INSTANCE = new DefaultValueReader();

  @Override
  public Object read(JsonTokenReader reader, float scale)
      throws JsonReadException {
    return JsonValues.parse(reader, scale);
  }
}
