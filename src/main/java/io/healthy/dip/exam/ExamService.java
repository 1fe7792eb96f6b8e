/*
 * Moves an exam session through its server stages, taking one step per startExam call chosen by
 * the session's state. Each network step raises the pending count and sends one request through
 * Server with a callback object that holds the service and session; the other states upload
 * frames, fetch results, retry after three seconds, or finish the session and move the queue on.
 * When results arrive, onResultsReceived stores them in the history store, publishes their UI form
 * and writes them to resultHistory.json.
 */
package io.healthy.dip.exam;

import io.healthy.core.camera.Frame;
import io.healthy.core.exam.PatchResult;
import io.healthy.dip.history.HistoryStore;
import io.healthy.urine.core.OrderDiagnosisResponse;
import io.healthy.urine.model.SerializationKt;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddExamCallback;
import unnamed.AppComponent;
import unnamed.AppContainer;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ExamFolderStore;
import unnamed.ExamSession;
import kotlinx.serialization.json.Json;
import unnamed.PathBuilder;
import unnamed.PatchResults;
import kotlin.jvm.internal.Reflection;
import unnamed.ScheduleRetryTask;
import kotlinx.serialization.SerializersKt;
import unnamed.Strings2;
import unnamed.UploadTraceCallback;
import unnamed.ValidateQrCallback;

public class ExamService extends BaseExamService {
    public HistoryStore historyStore;


