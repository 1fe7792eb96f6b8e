package unnamed;

/**
 * Stand-in for the private tag ids of ConstraintLayout's motion ViewTransition (2.1) that TaskRunnable
 * kind 0 reads: p is the tag set to a timestamp, q the tag cleared; -1 means unused.
 */
public class ViewTransition {
    public int p = -1;
    public int q = -1;
}
