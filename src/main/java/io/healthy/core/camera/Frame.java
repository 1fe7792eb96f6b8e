/*
 * Holds one captured camera image together with a snapshot of its camera settings, a capture time
 * in seconds, its size, a validity flag, sensor JSON and the file it was saved under. A Frame is
 * built empty and filled by init, and setFilePath adds the file name and size once the image has
 * been written. toJsonObject and fromJson round-trip the stored fields under shared keys, and
 * toNetworkRequestJson builds a request body with its own field names. Java serialization writes
 * the default fields followed by the sensor JSON as text.
 */
package io.healthy.core.camera;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ExamDetail;
import unnamed.FrameBuffer;

public class Frame implements Serializable {

    private static final long serialVersionUID = 5648861374784631184L;

    /**
     * These keys are shared by toJsonObject and fromJson, so renaming one breaks reading JSON
     * written earlier.
     */
    private static final String CAMERA_SETTINGS_KEY = "cameraSettings";
    private static final String TIMESTAMP_KEY = "timestamp";
    private static final String ALGO_ID_KEY = "algoId";
    private static final String WIDTH_KEY = "width";
    private static final String HEIGHT_KEY = "height";
    private static final String ELAPSED_TIME_KEY = "elapsedTime";
    private static final String IS_VALID_KEY = "isValid";
    private static final String SENSOR_DATA_KEY = "sensorData";
    private static final String FILE_NAME_KEY = "fileName";
    private static final String FILE_PATH_KEY = "filePath";
    private static final String FILE_SIZE_KEY = "fileSize";

    private FrameBuffer              mCameraSettings;
    private double                   mTimestamp;
    /**
     * Boxed so it can be null until setAlgoId. toJsonObject then writes no key, because org.json
     * removes a key that is put with null, and fromJson's has() check reads the missing key back
     * as null.
     */
    private Integer                  mAlgoId;
    private int                      mWidth;
    private int                      mHeight;
    private int                      mElapsedTime;
    private boolean                  mIsValid;
    /**
     * The constructor and readObject both allocate eight floats, and init zeroes them in place;
     * the field is transient, so it is rebuilt rather than restored.
     */
    private transient float[]        mPoints;
    private transient JSONObject     mSensorData;
    /**
     * Transient, so a deserialized frame carries no image bytes; releaseData sets this to null.
     */
    private transient byte[]         mData;
    /**
     * init empties it in place, so getCalibratorPoints hands out this same live list; readObject
     * makes it anew, as it does the points.
     */
    private transient List<ExamDetail> mCalibratorPoints;
    private String mFileName;
    private String mFilePath;
    private long mFileSize;

    public Frame() {
        mPoints = new float[8];
        mCalibratorPoints = new ArrayList<>(4);
    }

    public List<ExamDetail> getCalibratorPoints() {
        return mCalibratorPoints;
    }

    /**
     * Required keys are read with get methods, which throw JSONException when a key is missing,
     * and the catch returns the frame as filled so far. For example, JSON lacking "width" gives a
     * frame with settings, timestamp and algo id set, but with width, height and elapsed time 0,
     * validity false and no sensor data.
     */
    public static Frame fromJson(JSONObject json) {
        Frame frame = new Frame();
        try {
            frame.mCameraSettings = FrameBuffer.fromJson(
                    json.getJSONObject(CAMERA_SETTINGS_KEY));
            frame.mTimestamp = json.getDouble(TIMESTAMP_KEY);
            frame.mAlgoId = json.has(ALGO_ID_KEY) ? json.getInt(ALGO_ID_KEY) : null;
            frame.mWidth = json.getInt(WIDTH_KEY);
            frame.mHeight = json.getInt(HEIGHT_KEY);
            frame.mElapsedTime = json.getInt(ELAPSED_TIME_KEY);
            frame.mIsValid = json.getBoolean(IS_VALID_KEY);
            frame.mSensorData = json.getJSONObject(SENSOR_DATA_KEY);
            frame.mFileName = json.optString(FILE_NAME_KEY, null);
            frame.mFilePath = json.optString(FILE_PATH_KEY, null);
            frame.mFileSize = json.optLong(FILE_SIZE_KEY);
        } catch (JSONException e) {
            // The fields read so far are kept.
        }
        return frame;
    }

    // The sensor data JSON is not serializable, so it is written as a string
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException, JSONException {
        stream.defaultReadObject();
        mPoints = new float[8];
        mCalibratorPoints = new ArrayList<>(4);
        String sensorDataJson = (String) stream.readObject();
        mSensorData = new JSONObject(sensorDataJson);
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        stream.writeObject(mSensorData.toString());
    }

