/*
 * Answers capability questions about a camera2 device from its CameraCharacteristics, sets up
 * capture requests and opens capture sessions. Most checks read one characteristic key and test
 * whether a wanted mode, capability or size is listed. The size checks copy the stream
 * configuration map's sizes into an array and scan it for an exact width and height match, and
 * hasYuvSizeOrDefault calls through to hasYuvSize. The two request helpers run the matching check
 * first and change the builder only when it passes. createCaptureSession chooses the session API
 * by platform level and hands the session, or null on failure, to a single callback.
 */
package unnamed;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.hardware.camera2.params.TonemapCurve;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import androidx.core.os.ExecutorCompat;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds no state, so its helpers can be called in any order.
 */
public final class CameraUtils {

    /** Returns true, if the sensor orientation is rotated a quarter turn against the given display rotation */
    public static final boolean areDimensionsSwapped(CameraCharacteristics cam, int displayRotation) {
        // The cases are the display rotation values 0 to 3, one quarter turn each: 0 and 2 are
        // upright or upside down, and 1 and 3 are sideways. Example: display rotation 0 with a
        // sensor mounted at 90 degrees returns true, so width and height must be exchanged.
        switch (displayRotation) {
            case 0:
            case 2: {
                // A null orientation fails both comparisons, so the branch returns false.
                Integer orientation = cam.get(CameraCharacteristics.SENSOR_ORIENTATION);
                if (orientation != null && orientation == 90)
                    return true;
                orientation = cam.get(CameraCharacteristics.SENSOR_ORIENTATION);
                return orientation != null && orientation == 270;
            }
            case 1:
            case 3: {
                // On a sideways display, swapping is needed when the sensor is at 0 or 180. For
                // example, rotation 1 with a sensor at 90 returns false.
                Integer orientation = cam.get(CameraCharacteristics.SENSOR_ORIENTATION);
                if (orientation != null && orientation == 0)
                    return true;
                orientation = cam.get(CameraCharacteristics.SENSOR_ORIENTATION);
                return orientation != null && orientation == 180;
            }
            // Values outside 0 to 3, such as 90 given in degrees, log an error and report no swap.
            default:
                Log.e("CAM2","invalid display rotation");
                return false;
        }
    }

    /** Returns true if the given camera is not a legacy camera2 device */
    public static final boolean isNotLegacyDevice(CameraManager camera, String cameraId) {
        try {
            // This lookup can throw CameraAccessException, which is caught below, so the caller
            // gets false both for a legacy device and for one whose characteristics cannot be
            // read.
            CameraCharacteristics cCharac = camera.getCameraCharacteristics(cameraId);
            Intrinsics.checkNotNullExpressionValue(cCharac,"getCameraCharacteristics(cameraId)");
            Integer hwLevel = cCharac.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            // Only the LEGACY level is rejected; a null level or any other level falls through to
            // true.
            if (hwLevel != null && hwLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
                return false;
        } catch (CameraAccessException ex) {
            LogKt.logError("Unable to check camera 2 availability, message: " + ex.getMessage());
            return false;
        }
        return true;
    }

    /** Returns true if the camera has the backward-compatible capability */
    public static final boolean isBackwardCompatible(CameraCharacteristics cam) {
        int caps[] = cam.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        return ArraysKt.contains(caps,CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE);
    }

    /** Returns true, if camera supports auto exposure */
    public static final boolean supportsAutoExposure(CameraCharacteristics cam) {
        int aeModes[] = cam.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
        return ArraysKt.contains(aeModes,CameraCharacteristics.CONTROL_AE_MODE_ON);
    }

    /** Returns true, if camera has a flash */
    public static final boolean hasFlash(CameraCharacteristics cam) {
        Boolean available = cam.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        // A device that omits the key is treated as having no flash.
        return available == null ? false : available;
    }

    /** Returns true, if camera reports the logical multi-camera capability (checked on API 29 and later only) */
    public static final boolean supportsCapabilityOnApi29(CameraCharacteristics cam) {
        boolean capable = false;
        // Below Android 10 the capabilities are not read at all and the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int caps[] = cam.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
            if (caps != null) {
                capable = ArraysKt.contains(caps,CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA);
            }
        }
        return capable;
    }

    /** Returns true, if camera supports turning noise reduction off */
    public static final boolean hasNoiseReductionModes(CameraCharacteristics cam) {
        int noiseReductionModes[] = cam.get(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES);
        return ArraysKt.contains(noiseReductionModes,CameraCharacteristics.NOISE_REDUCTION_MODE_OFF);
    }

