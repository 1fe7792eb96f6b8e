package unnamed;

/** Stand-in for a helper that draws an overlay of the given size at a point. */
public interface OverlayDrawer {
    void drawOverlay(DrawTarget drawTarget, float x, float y, float extent);
}
