package unnamed;

/** Stand-in for Firebase components' OptionalProvider: a provider set once, whose waiting handler is told. */
public class DeferredValueProvider implements ValueProvider {
    public ValueProvider delegate = NoopProvider.instance;
    public Handler handler;

    @Override
    public Object get() {
        return delegate.get();
    }

    public interface Handler {
        void onAvailable(ValueProvider provider);
    }
}
