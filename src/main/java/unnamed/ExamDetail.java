package unnamed;

/** One calibrator point found on a frame, in preview coordinates; the first point of a frame is flagged. */
public class ExamDetail {
    public final float x;
    public final float y;
    public final boolean first;

    public ExamDetail(float x, float y, boolean first) {
        this.x = x;
        this.y = y;
        this.first = first;
    }
}
