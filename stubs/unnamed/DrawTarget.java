package unnamed;

/** Stand-in for the surface a drawing helper draws on; no member is called. */
public interface DrawTarget {
}
