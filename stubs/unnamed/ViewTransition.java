package unnamed;

/**
 * Stand-in for the private tag ids of ConstraintLayout's motion ViewTransition (2.1) that TaskRunnable
 * kind 0 reads: setsTag is the tag set to a timestamp, clearsTag the tag cleared; -1 means unused.
 */
public class ViewTransition {
    public int setsTag = -1;
    public int clearsTag = -1;
}
