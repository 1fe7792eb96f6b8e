package unnamed;

/** Stand-in for protobuf-lite's MessageLite.Builder marker. */
public interface MessageBuilder {
}
