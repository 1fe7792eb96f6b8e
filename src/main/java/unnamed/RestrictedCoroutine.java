package unnamed;

public abstract class RestrictedCoroutine extends ResumableBase {
    public RestrictedCoroutine(Resumable<Object> completion) {
        super(completion);

        // A null completion skips the check; a non-null one must use the empty context, or
        // construction throws IllegalArgumentException.
        if (completion != null) {
            if (!(completion.context() == EmptyExecutionContext.INSTANCE)) {
                throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext".toString());
            }
        }
    }
    @Override
    public ExecutionContext context() {
        return EmptyExecutionContext.INSTANCE;
    }
}
