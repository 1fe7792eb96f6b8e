package unnamed;

/** Stand-in for Play services' IFlagProvider.Stub: a FlagProviderStub that is a FlagProvider. */
public abstract class FlagProviderBinder extends FlagProviderStub implements FlagProvider {
    public FlagProviderBinder() {
        super("com.google.android.gms.flags.IFlagProvider");
    }
}
