package unnamed;

/** Stand-in for a provider of a background executor. */
public interface ExecutorProvider {
    Object newExecutor();
}
