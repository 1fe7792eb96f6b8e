package unnamed;

/** Stand-in for Play services' parcel helper class; FlagProviderStub reads its static to load it. */
public final class ParcelCodec {
    public static int initFlag;
}
