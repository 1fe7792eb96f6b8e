package unnamed;

/** Stand-in for the marker class generated protobuf code passes to its private constructors; never created. */
public final class InitMarker {
    private InitMarker() {
    }
}
