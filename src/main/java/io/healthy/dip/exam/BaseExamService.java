/*
 * Runs the local algorithm on an exam session and decides from its output how the exam continues.
 * submitExam marks the session started, counts it as pending and submits an AlgoRunTask to the
 * algorithm runner's executor; onLocalAlgoResult reads validFrames and routes to the success or
 * failure handler, and success also flags the session to run on the server. onCreate fills the
 * service's collaborators from the application component, so it must run before an exam is
 * submitted.
 */
package io.healthy.dip.exam;

import io.healthy.core.algo.AlgoManager;
import io.healthy.core.algo.AlgoRunTask;
import io.healthy.core.exam.BaseService;
import io.healthy.core.exam.ExamError;
import io.healthy.core.exam.ExamState2;

import unnamed.AppComponent;
import unnamed.AppContainer;
import unnamed.ExamResultCallback;
import unnamed.ExamSession;
import unnamed.ExamSubmitter;
import unnamed.ServiceBinder;

public abstract class BaseExamService extends BaseService {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public ServiceBinder createBinder() {
        return new ExamSubmitter(this);
    }

    @Override
    public boolean shouldProcess(ExamSession examSession) {
        // Complete or finished sessions are processed; otherwise an error decides alone, by its
        // recoverable flag, and only an error-free session falls through to the EXAM_CORRUPTED
        // check.
        if (examSession.isComplete()) {
            return true;
        }
        if (examSession.finished) {
            return true;
        }
        if (examSession.error != null) {
            return examSession.error.recoverable;
        }
        return examSession.state == ExamState2.EXAM_CORRUPTED;
    }

    @Override
    public void onLocalAlgoSuccess(ExamSession examSession) {
        // Set before calling the base handler so the flag is already on the session when that
        // handler runs.
        examSession.runOnServer = true;
        super.onLocalAlgoSuccess(examSession);
    }

    @Override
    public void onLocalAlgoResult(ExamSession examSession) {
        try {
            // A missing or non-integer validFrames throws and goes to the failure handler.
            int validFrames = examSession.algoResult.getInt("validFrames");

            // Example: 2 or more succeeds; 1 with extra frames succeeds only when single-frame
            // mode is on; 1 without extra frames fails with BOUNDARY_NORMALIZER; 0, or 1 with
            // extra frames and single-frame off, fails with no error set here.
            if (validFrames >= 2) {
                onLocalAlgoSuccess(examSession);
            } else if (model.getState().getClientState().isSingleFrameEnabled() && validFrames == 1 && !examSession.extraFrames.isEmpty()) {
                onLocalAlgoSuccess(examSession);
            } else if (validFrames == 1 && examSession.extraFrames.isEmpty()) {
                examSession.error = ExamError.BOUNDARY_NORMALIZER;
                onLocalAlgoFailed(examSession);
            } else {
                onLocalAlgoFailed(examSession);
            }
        } catch (Exception ex) {
            onLocalAlgoFailed(examSession);
        }
    }

    @Override
    public void submitExam(ExamSession examSession) {
        setExamState(examSession, ExamState2.STARTED);
        // Keeps the first stored exam id; the session's id is used only when none is stored yet.
        this.currentExamId = this.currentExamId == null ? examSession.examId : this.currentExamId;

        // The pending count is raised before the algorithm task is handed to the executor.
        incrementPending();
        AlgoManager algoRunner = this.algoRunner;
        String imagesSuffix = model.getImagesSuffix();
        ExamResultCallback callback = new ExamResultCallback(this, examSession);
        algoRunner.executor.submit(new AlgoRunTask(algoRunner, examSession, true, imagesSuffix, callback));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppComponent app = AppContainer.INSTANCE.component;

        model = app.modelProvider.get();
        examProcessor = app.examProcessorProvider.get();
        examQueue = app.examQueueProvider.get();
        server = app.serverProvider.get();
        flowController = app.flowControllerProvider.get();
        algoRunner = app.algoRunnerProvider.get();
    }
}
