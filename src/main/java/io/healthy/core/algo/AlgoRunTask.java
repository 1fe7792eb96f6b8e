/*
 * Runs the full algorithm for one exam on a worker thread, then posts the follow-up to the
 * manager's handler. It serializes the session to AlgoInput and uses that file's folder as the
 * working directory for the bridge run. It then loads the output and trace back into the session,
 * frees frame data, optionally points frames at their recorded files, and derives session.error
 * from the output. The callback is posted whether the run succeeded, failed or was skipped.
 */
package io.healthy.core.algo;

import android.os.SystemClock;

import io.healthy.core.camera.Frame;
import io.healthy.core.exam.ExamError;

import java.io.File;
import java.util.Objects;

import org.json.JSONObject;

import unnamed.ExamJson;
import unnamed.ExamSession;
import kotlin.jvm.internal.Intrinsics;
import unnamed.Strings2;

public final class AlgoRunTask implements Runnable {
    public final AlgoManager.ExamRequest request;
    public final AlgoManager manager;
    public final boolean saveRecording;
    public final String recordingSuffix;
    public final ExamSession session;

    @Override
    public final void run() {
        AlgoManager manager = this.manager;
        ExamSession session = this.session;
        boolean saveRecording = this.saveRecording;
        String recordingSuffix = this.recordingSuffix;
        AlgoManager.ExamRequest request = this.request;

        ExamError fallbackError = ExamError.BOUNDARY_OTHER;
        try {
            JSONObject json = ExamJson.toJson(session);
            String path = manager.resultStore.saveJson(json, session.examId, "AlgoInput");
            // An empty save path skips the run entirely. session.error is then left untouched, but
            // the callback is still posted.
            if (Strings2.isNotEmpty(path)) {
                String workingDirectory = new File(path).getParent();
                Frame[] frames = new Frame[session.frames.size()];
                session.frames.toArray(frames);
                SystemClock.elapsedRealtime();
                String examId = session.examId;
                AlgoEngine algoEngine = AlgoEngine.instance;
                Intrinsics.checkNotNullParameter(examId, "examId");
                Intrinsics.checkNotNullParameter(workingDirectory, "workingDirectory");
                Intrinsics.checkNotNullParameter(frames, "frames");
                AlgoBridge.Companion bridge = AlgoBridge.Companion;
                String configDir = AlgoEngine.configDirectory;
                int algoType = AlgoEngine.algorithmType;
                Objects.requireNonNull(bridge);
                AlgoBridge.runAlgorithm(examId, workingDirectory, configDir, frames, algoType);
                SystemClock.elapsedRealtime();
                JSONObject output = (JSONObject) manager.resultStore.readJson(session.examId, "AlgoOutput");
                // If no output was stored, output is null and this call throws, which sends
                // control to the catch and sets BOUNDARY_OTHER.
                output.toString(2);
                session.trace = (JSONObject) manager.resultStore.readJson(session.examId, "trace");
                session.traceData = manager.resultStore.readTrace(session.examId, "trace");
                session.algoResult = output;

                for (Frame frame : session.frames) {
                    // release memory
                    frame.releaseData();

                    if (saveRecording) {
                        String oldPath = frame.getFilePath();
                        // Replaces everything from the last '.' onward. E.g. /d/f_3.jpg with
                        // suffix .mp4 becomes /d/f_3_rec.mp4, which is used only if that file
                        // exists. A path with no dot makes substring throw and ends in the
                        // fallback error.
                        String path2 = oldPath.substring(0, oldPath.lastIndexOf(46)) + "_rec".concat(recordingSuffix);
                        if (new File(path2).exists()) {
                            frame.setFilePath(path2);
                        }
                    }
                }
                // recordedPaths is rebuilt from each frame's current path, so frames without a
                // recording contribute their original path.
                if (saveRecording) {
                    session.recordedPaths.clear();
                    for (Frame frame2 : session.frames) {
                        session.recordedPaths.add(frame2.getFilePath());
                    }
                }

                String boundaryError = output.optString("boundaryError");
                String additionalError = output.has("additionalErrors") ? output.getJSONArray("additionalErrors").optString(0) : "";
                Objects.requireNonNull(additionalError);
                // Order of precedence: a first additionalErrors entry of suspectedStickFaceDown
                // wins, then a non-empty boundaryError key, then a success flag that is false or
                // absent. A successful output with no errors leaves session.error unchanged.
                ExamError faceDownError = additionalError.equals("suspectedStickFaceDown") ? ExamError.BOUNDARY_STICK_FACE_DOWN : null;
                if (faceDownError != null) {
                    session.error = faceDownError;
                } else if (Strings2.isNotEmpty(boundaryError)) {
                    session.error = ExamError.fromKey(boundaryError);
                } else if (!output.optBoolean("success")) {
                    session.error = fallbackError;
                }
            }
        } catch (Exception e) {
            session.error = fallbackError;
        }

        // Posted outside the try so that the request gets its callback on every path.
        manager.handler.post(new ServiceCallbackTask(manager, request));
    }

    public AlgoRunTask(AlgoManager manager, ExamSession session, boolean saveRecording, String recordingSuffix, AlgoManager.ExamRequest request) {
        this.manager = manager;
        this.session = session;
        this.saveRecording = saveRecording;
        this.recordingSuffix = recordingSuffix;
        this.request = request;
    }
}