    public byte[] getData() {
        return mData;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public int getHeight() {
        return mHeight;
    }

    public float[] getPoints() {
        return mPoints;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * Passes an elapsed time of 0, which toNetworkRequestJson leaves out.
     */
    public void init(byte[] data, FrameBuffer frameBuffer, JSONObject sensorData,
            boolean isValid) {
        init(data, frameBuffer, sensorData, 0, isValid);
    }

    public boolean isValid() {
        return mIsValid;
    }

    public void releaseData() {
        mData = null;
    }

    public void setAlgoId(int algoId) {
        mAlgoId = algoId;
    }

    /**
     * The name is the text after the last separator, so "/files/abc/3.jpg" gives "3.jpg".
     * File.length reports 0 for a file that doesn't exist yet, which is why FrameSaver calls this
     * again after saving.
     */
    public void setFilePath(String filename) {
        mFilePath = filename;
        mFileName = mFilePath.substring(mFilePath.lastIndexOf(File.separatorChar) + 1);
        try {
            mFileSize = new File(filename).length();
        } catch (Exception e) {
            mFileSize = 0;
        }
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(CAMERA_SETTINGS_KEY, mCameraSettings.toJson());
            json.put(TIMESTAMP_KEY, mTimestamp);
            json.put(ALGO_ID_KEY, mAlgoId);
            json.put(WIDTH_KEY, mWidth);
            json.put(HEIGHT_KEY, mHeight);
            json.put(ELAPSED_TIME_KEY, mElapsedTime);
            json.put(IS_VALID_KEY, mIsValid);
            json.put(SENSOR_DATA_KEY, mSensorData);
            json.put(FILE_NAME_KEY, mFileName);
            json.put(FILE_PATH_KEY, mFilePath);
            json.put(FILE_SIZE_KEY, mFileSize);
        } catch (JSONException e) {
            // The keys put so far are kept.
        }
        return json;
    }

    /**
     * Torch state becomes "on" or "off". The exposure factor is sent only when the settings flag
     * one, and elapsed time only when it is positive, so init's default of 0 is never sent. The
     * inner try lets the outer object still get its remaining keys when the shot settings fail.
     */
    public JSONObject toNetworkRequestJson(boolean belongsToExam) {
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("scannerFrameId", mAlgoId);
            postObject.put("fileName", mFileName);
            postObject.put("picwidth", mWidth);
            postObject.put("picheight", mHeight);
            postObject.put("fileSize", mFileSize);
            postObject.put("picDate", mTimestamp);
            postObject.put("sensorData", mSensorData);
            FrameBuffer cameraSetings = mCameraSettings;
            JSONObject shotSettings = new JSONObject();
            try {
                shotSettings.put("torchMode", (cameraSetings.torchEnabled) ? "on" : "off");
                if (cameraSetings.hasExposureFactor) {
                    shotSettings.put("exposureFactor", Float.valueOf(cameraSetings.exposureFactor));
                }
            } catch (JSONException e) {
                // The settings put so far are sent.
            }
            postObject.put("shotSettings", shotSettings);
            postObject.put("belongsToExam", belongsToExam);

            if (mElapsedTime > 0) {
                postObject.put("elapsedTime", mElapsedTime);
            }
        } catch (JSONException e) {
            // The keys put so far are sent.
        }
        return postObject;
    }

    /**
     * Width and height come from the new camera settings object, not from the image bytes. The
     * timestamp is seconds with a fraction, so 1234567 ms becomes 1234.567.
     */
    public void init(byte[] data, FrameBuffer frameBuffer, JSONObject sensorData, int elapsedTime,
            boolean isValid) {
        mData = data;
        mCameraSettings = new FrameBuffer(frameBuffer);
        mWidth = mCameraSettings.width;
        mHeight = mCameraSettings.height;
        mElapsedTime = elapsedTime;
        mIsValid = isValid;
        mSensorData = sensorData;
        mTimestamp = System.currentTimeMillis() / 1000.0;

        // Reset fields
        Arrays.fill(mPoints, 0);
        // Clearing in place also empties any list obtained earlier through getCalibratorPoints.
        mCalibratorPoints.clear();
    }

    /**
     * Requires the source to hold image data: after releaseData or deserialization it has none,
     * and frame.mData.length then throws NullPointerException. The sensor JSON is shared with the
     * source, while the bytes, points and calibrator list go into new containers.
     */
    public Frame(Frame frame) {
        mCameraSettings = new FrameBuffer(frame.mCameraSettings);
        mTimestamp = frame.mTimestamp;
        mAlgoId = frame.mAlgoId;
        mWidth = frame.mWidth;
        mHeight = frame.mHeight;
        mElapsedTime = frame.mElapsedTime;
        mIsValid = frame.mIsValid;
        mSensorData = frame.mSensorData;

        if (mData == null) {
            mData = new byte[frame.mData.length];
        }
        System.arraycopy(frame.mData, 0, mData, 0, frame.mData.length);

        if (mPoints == null) {
            mPoints = new float[frame.mPoints.length];
        }
        System.arraycopy(frame.mPoints, 0, mPoints, 0, frame.mPoints.length);

        mCalibratorPoints = new ArrayList<>(frame.mCalibratorPoints);

        mFileName = frame.mFileName;
        mFilePath = frame.mFilePath;
        mFileSize = frame.mFileSize;
    }
}
