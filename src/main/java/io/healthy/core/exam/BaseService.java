/*
 * Drives queued exam sessions through server work inside an Android service: it uploads saved
 * frames one request at a time, fetches results, reacts to the local algorithm's verdict and
 * records each state change. Background work goes through postTask onto a single-thread scheduled
 * executor, while binder notifications and UI work are posted to handlers. pendingCount tracks
 * outstanding work, and finishIfIdle stops the service, or posts a finish to the binder, once that
 * count is zero. Subclasses supply startExam and the binder, and onCreate must have run before any
 * task is posted or any state is set.
 */
package io.healthy.core.exam;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import io.healthy.core.algo.AlgoManager;
import io.healthy.dip.core.Server;
import io.healthy.urine.model.Model;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ExamInfo;
import unnamed.ExamQueue;
import unnamed.ExamSession;
import unnamed.FinishTask;
import unnamed.FramesSentTask;
import unnamed.OrderManager;
import unnamed.PathBuilder;
import unnamed.ResultsTask;
import unnamed.CleanTask;
import unnamed.StartTask;
import unnamed.StateChangedTask;
import unnamed.TaskRunnable;
import unnamed.ViewActionListener;
import unnamed.Worker;

public abstract class BaseService extends Service {
    public static final int DEFAULT_FLAGS = 0;

    public Server server;
    public Model model;
    public ExamProcessor examProcessor;
    public ExamQueue examQueue;
    public AlgoManager algoRunner;
    public OrderManager flowController;

    public Worker binder;
    public ScheduledExecutorService executor;
    public Handler mainHandler;
    /**
     * Set by onBind and onRebind and cleared by onUnbind; finishIfIdle uses it to choose between
     * notifying the binder and stopping the service.
     */
    public boolean bound;

    /**
     * Id of the exam being driven, or null when there is none; onLocalAlgoSuccess starts an exam
     * only when this is null or already holds that exam's id.
     */
    public String currentExamId;

    /**
     * Changed only through the synchronized methods below. fetchResults, uploadFrames and
     * onStartCommand each add one before issuing work.
     */
    public int pendingCount;

    public abstract void submitExam(ExamSession session);
    public abstract void startExam(ExamSession session);
    public abstract boolean shouldProcess(ExamSession session);

    public abstract Worker createBinder();

    public synchronized void incrementPending() {
        ++pendingCount;
    }

    public synchronized void decrementPending() {
        --pendingCount;
    }

    /**
     * Adds a pending unit, then requests results by the exam's server id. On success the JSON goes
     * to a ResultsTask on the executor, and any interpretationConfig goes to the main thread.
     */
    public void fetchResults(final ExamSession session) {
        incrementPending();
        server.request(server.cache.getUrl(PathBuilder.start(
                "getExamResults/").append(session.serverId).toString()),
                1, null, null, session.id,
                new ExamCallback(this) {
                    // For example, a 404 leads to EXAM_CORRUPTED, while a 500, or any code below
                    // 400, leads to RESULTS_FAILED.
                    @Override
                    public void onError(Server.ServerException e) {
                        // A 4xx answer means the exam can't be evaluated any more
                        onExamError(session, e, e.statusCode >= 400
                                && e.statusCode < 500 ?
                                ExamState2.EXAM_CORRUPTED :
                                ExamState2.RESULTS_FAILED);
                    }

                    @Override
                    public void onSuccess(Object jsonResponse) {
                        JSONObject json = (JSONObject) jsonResponse;
                        postTask(new ResultsTask(BaseService.this, session, json));
                        JSONObject interpretationConfig = json.optJSONObject(
                                "interpretationConfig");
                        if (interpretationConfig != null) {
                            // Here this is the callback, not the service; TaskRunnable reaches the
                            // service through ExamCallback's field.
                            mainHandler.post(new TaskRunnable(this,interpretationConfig));
                        }
                    }
                });
    }

    /**
     * The results request's callback; it keeps the service for the doctor-notes task.
     */
    public abstract static class ExamCallback implements Server.ResponseCallback {
        public final BaseService service;

        public ExamCallback(BaseService service) {
            this.service = service;
        }
    }

    public synchronized boolean isIdle() {
        return pendingCount == 0;
    }

    /**
     * Hands the session's frames, earlier ones first, and its local results back to the processor,
     * so the next exam's FrameSaver moves them into that exam's previous frames. The queue is
     * updated under its own lock, so the removal, the finished mark and the save happen together.
     */
    public void onLocalAlgoFailed(ExamSession session) {
        session.algoResult = null;
        setExamState(session, ExamState2.LOCAL_ALGO_FAILED);

        ExamProcessor examProcessor = this.examProcessor;

        examProcessor.frames.addAll(session.previousFrames);
        examProcessor.frames.addAll(session.frames);
        examProcessor.lastResults = session.localResults;
        ExamQueue queue = examQueue;
        synchronized (queue) {
            queue.exams.remove(session.id);
            queue.finishedIds.add(session.id);
            queue.save();
        }
        currentExamId = null;

        reportBoundary(session, ExamInfo.Status.BOUNDARY_CONDITION);
    }

    public void onLocalAlgoSuccess(ExamSession session) {
        setExamState(session, ExamState2.LOCAL_ALGO_SUCCESS);

        // If another exam is in progress, this one stays in LOCAL_ALGO_SUCCESS, a state
        // processNextExam doesn't skip, so it starts later.
        if (currentExamId == null || currentExamId.compareTo(
                session.id) == 0) {
            currentExamId = session.id;
            startExam(session);
        }
    }

    public void onLocalAlgoResult(ExamSession session) {
        if (session.error == null) {
            onLocalAlgoSuccess(session);
        } else {
            onLocalAlgoFailed(session);
        }
    }


