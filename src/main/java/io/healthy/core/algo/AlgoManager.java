/*
 * Holds the shared state for algorithm work: the preview geometry and cancel flag that
 * FrameScanTask reads, a single-thread executor, a Handler that tasks post their callbacks to, and
 * the exam folder store. applyOutput asks the bridge for a pipeline dump, then loads the stored
 * output and trace into the session.
 */
package io.healthy.core.algo;

import android.os.Handler;

import io.healthy.core.exam.ExamError;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.Dependencies;
import unnamed.ExamFolderStore;
import unnamed.ExamSession;
import unnamed.Strings2;

/**
 * Manages algorithm execution tasks. Can only execute one task at a time.
 */
public class AlgoManager {
    // preview geometry used to map algorithm points to screen coordinates
    public int width;
    public int height;
    public int rotationDegrees;
    public float pixelScale;
    public float offset;
    public boolean cancelled;
    public final ExecutorService executor;
    public final Handler handler;
    public final ExamFolderStore resultStore;

    public AlgoManager(ExamFolderStore resultStore, Dependencies dependencies) {
        this.resultStore = resultStore;
        this.executor = Executors.newSingleThreadExecutor();
        // The no-argument Handler binds to the looper of the thread that constructs the manager,
        // so posted callbacks run on that thread, and that thread needs a looper.
        this.handler = new Handler();
    }

    public void applyOutput(ExamSession session) {
        try {
            AlgoEngine algoEngine = AlgoEngine.instance;
            AlgoBridge.Companion bridge = AlgoBridge.Companion;
            int algorithmType = AlgoEngine.algorithmType;
            Objects.requireNonNull(bridge);
            AlgoBridge.pipelineDump(algorithmType);
            // A missing output throws into the catch. Any exception, including one from
            // pipelineDump or the trace reads, sets BOUNDARY_OTHER, and session fields already
            // assigned keep their values.
            JSONObject json = (JSONObject) this.resultStore.readJson(session.examId, "AlgoOutput");
            if (json == null) {
                throw new IllegalStateException("No algo output!");
            }
            session.trace = (JSONObject) this.resultStore.readJson(session.examId, "trace");
            session.traceData = this.resultStore.readTrace(session.examId, "trace");
            session.algoResult = json;
            String error = json.optString("boundaryError");
            // An empty key leaves the session's existing error as it was.
            if (Strings2.isNotEmpty(error)) {
                session.error = ExamError.fromKey(error);
            }
        } catch (Exception ex) {
            session.error = ExamError.BOUNDARY_OTHER;
        }
    }

    public interface ExamRequest {

    }
    public interface ResultCallback {

    }
}
