package unnamed;

/**
 * A context element that serves as its own key.
 */
public final class EmptyContext implements ExecutionContext.Element, ExecutionContext.Key<EmptyContext> {
    /**
     * The single instance. Because getKey returns this, INSTANCE is also the key used to look this
     * element up in a context.
     */
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override // unnamed.ExecutionContext
    public <R> R fold(R r, TwoArgFunction<? super R, ? super ExecutionContext.Element, ? extends R> operation) {
        return ExecutionContext.Element.Defaults.fold(this, r, operation);
    }

    @Override // unnamed.ExecutionContext
    public <E extends ExecutionContext.Element> E get(ExecutionContext.Key<E> key) {
        return ExecutionContext.Element.Defaults.get(this, key);
    }

    @Override // unnamed.ExecutionContext
    public ExecutionContext minusKey(ExecutionContext.Key<?> key) {
        return ExecutionContext.Element.Defaults.minusKey(this, key);
    }

    @Override // unnamed.ExecutionContext
    public ExecutionContext plus(ExecutionContext context) {
        return ExecutionContext.Element.Defaults.plus(this, context);
    }

    @Override // unnamed.ExecutionContext.Element
    public ExecutionContext.Key<?> getKey() {
        // The element is its own key, so get, minusKey and plus all match it by INSTANCE.
        return this;
    }
}