    /**
     * The report goes out only when the flow controller's current entry is the session's exam
     * info; otherwise it is dropped.
     */
    public final void reportBoundary(ExamSession session, ExamInfo.Status boundary) {
        if (flowController.current != null && session.examInfoId.equals(
                flowController.current.id)) {
            flowController.report(boundary);
        }
    }

    /**
     * Walks the queue round from its current entry and starts the first exam that is neither NEW,
     * READY, STARTED (its local algorithm's verdict starts it) nor waiting for server time. After a
     * full lap with no such exam it tries to finish.
     */
    public void processNextExam() {
        if (examQueue.isEmpty()) {
            finishIfIdle();
        } else {
            ExamSession session;
            // first marks where the lap began. Example: queue [A NEW, B READY] at A: A is skipped
            // and the queue advances to B, B is skipped and it advances back to A, which is first,
            // so finishIfIdle runs. A current entry in any other state is started without
            // advancing.
            ExamSession first = session = examQueue.current();
            do {
                // Skip exams that aren't ready to be processed
                if (session.state == ExamState2.NEW
                        || session.state == ExamState2.READY
                        || session.state == ExamState2.STARTED
                        || session.waitingForServerTime) {
                    examQueue.advance();
                    session = examQueue.current();
                    if (first == session) {
                        finishIfIdle();
                        break;
                    }
                    continue;
                }
                String examId = session.id;
                currentExamId = examId;
                startExam(session);
                break;
            } while (true);
        }
    }

    /**
     * Tasks run one at a time on the executor's thread; a task posted after shutdown, or refused
     * by the executor, never runs.
     */
    public void postTask(Runnable task) {
        if (executor.isShutdown()) {
            // Dropped: the executor takes no more tasks.
        } else {
            try {
                executor.submit(task);
            } catch (Exception e) {
                // A task the executor refuses is dropped.
            }
        }
    }

    public void onResultsReceived(List<PatchResult> results, ExamSession session, String resultsMapJsonStr, JSONObject requestBody) throws JSONException {
        mainHandler.post(new ViewActionListener(this));
        session.results = results;
        setExamState(session, ExamState2.RESULTS_RECEIVED);
        // The boundary is CLIENT_PENDING_PCP when the model's scan flow includes PCP, and
        // HAS_RESULTS otherwise.
        reportBoundary(session, model.getState().getScanFlowState().getWithPcpFlow() ? ExamInfo.Status.CLIENT_PENDING_PCP : ExamInfo.Status.HAS_RESULTS);
    }

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = createBinder();
        executor = Executors.newSingleThreadScheduledExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        // shutdownNow tries to stop the running task and discards queued ones; tasks posted later
        // are dropped.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        bound = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The boolean extra "clean" selects a CleanTask, and anything else a StartTask; either way
        // one pending unit is added first. START_NOT_STICKY tells the system not to recreate the
        // service after killing it.
        if (intent.getBooleanExtra("clean", false)) {
            incrementPending();
            postTask(new CleanTask(this));
        } else {
            incrementPending();
            postTask(new StartTask(this));
        }

        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        // Returning true makes the system call onRebind when a client binds again.
        return true;
    }

    public void finishIfIdle() {
        // The current exam is cleared even when work is still pending and the service keeps
        // running.
        currentExamId = null;
        if (isIdle()) {
            if (bound) {
                binder.handler.post(new FinishTask(binder));
            } else {
                stopSelf();
            }
        }
    }

    public void onExamError(final ExamSession session, final Server.ServerException e,
                            final ExamState2 state) {
        postTask(new Runnable() {
            @Override
            public void run() {
                // Balances the unit added when the failed request was issued; this runs on the
                // executor, after any tasks posted before it.
                decrementPending();

                // A canceled session keeps its state and doesn't move the queue on.
                if (session.state != ExamState2.CANCELED) {
                    setExamState(session, state);
                    if (session.inQueue) {
                        examQueue.advance();
                    }
                    processNextExam();
                }
            }
        });
    }

    public void setExamState(ExamSession session, ExamState2 state) {
        // Setting the same state again does nothing, so there is no save and no duplicate
        // notification.
        if (session.state != state) {
            session.state = state;
            examQueue.save();

            binder.handler.post(new StateChangedTask(binder,session.id, state));
        }
    }

    /**
     * Each call sends only the head of pendingUploads, which is peeked, not removed. With nothing
     * left, the session is marked FRAMES_SENT and startExam is called again for the next step.
     */
    public void uploadFrames(final ExamSession session) {
        if (session.pendingUploads.isEmpty()) {
            setExamState(session, ExamState2.FRAMES_SENT);

            startExam(session);
        } else {
            incrementPending();
            Server.ResponseCallback callback = new Server.ResponseCallback() {
                @Override
                public void onError(Server.ServerException e) {
                    if (e.statusCode == HttpURLConnection.HTTP_CONFLICT) {
                        // A conflict still counts as the frames being sent
                        postTask(new FramesSentTask(BaseService.this, session));
                    } else {
                        onExamError(session, e, ExamState2.FRAMES_FAILED);
                    }
                }

                @Override
                public void onSuccess(Object json) {
                    postTask(new FramesSentTask(BaseService.this, session));
                }
            };
            Objects.requireNonNull(server);
            String path = session.pendingUploads.peek();
            // The upload goes to a path ending in the file's name, so ".../abc/3.jpg" is sent to
            // uploadImage/<serverId>/3.jpg.
            String fileName = path.substring(path.lastIndexOf(File.separatorChar) + 1);
            server.request(server.cache.getUrl(PathBuilder.start("uploadImage/")
                    .append(session.serverId).append("/").append(fileName).toString()),
                    2, null, path, session.id, callback);
        }
    }
}
