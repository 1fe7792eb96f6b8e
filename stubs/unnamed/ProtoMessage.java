package unnamed;

/** Stand-in for protobuf-lite's GeneratedMessageLite: the message type a builder belongs to. */
public abstract class ProtoMessage<M, B> {
}
