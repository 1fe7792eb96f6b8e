/*
 * Holds one capture step's camera settings and step state. The copy constructor copies every
 * field, but fromJson and toJson carry only width, height, torch and the optional exposure factor,
 * so id, exposure, timeout and skipped do not survive a JSON round trip.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The camera settings of one capture step (size, torch, exposure) and the step's own state: its timeout
 * and whether it was skipped.
 */
public class FrameBuffer implements java.io.Serializable {
    /** The capture step's number. */
    public int id;
    public int width;
    public int height;
    public boolean torchEnabled;
    /**
     * fromJson sets this from whether the key exists, and toJson writes exposureFactor only when
     * it is true, so an absent factor stays absent instead of becoming 0.
     */
    public boolean hasExposureFactor;
    public float exposureFactor;
    public float exposure;
    public Integer timeout;
    public boolean skipped;

    public FrameBuffer() {
    }

    public FrameBuffer(FrameBuffer other) {
        id = other.id;
        width = other.width;
        height = other.height;
        torchEnabled = other.torchEnabled;
        hasExposureFactor = other.hasExposureFactor;
        exposureFactor = other.exposureFactor;
        exposure = other.exposure;
        timeout = other.timeout;
        skipped = other.skipped;
    }

    public static FrameBuffer fromJson(JSONObject json) throws JSONException {
        FrameBuffer buffer = new FrameBuffer();
        // getInt throws JSONException when width or height is missing, while a missing
        // torchEnabled reads as false.
        buffer.width = json.getInt("width");
        buffer.height = json.getInt("height");
        buffer.torchEnabled = json.optBoolean("torchEnabled");
        buffer.hasExposureFactor = json.has("exposureFactor");
        buffer.exposureFactor = (float) json.optDouble("exposureFactor", 0);
        return buffer;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("width", width).put("height", height).put("torchEnabled", torchEnabled);
        return hasExposureFactor ? json.put("exposureFactor", (double) exposureFactor) : json;
    }
}
