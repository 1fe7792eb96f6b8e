package unnamed;

/** Stand-in for play-services-clearcut's protobuf Writer (zzfr, not public there). */
public interface ProtoWriter {
}