    /** Returns true, if camera supports a tonemap contrast curve */
    public static final boolean supportsTonemap(CameraCharacteristics cam) {
        int caps[] = cam.get(CameraCharacteristics.TONEMAP_AVAILABLE_TONE_MAP_MODES);
        // This mode must be listed before applyTonemapCurve will set a curve.
        return ArraysKt.contains(caps,CameraCharacteristics.TONEMAP_MODE_CONTRAST_CURVE);
    }

    /** Returns true, if camera supports given video size */
    public static final boolean hasVideoSize(CameraCharacteristics cam, int width, int height) {
        StreamConfigurationMap map = cam.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            return false;
        }
        int outputFormats[] = map.getOutputFormats();
        // The sizes are those usable with a MediaRecorder target, that is, video recording
        // outputs.
        Size outputSizes[] = map.getOutputSizes(MediaRecorder.class);
        Size sizes[];
        // With no sizes the array stays empty, the loop never runs and the method returns false.
        // The log reports how many output formats the map lists.
        if (outputSizes == null) {
            Log.e("getVideoSizes","streamConfigurationMap.getOutputFormats() == " + outputFormats.length);
            sizes = new Size[0];
        } else {
            sizes = new Size[outputSizes.length];
            for (int i = 0; i < outputSizes.length; i++) {
                if (outputSizes[i] != null) {
                    sizes[i] = outputSizes[i];
                }
            }
        }
        boolean supportsSize = false;
        // The match is exact and orientation matters: asking for 1920x1080 does not match a listed
        // 1080x1920.
        for (Size size : sizes) {
            boolean cond = width == size.getWidth() && height == size.getHeight();
            if (cond) {
                supportsSize = true;
                break;
            }
        }
        return supportsSize;
    }

    /** Returns true, if camera supports turning auto white balance off */
    public static final boolean hasAwbModes(CameraCharacteristics cam) {
        int awbModes[] = cam.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
        return ArraysKt.contains(awbModes,CameraCharacteristics.CONTROL_AWB_MODE_OFF);
    }

    /** Returns true, if camera supports given YUV size */
    public static final boolean hasYuvSize(CameraCharacteristics cam, int width, int height) {
        Intrinsics.checkNotNullParameter(cam,"<this>");
        StreamConfigurationMap map = cam.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            return false;
        }
        int outputFormats[] = map.getOutputFormats();
        // Sizes for a SurfaceTexture target, that is, preview outputs, are tried first.
        Size outputSizes[] = map.getOutputSizes(SurfaceTexture.class);
        if (outputSizes == null) {
            // fall back to the YUV_420_888 format
            outputSizes = map.getOutputSizes(ImageFormat.YUV_420_888);
        }
        Size sizes[];
        if (outputSizes == null) {
            Log.e("getYuvSizes","streamConfigurationMap.getOutputFormats() == " + outputFormats.length);
            sizes = new Size[0];
        } else {
            sizes = new Size[outputSizes.length];
            for (int i = 0; i < outputSizes.length; i++) {
                if (outputSizes[i] != null) {
                    sizes[i] = outputSizes[i];
                }
            }
        }
        boolean supportsSize = false;
        for (Size size : sizes) {
            boolean cond = width == size.getWidth() && height == size.getHeight();
            if (cond) {
                supportsSize = true;
                break;
            }
        }
        return supportsSize;
    }

    public static boolean hasYuvSizeOrDefault(CameraCharacteristics cam, int width, int height, int flags) {
        // Bit 1 of flags replaces the width with 1920 and bit 2 replaces the height with 1080,
        // each independently. Example: flags 3 checks 1920x1080 whatever is passed, flags 1 with
        // 640x480 checks 1920x480, and flags 0 checks the given size.
        boolean hasSizes = hasYuvSize(cam,(flags & 1)!=0 ? 1920:width,(flags & 2)!=0 ? 1080:height);
        return hasSizes;
    }

    public static final void setManualWhiteBalance(CaptureRequest.Builder request, CameraCharacteristics cam) {
        // Acts only when AWB off is available; otherwise the builder is left untouched and a debug
        // line is logged.
        if (hasAwbModes(cam)) {
            request.set(CaptureRequest.CONTROL_AWB_MODE, CameraCharacteristics.CONTROL_AWB_MODE_OFF);
            // In TRANSFORM_MATRIX mode the request's COLOR_CORRECTION_TRANSFORM and
            // COLOR_CORRECTION_GAINS decide the colors, and this helper sets neither.
            request.set(CaptureRequest.COLOR_CORRECTION_MODE, CameraCharacteristics.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);

            Log.d("CAM2","Manual white balance mode is set");
        } else {
            Log.d("CAM2","Manual white balance mode is not supported");
        }
    }

    public static final void applyTonemapCurve(CaptureRequest.Builder request, CameraCharacteristics cam) {
        if (supportsTonemap(cam)) {
            // The same sample array is passed for red, green and blue, so every channel gets one
            // identical curve. TonemapCurve reads each array as interleaved input and output
            // pairs.
            float grad[] = RotationTables.curveSamples;
            TonemapCurve tonemapCurve = new TonemapCurve(grad, grad, grad);
            // Mode and curve are set together, because the curve is used only in contrast-curve
            // mode.
            request.set(CaptureRequest.TONEMAP_MODE, CameraCharacteristics.TONEMAP_MODE_CONTRAST_CURVE);
            request.set(CaptureRequest.TONEMAP_CURVE, tonemapCurve);
        } else {
            Log.e("CAM2","tonemapping not supported");
        }
    }

    public static final int getSensorOrientationDegrees(CameraCharacteristics cam) {
        Integer sensor_orientation = cam.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // A missing orientation is reported as 0 degrees.
        if (sensor_orientation == null) {
           return 0;
        } else {
            int out = sensor_orientation;
            // lens facing is read but does not change the result
            cam.get(CameraCharacteristics.LENS_FACING);
            // Adding 360 and taking the remainder maps the value into 0 to 359; for example, 270
            // stays 270 and 360 becomes 0.
            return (0 + out + 360) % 360;
        }
    }

    public static final String findCameraIdByFacing(CameraManager cam, int facingId) {
        // This id is returned unchanged when no camera has the requested facing or the id list
        // cannot be read, so the caller cannot tell that fallback from a real match on id "0".
        String foundId = "0";
        try {
            String list[] = cam.getCameraIdList();
            Intrinsics.checkNotNullExpressionValue(list,"cameraIdList");
            // Ids are tried in the order getCameraIdList returns them, and the first match wins;
            // later cameras with the same facing are ignored.
            for (String s : list) {
                CameraCharacteristics cCharac = cam.getCameraCharacteristics(s);
                Intrinsics.checkNotNullExpressionValue(cCharac,"getCameraCharacteristics(id)");
                Integer facing = cCharac.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == facingId) {
                    foundId = s;
                    Log.i("CAM2","Camara frontal id " + s);
                    break;
                }
            }
        } catch (CameraAccessException ex) {
            // The exception is logged and not rethrown, and the fallback id is returned.
            LogKt.logError("Failed to get id for camera, message: " + ex.getMessage());
        }
        return foundId;
    }

    public static final void createCaptureSession(CameraDevice device, ArrayList<Surface> surfaces, Handler callbackHandler, List<String> physicalIds, Function1<? super CameraCaptureSession,Unit> callback) {
        try {
            Intrinsics.checkNotNullParameter(physicalIds,"physicalCameraIds");
            // API 28 is the first level with SessionConfiguration and physical camera ids. Earlier
            // levels use the surface-list overload, which posts its callbacks to the handler.
            if (Build.VERSION.SDK_INT < 28) {
                device.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        Intrinsics.checkNotNullParameter(session,"session");
                        callback.invoke(session);
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                        Intrinsics.checkNotNullParameter(session,"p0");
                        // Failure goes through the same callback with null instead of a session,
                        // so the callback must accept null.
                        callback.invoke(null);
                    }
                }, callbackHandler);
            } else {
                // The initial capacity equals the surface count, because surfaces is a collection.
                List<OutputConfiguration> list = new ArrayList(CollectionsKt.collectionSizeOrDefault(surfaces,10));
                for (Surface surf : surfaces) {
                    OutputConfiguration config = new OutputConfiguration(surf);
                    // Only the first physical id is used, and it is applied to every output. An
                    // empty list leaves all outputs on the logical camera.
                    if (!physicalIds.isEmpty()) {
                        config.setPhysicalCameraId(CollectionsKt.first(physicalIds));
                    }
                    list.add(config);
                }

                // Wrapping the handler lets the executor-based API still deliver callbacks on the
                // handler's thread.
                Executor executor = ExecutorCompat.create(callbackHandler);
                CameraCaptureSession.StateCallback stateCallback = new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        Intrinsics.checkNotNullParameter(session,"session");
                        callback.invoke(session);
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                        Intrinsics.checkNotNullParameter(session,"session");
                        callback.invoke(null);
                    }
                };

                // A regular session is requested, not a high-speed one.
                device.createCaptureSession(new SessionConfiguration(SessionConfiguration.SESSION_REGULAR,list,executor,stateCallback));
            }
        } catch (Throwable thrown) {
            // Any throwable, including the checked CameraAccessException from
            // createCaptureSession, is rethrown unchanged without this method declaring it.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows a checked exception such as CameraAccessException without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown as
        // is. The RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }

}
