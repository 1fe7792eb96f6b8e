/*
 * Keeps the state carried between exams, namely the frames handed back by a failed exam and the
 * last results and exam id, and turns captured frames into a new exam session. createExam returns
 * the session at once and queues a FrameSaver on a single-thread executor, so saves run one after
 * another in call order.
 */
package io.healthy.core.exam;

import android.content.Context;
import android.os.Handler;

import io.healthy.core.camera.Frame;
import io.healthy.urine.model.Model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.Dependencies;
import unnamed.ExamFolderStore;
import unnamed.ExamSession;

public class ExamProcessor {
    public final ExecutorService executor;
    public final Handler handler;

    public final Context context;
    public final AppUtils utils;
    public final ExamFolderStore clientInfo;
    public final Model model;

    public JSONObject lastResults;
    public String lastExamId;

    /**
     * Filled by BaseService.onLocalAlgoFailed and drained by FrameSaver into the next session's
     * previousFrames.
     */
    public final List<Frame> frames;

    public ExamProcessor(Context context, Dependencies config, Model model, AppUtils utils,
            ExamFolderStore clientInfo) {
        this.context = context;
        this.model = model;
        this.utils = utils;
        this.clientInfo = clientInfo;
        executor = Executors.newSingleThreadExecutor();
        // Handler() binds to the constructing thread's Looper, so the processor must be built on a
        // thread that has one; FrameSaver posts its completion here.
        handler = new Handler();

        frames = new LinkedList<>();
    }

    public ExamSession createExam(Collection<Frame> frames, String examId,
            String city, String user, int selectedParameters, String algoKey,
            Listener listener) {
        // The caller's collection goes into a new list, so later changes to that collection don't
        // reach the saver; the frames themselves are shared.
        List<Frame> newFrames = new ArrayList<>(frames);
        ExamSession session = new ExamSession(
                utils.settings.getValue(), examId, city,
                user, selectedParameters, algoKey);
        executor.submit(new FrameSaver(this, session, newFrames, listener));
        return session;
    }

    public interface Listener {
        void onProcessed(ExamSession examSession);
    }
}
