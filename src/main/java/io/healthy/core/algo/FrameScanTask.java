/*
 * Scans one camera frame through the bridge on a worker thread and wraps the status and points in
 * a ScanResult or an ExtendedScanResult, depending on algorithmType. Valid points are mapped into
 * preview coordinates and stored on the frame, and the result is posted to the manager's handler
 * for the result callback. The task reads the preview geometry and the cancelled flag from
 * AlgoManager, so the geometry must be set before tasks run. A cancel seen after the scan drops
 * the result without any callback.
 */
package io.healthy.core.algo;

import android.os.SystemClock;

import io.healthy.core.algo.AlgoEngine.ExtendedScanResult;
import io.healthy.core.algo.AlgoEngine.ScanResult;
import io.healthy.core.camera.CameraConfig;
import io.healthy.core.camera.Frame;
import io.healthy.core.camera.ScannerOutput;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import unnamed.ExamDetail;
import kotlin.jvm.internal.Intrinsics;
import unnamed.TaskRunnable;

public class FrameScanTask implements Runnable {

    public final AlgoManager manager;
    public final Frame frame;
    public final CameraConfig cameraConfig;
    public final AlgoManager.ResultCallback resultCallback;

    public FrameScanTask(AlgoManager manager, Frame frame, CameraConfig cameraConfig, AlgoManager.ResultCallback resultCallback) {
        this.manager = manager;
        this.frame = frame;
        this.cameraConfig = cameraConfig;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        SystemClock.elapsedRealtime();

        AlgoEngine engine = AlgoEngine.instance;
        Frame frame = this.frame;
        CameraConfig config = this.cameraConfig;
        Intrinsics.checkNotNullParameter(frame, "frame");
        Intrinsics.checkNotNullParameter(config, "cameraConfig");
        int algorithmType = AlgoEngine.algorithmType;

        ScanResult result;
        // algorithmType is fixed at 3 by AlgoEngine's static block, so the second branch is the
        // one taken.
        if (algorithmType == 0 /* dip */ || algorithmType == 1 /* acr */) {
            AlgoBridge.Companion bridge = AlgoBridge.Companion;
            Objects.requireNonNull(bridge);
            int legacyRunScan = AlgoBridge.legacyRunScan(frame, algorithmType);
            // The points are read from the frame after the bridge call has returned.
            float[] points = frame.getPoints();
            Intrinsics.checkNotNullExpressionValue(points, "frame.points");
            result = new ScanResult(legacyRunScan, points);
        } else if (algorithmType == 2 /* uti */ || algorithmType == 3 /* acryd */ || algorithmType == 4 /* dipyd */) {
            ScannerOutput output = new ScannerOutput();
            AlgoBridge.Companion bridge2 = AlgoBridge.Companion;
            Objects.requireNonNull(bridge2);
            int runScan = AlgoBridge.runScan(frame, config, output, algorithmType);
            ExtendedScanResult.ExtendedScanResultCompanion companion = ExtendedScanResult.Companion;
            int currentFrameId = output.currentFrameId;
            float[] points2 = frame.getPoints();
            Intrinsics.checkNotNullExpressionValue(points2, "frame.points");
            float exposureChange = config.exposure.changeValue;
            boolean wbNotSupported = config.wbFeatureNotSupported;
            CameraConfig.WhiteBalance wb = config.wb;
            boolean applyWbChanges = wb.applyWbChanges;
            boolean isWbLocked = wb.isLocked;
            float[] gains = wb.correctedGains;
            int[] matrix = wb.correctionMatrix;
            int framesToSkip = config.framesToSkipOnChange;
            Objects.requireNonNull(companion);
            // gains and matrix are null-checked before the white-balance case is chosen, so null
            // arrays throw even when the feature is unsupported.
            Intrinsics.checkNotNullParameter(points2, "points");
            Intrinsics.checkNotNullParameter(gains, "wbGains");
            Intrinsics.checkNotNullParameter(matrix, "wbTransformMatrix");
            // Three cases. Unsupported gives an unlocked result with no arrays. With
            // applyWbChanges set, it carries lock state, gains and matrix. Otherwise it carries
            // the lock state only.
            ExtendedScanResult.WBResult wbResult = wbNotSupported
                    ? new ExtendedScanResult.WBResult(wbNotSupported, false, null, null) :
                    applyWbChanges ? new ExtendedScanResult.WBResult(wbNotSupported, isWbLocked, gains, matrix) :
                            new ExtendedScanResult.WBResult(wbNotSupported, isWbLocked, null, null);

            result = new AlgoEngine.ExtendedScanResult(currentFrameId, runScan, points2, framesToSkip, exposureChange, wbResult);
        } else {
            throw new IllegalStateException("Unknown algorithm type: acryd");
        }

        SystemClock.elapsedRealtime();
        // The check comes after the scan, so a cancel during the bridge call still skips point
        // mapping, setAlgoId and the callback.
        if (this.manager.cancelled) {
            return;
        }
        float[] scanPoints = result.getPoints();
        result.getStatus();
        Arrays.toString(scanPoints);
        List<ExamDetail> calibratorPoints = this.frame.getCalibratorPoints();
        int length = scanPoints.length;
        // map (x, y) pairs from algorithm space to preview coordinates; the first pair is flagged
        for (int i = 0; i + 1 < length; i += 2) {
            // Pairs with either coordinate at or below zero are skipped, and a trailing odd value
            // is ignored. Because the flag tests i == 0, nothing is flagged when the first pair is
            // skipped.
            if (scanPoints[i] > 0.0f && scanPoints[i + 1] > 0.0f) {
                AlgoManager algoManager = this.manager;
                float y = scanPoints[i + 1];
                float x = scanPoints[i];
                float previewWidth = algoManager.width;
                float scale = algoManager.pixelScale;
                // The axes swap: screen x comes from the point's y and screen y from its x. E.g.
                // width 1080, height 1920, scale 2, offset 0 and point (100, 200) give (680, 200);
                // at 270 degrees this mirrors to (400, 1720).
                int width = (int) ((previewWidth - (y * scale)) + algoManager.offset);
                int height = (int) (x * scale);
                if (algoManager.rotationDegrees == 270) {
                    width = (int) (previewWidth - width);
                    height = algoManager.height - height;
                }
                calibratorPoints.add(new ExamDetail((float) width, (float) height, i == 0));
            }
        }
        if (result instanceof ExtendedScanResult) {
            // Only the extended result carries a frame id to store.
            this.frame.setAlgoId(((ExtendedScanResult) result).algoFrameId);
        }

        this.manager.handler.post(new TaskRunnable(this.resultCallback, result));
    }
}
