package unnamed;

/** Stand-in for the library's run-once token that TaskRunnable kind 29 marks used. */
public class OnceRunner {
    public static class Token {
        public boolean used;
    }
}