    @Override
    public void startExam(ExamSession examSession) {
        switch (examSession.state) {
            case LOCAL_ALGO_SUCCESS:
            case LOCAL_ALGO_FAILED:
            case EXAM_FAILED:
            case EXAM_TIMEOUT: {
                // After the local algorithm, or after a failed or timed-out send, the full exam is
                // sent by PUT to the "addExam" URL, tagged with the exam id.
                incrementPending();
                AddExamCallback callback = new AddExamCallback(this, examSession);
                String url = server.cache.resolveUrl("addExam");
                JSONObject request = new JSONObject();
                // Starts from the session's exam data, then adds order, product, timing, image and
                // optional board and kit fields.
                JSONObject examData = new JSONObject(examSession.examData);
                JSONObject clientAlgoOutput = new JSONObject();
                JSONObject algoData = new JSONObject();
                JSONObject imageDetails = new JSONObject();
                // A JSONException here, for example a missing "success" key, is ignored. The
                // request is still sent with whatever was filled in before the exception.
                try {
                    request.put("examData", examData);
                    request.put("algoData", algoData);
                    examData.put("orderId", examSession.orderId);
                    examData.put("orderSession", examSession.orderSession);
                    examData.put("product", "acr");
                    examData.put("imageDetails", imageDetails);
                    examData.put("clientCreatedAt", examSession.clientCreatedAt);
                    String toneMappingMode = examSession.toneMappingMode;
                    if (toneMappingMode != null) {
                        examData.put("toneMappingMode", toneMappingMode);
                    }
                    if (Strings2.hasText(examSession.colorBoardId)) {
                        examData.put("colorBoardId", examSession.colorBoardId);
                    }
                    if (Strings2.hasText(examSession.kitId)) {
                        examData.put("kitId", examSession.kitId);
                    }
                    // Main frames are serialized with true and extra frames with false, both keyed
                    // by file name, so an extra frame with the same name replaces a main frame's
                    // entry.
                    for (Frame frame : examSession.frames) {
                        imageDetails.put(frame.getFileName(), frame.toNetworkRequestJson(true));
                    }
                    for (Frame frame : examSession.extraFrames) {
                        imageDetails.put(frame.getFileName(), frame.toNetworkRequestJson(false));
                    }
                    algoData.put("colorBoard", examSession.colorBoard);
                    algoData.put("stickType", examSession.stickType);
                    algoData.put("clientAlgo", examSession.clientAlgo);
                    algoData.put("clientAlgoOutput", clientAlgoOutput);
                    clientAlgoOutput.put("success", examSession.algoResult.getBoolean("success"));
                    clientAlgoOutput.put("runOnServer", examSession.runOnServer);
                    if (examSession.algoResult.has("boundaryError")) {
                        clientAlgoOutput.put("boundaryError", examSession.algoResult.getString("boundaryError"));
                    }
                    if (examSession.algoResult.has("lastSuccessfulBlock")) {
                        clientAlgoOutput.put("lastSuccessfulBlock", examSession.algoResult.getString("lastSuccessfulBlock"));
                    }
                    if (examSession.algoResult.has("validFrames")) {
                        clientAlgoOutput.put("validFrames", examSession.algoResult.getInt("validFrames"));
                    }
                    if (examSession.algoResult.has("hasQr")) {
                        clientAlgoOutput.put("hasQr", examSession.algoResult.getBoolean("hasQr"));
                    }
                    // Additional keys are copied last, so they overwrite any field of the same
                    // name set above, e.g. "orderId".
                    JSONObject additionalExamData = examSession.additionalExamData;
                    if (additionalExamData != null) {
                        Iterator<String> iterator = additionalExamData.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            examData.put(key, examSession.additionalExamData.get(key));
                        }
                    }
                } catch (JSONException e) {
                }
                server.request(url, 2, request, null, examSession.examId, callback);
                return;
            }
            case TRACE_SENT:
            case QR_FAIL:
                incrementPending();
                // Asks the server to validate the color board QR by POST with no payload, so
                // Server sends its empty JSON body.
                server.request(
                        server.cache.resolveUrl(PathBuilder.start("validateColorBoardQr/").append(examSession.serverId).toString()),
                        1,
                        null,
                        null,
                        examSession.examId,
                        new ValidateQrCallback(this, examSession)
                );
                return;
            case FRAMES_FAILED:
            case QR_TERMINATED:
            case RESULTS_RECEIVED:
            case RESULTS_TERMINATED:
                uploadFrames(examSession);
                return;
            // When the local algorithm succeeded the session is flagged to run on the server and
            // results are fetched; otherwise frames are uploaded.
            case QR_SUCCESS:
                if (examSession.runOnServer) {
                    fetchResults(examSession);
                } else {
                    uploadFrames(examSession);
                }
                return;
            case RESULTS_FAILED: {
                incrementPending();
                // The pending count is raised before the retry is scheduled three seconds out on
                // the service's executor.
                executor.schedule(new ScheduleRetryTask(this, examSession), 3, TimeUnit.SECONDS);
                return;
            }
            case EXAM_SENT:
            case TRACE_FAILED: {
                incrementPending();
                // Uploads the trace file at traceData by PUT to uploadTrace/ followed by the
                // server id, with no JSON payload.
                server.request(
                        server.cache.resolveUrl(PathBuilder.start("uploadTrace/").append(examSession.serverId).toString()),
                        2,
                        null,
                        examSession.traceData,
                        examSession.examId,
                        new UploadTraceCallback(this, examSession)
                );
                return;
            }
            case FRAMES_SENT:
            case EXAM_CORRUPTED: {
                String examId = examSession.examId;

                // counter is the active-exam count the check below accepts: 0 after the exam is
                // removed, 1 after it is marked finished and consumed instead.
                int counter = 0;
                if (examSession.consumed) {
                    this.examQueue.removeExam(examId);
                } else {
                    examSession.finished = true;
                    this.examQueue.consumeCurrent();
                    counter = 1;
                }

                // Pending exams are restored only when the service is idle, the active count
                // equals counter and at least one pending id exists.
                if (isIdle() &&
                        this.examQueue.activeExams.size() == counter &&
                        this.examQueue.pendingIds != null &&
                        this.examQueue.pendingIds.size() > 0) {
                    this.examQueue.restorePending();
                }
                // Runs in both branches, so the queue moves on whether or not pending exams were
                // restored.
                processNextExam();
            }
        }
    }

    @Override
    public void onResultsReceived(List<PatchResult> patches, ExamSession examSession, String serverResultsType,
                                  JSONObject resultInterpretation) throws JSONException {
        // The base handling runs first, so an unknown results type below throws only after it has
        // finished.
        super.onResultsReceived(patches, examSession, serverResultsType, resultInterpretation);
        HistoryStore store = this.historyStore;
        Intrinsics.checkNotNullParameter(serverResultsType, "serverResultsType");
        HistoryStore.ResultsType resultsType;
        // A null type fails the null check above; any string other than the three listed throws
        // IllegalStateException.
        switch (serverResultsType) {
            case "resultsWithDiagnosis":
                resultsType = HistoryStore.ResultsType.RESULTS_WITH_DIAGNOSIS;
                break;
            case "resultsWithInterpretation":
                resultsType = HistoryStore.ResultsType.RESULTS_WITH_INTERPRETATION;
                break;
            case "onlyResults":
                resultsType = HistoryStore.ResultsType.ONLY_RESULTS;
                break;
            default:
                throw new IllegalStateException("Incorrect results type received from backend");
        }
        store.resultsType = resultsType;
        HistoryStore.ResultsInterpretation interpretation;
        // Example: resultsLevel "abc" becomes "ABC" and must match an AppSpecificStatus name; a
        // missing key, a non-boolean withDoctorNotes or an unmatched name leaves interpretation
        // null instead of failing.
        if (resultInterpretation != null) {
            try {
                String level = resultInterpretation.getString("resultsLevel");
                Intrinsics.checkNotNullExpressionValue(level, "json.getString(\"resultsLevel\")");
                Locale locale = Locale.ENGLISH;
                Intrinsics.checkNotNullExpressionValue(locale, "ENGLISH");
                // Locale.ENGLISH keeps the uppercase form independent of the device locale, which
                // matters for letters such as i in Turkish.
                String upperLevel = level.toUpperCase(locale);
                Intrinsics.checkNotNullExpressionValue(upperLevel, "(this as java.lang.String).toUpperCase(locale)");
                HistoryStore.AppSpecificStatus resultsLevel = HistoryStore.AppSpecificStatus.valueOf(upperLevel);
                boolean withDoctorNotes = resultInterpretation.getBoolean("withDoctorNotes");
                interpretation = new HistoryStore.ResultsInterpretation(resultsLevel, withDoctorNotes);
            } catch (JSONException e) {
                interpretation = null;
            } catch (IllegalArgumentException e) {
                interpretation = null;
            }
        } else {
            interpretation = null;
        }
        store.resultsInterpretation = interpretation;
        store.urineResult = new PatchResults(patches);
        // The diagnosis is cleared before the new results are published and the history is built
        // from the store.
        store.diagnosis = null;
        store.resultsState.post(store.currentResults().toUiState());
        ExamFolderStore fileStore = store.fileStore;
        JSONObject history = new JSONObject();
        PatchResults urineResult = store.urineResult;
        JSONObject urineResultJson;
        // Any exception while building the patch list drops the whole urineResult entry to null.
        if (urineResult != null) {
            try {
                urineResultJson = new JSONObject();
                urineResultJson.put("createdAt", urineResult.createdAt);
                JSONArray array = new JSONArray();
                Iterator<PatchResult> iterator = urineResult.patches.iterator();
                while (iterator.hasNext()) {
                    array.put(iterator.next().toJson());
                }
                urineResultJson.put("patchResults", array);
            } catch (Exception e) {
                urineResultJson = null;
            }
        } else {
            urineResultJson = null;
        }
        // org.json removes a key when given null, so a null result, diagnosis or interpretation is
        // left out of the file rather than written as null.
        history.put("urineResult", urineResultJson);
        OrderDiagnosisResponse diagnosis = store.diagnosis;
        String diagnosisJson;
        if (diagnosis == null) {
            diagnosisJson = null;
        } else {
            Json json = SerializationKt.getJson();
            // Encodes the diagnosis to a JSON string with the shared kotlinx.serialization Json
            // instance and a serializer looked up for OrderDiagnosisResponse.
            diagnosisJson = json.encodeToString(SerializersKt.serializer(json.getSerializersModule(), Reflection.typeOf(OrderDiagnosisResponse.class)), diagnosis);
        }
        history.put("diagnosis", diagnosisJson);
        history.put("resultsType", store.resultsType.toString());
        HistoryStore.ResultsInterpretation storedInterpretation = store.resultsInterpretation;
        JSONObject interpretationJson = null;
        if (storedInterpretation != null) {
            interpretationJson = new JSONObject();
            interpretationJson.put("resultsLevel", storedInterpretation.level.toString());
            // The file uses the key "withDoctorsNotes", while the server field read above is
            // "withDoctorNotes"; code reading the file must use this spelling.
            interpretationJson.put("withDoctorsNotes", storedInterpretation.withDoctorNotes);
        }
        history.put("resultsInterpretation", interpretationJson);
        // The history is written as resultHistory.json through the store's exam folder store.
        fileStore.write(history, "", "resultHistory.json");
    }

    @Override
    public void onCreate() {
        // Repeats the base assignments and also sets historyStore, which onResultsReceived needs,
        // so this must run before results arrive.
        super.onCreate();
        AppComponent app = AppContainer.INSTANCE.component;

        this.model = app.modelProvider.get();
        this.examProcessor = app.examProcessorProvider.get();
        this.examQueue = app.examQueueProvider.get();
        this.server = app.serverProvider.get();
        this.flowController = app.flowControllerProvider.get();
        this.algoRunner = app.algoRunnerProvider.get();
        this.historyStore = app.historyStoreProvider.get();
    }

}
