package unnamed;

/** Stand-in for the library's block that TaskRunnable kind 29 runs once. */
public interface Block {
    void execute();
}
