/*
 * Answers every request through handle. It takes the first path segment as the endpoint name and
 * serves the survey page even while unavailable. It then checks the method table and, under the
 * store lock, resolves the caller's patient from the Authorization token (except for OPEN names)
 * before dispatching in route. A Fail keeps its status, IllegalArgumentException or
 * ClassCastException gives 400, and any other RuntimeException gives 500, all as JSON errors.
 * Sign-in runs in order: a code per phone is consumed for a nonce, which session-token or
 * create-patient consumes for a token. Exam results are computed on first read and cleared by each
 * new image.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, for running and testing the app under Robolectric. It serves the
 * coroutine API of unnamed.ApiClient and the legacy exam paths of io.healthy.dip.core.Server from one
 * root, http://127.0.0.1:PORT/, with all state kept in memory. Verification codes are not sent
 * anywhere: they are printed to stdout and returned by {@link #codeFor(String)}.
 */
public final class BackendServer {

    /** Method each coroutine endpoint accepts; paths not listed here accept GET, POST and PUT. */
    private static final Map<String, String> METHODS = Map.ofEntries(
            Map.entry("flow-configuration", "GET"),
            Map.entry("next-flow", "GET"),
            Map.entry("getPcpConfirmationStatus", "GET"),
            Map.entry("questions", "GET"),
            Map.entry("pcp-questionnaire", "GET"),
            Map.entry("session-token", "GET"),
            Map.entry("addMeasurement", "POST"),
            Map.entry("datalog", "POST"),
            Map.entry("create-patient", "POST"),
            Map.entry("upload-log", "POST"),
            Map.entry("init", "POST"),
            Map.entry("patient-identity-verification", "POST"),
            Map.entry("validate-verification-code", "POST"),
            Map.entry("answerRemoteValidation", "POST"),
            Map.entry("send-verification-code", "POST"),
            Map.entry("pcp-answers", "POST"),
            Map.entry("skippedPcp", "POST"),
            Map.entry("setQuestionnaireAnswers", "POST"),
            Map.entry("updateOrderStatus", "POST"));

    /** Paths served without a token check; the app sends datalog with a token only when it has one. */
    private static final Set<String> OPEN = Set.of(
            "send-verification-code", "validate-verification-code", "session-token", "create-patient", "datalog");

    /** Where the survey page's done link leads: the app's survey_done_url setting, which ends its survey screen. */
    private static final String SURVEY_DONE_URL = "https://survey.example/done";

    private final Store store = new Store();
    private final Map<String, Object> questionnaires;
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService executor;
    private volatile boolean unavailable;

    private BackendServer(int port) throws IOException {
        questionnaires = loadQuestionnaires();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts serving on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** While set, every call is answered 503, as by a server that is down. */
    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }

    /** Adds (or changes) a chat section that next-flow serves, e.g. "analysis" for the questions after the results. */
    public void setChatSection(String name, String value) {
        synchronized (store) {
            store.chatSections.put(name, value);
        }
    }

    /** The log files uploaded so far, by file name. */
    public Map<String, byte[]> logFiles() {
        synchronized (store) {
            return new HashMap<>(store.logFiles);
        }
    }

    /** The error reports received on datalog, as parsed JSON objects. */
    public List<Object> logEntries() {
        synchronized (store) {
            return new ArrayList<>(store.logEntries);
        }
    }

    /** The status the app last sent for this order, or null. */
    public String orderStatus(String orderId) {
        synchronized (store) {
            Store.Order order = store.orders.get(orderId);
            return order == null ? null : order.status;
        }
    }

    /** The verification code last sent to this phone and not yet used, or null. */
    public String codeFor(String phone) {
        synchronized (store) {
            return store.codes.get(phone);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(Integer.getInteger("backend.port", 8080));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.port() + "/");
    }

    /** Ends a request with the given status and an error body. */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        try {
            String method = exchange.getRequestMethod();
            List<String> path = new ArrayList<>();
            for (String segment : exchange.getRequestURI().getPath().split("/")) {
                if (!segment.isEmpty()) {
                    path.add(segment);
                }
            }
            String name = path.isEmpty() ? "" : path.get(0);
            if (name.equals("survey")) {
                byte[] page = ("<html><body><h1>How was your test?</h1><p>Order " + query(exchange).get("orderId")
                        + "</p><a id=\"done\" href=\"" + SURVEY_DONE_URL + "\">Done</a></body></html>").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
                return;
            }
            if (unavailable) {
                throw new Fail(503, "unavailable");
            }
            String allowed = METHODS.get(name);
            boolean methodOk = allowed != null ? allowed.equals(method) : Set.of("GET", "POST", "PUT").contains(method);
            if (!methodOk) {
                throw new Fail(405, "method not allowed");
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (store) {
                String patientId = OPEN.contains(name) ? null : patientId(exchange);
                reply = route(name, path, query(exchange), body, patientId);
            }
        } catch (Fail e) {
            status = e.status;
            reply = error(e.getMessage());
        } catch (IllegalArgumentException | ClassCastException e) {
            status = 400;
            reply = error("bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = error(String.valueOf(e));
        }
        byte[] bytes = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Object route(String name, List<String> path, Map<String, String> query, byte[] body, String patientId) {
        String arg = path.size() > 1 ? path.get(1) : null;
        switch (name) {
            case "send-verification-code": return sendVerificationCode(json(body));
            case "validate-verification-code": return validateVerificationCode(json(body));
            case "session-token": return sessionToken(query);
            case "create-patient": return createPatient(json(body));
            case "datalog":
                store.logEntries.add(json(body));
                return Json.obj();
            case "upload-log": return uploadLog(query, body);
            case "flow-configuration":
                return Json.obj(
                        "manualWhiteBalanceEnabled", store.manualWhiteBalanceEnabled,
                        "manualExposureEnabled", store.manualExposureEnabled,
                        "customToneMappingEnabled", store.customToneMappingEnabled);
            case "init": return init(patientId, json(body));
            case "next-flow": return nextFlow(patientId, need(arg));
            case "updateOrderStatus": return updateOrderStatus(patientId, need(arg), json(body));
            case "patient-identity-verification": return verifyIdentity(patientId, json(body));
            case "addMeasurement": return addMeasurement(patientId, json(body));
            case "questions":
                return Json.obj(
                        "symptoms", questionnaire("symptoms", patientId, need(arg)),
                        "eligibility", questionnaire("eligibility", patientId, need(arg)));
            case "pcp-questionnaire": return Json.obj("questionnaire", questionnaire("pcp", patientId, need(arg)));
            case "getPcpConfirmationStatus":
                String pcpStatus = store.patientsById.get(patientId).pcpStatus;
                return Json.obj("status", pcpStatus == null ? "unknown" : pcpStatus);
            case "pcp-answers":
                saveAnswers("pcp", patientId, need(arg), json(body).get("pcp"));
                store.patientsById.get(patientId).pcpStatus = "unconfirmed";
                return Json.obj();
            case "skippedPcp":
                need(arg);
                store.patientsById.get(patientId).pcpStatus = "skipped";
                return Json.obj();
            case "setQuestionnaireAnswers":
                Map<String, Object> answers = json(body);
                saveAnswers("symptoms", patientId, need(arg), answers.get("symptoms"));
                saveAnswers("eligibility", patientId, arg, answers.get("eligibility"));
                return Json.obj();
            case "answerRemoteValidation": return answerRemoteValidation(json(body));
            case "addExam": return addExam(patientId, json(body));
            case "validateColorBoardQr":
                Store.Exam qrExam = exam(patientId, arg);
                Object examData = qrExam.request.get("examData");
                return Json.obj("serverId", qrExam.serverId, "colorBoardId", ((Map<?, ?>) examData).get("colorBoardId"));
            case "uploadTrace":
                exam(patientId, arg).trace = nonEmpty(body);
                return Json.obj();
            case "uploadImage": return uploadImage(exam(patientId, arg), need(path.size() > 2 ? path.get(2) : null), body);
            case "getExamResults": return examResults(exam(patientId, arg));
            default: throw new Fail(404, "not found");
        }
    }

    // --- verification and sign-in

    private Object sendVerificationCode(Map<String, Object> body) {
        String phone = text(body, "phoneNumber");
        String code = String.format("%06d", random.nextInt(1_000_000));
        store.codes.put(phone, code);
        System.out.println("Backend stand-in: verification code for " + phone + " is " + code);
        return Json.obj();
    }

    private Object validateVerificationCode(Map<String, Object> body) {
        String phone = text(body, "phoneNumber");
        String code = text(body, "code");
        if (!code.equals(store.codes.get(phone))) {
            throw new Fail(400, "wrong verification code");
        }
        store.codes.remove(phone);
        String nonce = UUID.randomUUID().toString();
        store.nonces.put(nonce, phone);
        return Json.obj("sessionNonce", nonce);
    }

    private Object sessionToken(Map<String, String> query) {
        String nonce = text(query, "session_nonce");
        String phone = text(query, "phone_number");
        checkNonce(nonce, phone);
        Store.Patient patient = store.patientsByPhone.get(phone);
        if (patient == null) {
            throw new Fail(404, "no patient with this phone number");
        }
        store.nonces.remove(nonce);
        return Json.obj("sessionToken", newToken(patient), "patientId", patient.id);
    }

    private Object createPatient(Map<String, Object> body) {
        String nonce = text(body, "sessionNonce");
        String phone = text(body, "phoneNumber");
        checkNonce(nonce, phone);
        if (store.patientsByPhone.containsKey(phone)) {
            throw new Fail(409, "patient already exists");
        }
        Store.Patient patient = new Store.Patient(store.newId("patient"), phone);
        store.patientsByPhone.put(phone, patient);
        store.patientsById.put(patient.id, patient);
        store.nonces.remove(nonce);
        return Json.obj("accessToken", newToken(patient), "patientId", patient.id);
    }

    private void checkNonce(String nonce, String phone) {
        if (!phone.equals(store.nonces.get(nonce))) {
            throw new Fail(401, "invalid session nonce");
        }
    }

    private String newToken(Store.Patient patient) {
        String token = UUID.randomUUID().toString();
        store.tokens.put(token, patient.id);
        return token;
    }

    /** The app sends the token as "Bearer x" or "JWT x"; a bare token is taken as is. */
    private String patientId(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String token = header == null ? "" : header.trim();
        int space = token.lastIndexOf(' ');
        String patientId = store.tokens.get(token.substring(space + 1));
        if (patientId == null) {
            throw new Fail(401, "unauthorized");
        }
        return patientId;
    }

    private Object verifyIdentity(String patientId, Map<String, Object> body) {
        String dateOfBirth = text(body, "dateOfBirth");
        Store.Patient patient = store.patientsById.get(patientId);
        if (patient.dateOfBirth == null) {
            patient.dateOfBirth = dateOfBirth;
        } else if (!patient.dateOfBirth.equals(dateOfBirth)) {
            throw new Fail(400, "wrong date of birth");
        }
        return Json.obj();
    }

    // --- orders, measurements, logs

    private Object init(String patientId, Map<String, Object> body) {
        Store.Patient patient = store.patientsById.get(patientId);
        Object requested = body.get("orderId");
        Store.Order order = requested == null ? patient.currentOrder : store.orders.get(requested.toString());
        if (order == null || !order.patientId.equals(patientId)) {
            order = new Store.Order(store.newId("order"), patientId);
            store.orders.put(order.id, order);
        }
        patient.currentOrder = order;
        long orderCount = store.orders.values().stream().filter(o -> o.patientId.equals(patientId)).count();
        String base = "http://127.0.0.1:" + port() + "/";
        return Json.obj(
                "orderId", order.id,
                "termsUrl", base + "terms",
                "privacyUrl", base + "privacy",
                "consentUrl", base + "consent",
                "faqUrl", base + "faq",
                "surveyUrl", base + "survey",
                "subsequentTest", orderCount > 1,
                "type", store.orderType,
                "pcpConfig", Json.obj("enabled", questionnaires.containsKey("pcp"), "mandatory", false));
    }

    /** The chat sections the order runs: those this server is set to run (Store.chatSections). */
    private Object nextFlow(String patientId, String orderId) {
        Store.Order order = store.orders.get(orderId);
        if (order == null || !order.patientId.equals(patientId)) {
            throw new Fail(404, "unknown order");
        }
        Map<String, Object> sections = new LinkedHashMap<>();
        store.chatSections.forEach((name, value) -> sections.put(name, Json.obj("value", value)));
        return Json.obj("chatDependencies", sections);
    }

    private Object updateOrderStatus(String patientId, String orderId, Map<String, Object> body) {
        Store.Order order = store.orders.get(orderId);
        if (order == null || !order.patientId.equals(patientId)) {
            throw new Fail(404, "unknown order");
        }
        order.status = text(body, "status");
        return Json.obj();
    }

    private Object addMeasurement(String patientId, Map<String, Object> body) {
        text(body, "type");
        Object values = body.get("values");
        for (String key : List.of("systole", "diastole", "pulse")) {
            if (!(values instanceof Map) || !(((Map<?, ?>) values).get(key) instanceof Number)) {
                throw new Fail(400, "values." + key + " missing");
            }
        }
        store.patientsById.get(patientId).measurements.add(body);
        return Json.obj();
    }

    private Object uploadLog(Map<String, String> query, byte[] body) {
        String fileName = text(query, "fileName");
        store.logFiles.put(fileName, nonEmpty(body));
        return Json.obj();
    }

    // --- questionnaires

    private Map<String, Object> questionnaire(String section, String patientId, String id) {
        Object definition = questionnaires.get(section);
        if (!(definition instanceof Map)) {
            throw new Fail(404, "no " + section + " questionnaire");
        }
        Map<String, Object> result = new LinkedHashMap<>(castMap(definition));
        Map<String, Object> saved = store.answers.get(section + "/" + patientId + "/" + id);
        if (saved != null && saved.get("answers") instanceof Map
                && String.valueOf(saved.get("questionnaireId")).equals(String.valueOf(result.get("questionnaireId")))) {
            result.put("answers", saved.get("answers"));
        }
        return result;
    }

    private void saveAnswers(String section, String patientId, String id, Object answers) {
        if (!(answers instanceof Map)) {
            throw new Fail(400, section + " missing");
        }
        text(castMap(answers), "questionnaireId");
        store.answers.put(section + "/" + patientId + "/" + id, castMap(answers));
    }

    /** Checks text answers against the "pattern" of their question's validator in the named questionnaire. */
    private Object answerRemoteValidation(Map<String, Object> body) {
        Map<String, Object> form = null;
        for (Object candidate : questionnaires.values()) {
            Map<String, Object> q = castMap(candidate);
            if (String.valueOf(q.get("questionnaireId")).equals(String.valueOf(body.get("questionnaireId")))
                    && body.get("questionnaireVersion") instanceof Number
                    && ((Number) body.get("questionnaireVersion")).longValue() == ((Number) q.get("version")).longValue()) {
                form = q;
            }
        }
        if (form == null || !(body.get("answer") instanceof Map)) {
            return Json.obj("message", "invalid_input");
        }
        Map<?, ?> answer = (Map<?, ?>) body.get("answer");
        List<Object> errors = new ArrayList<>();
        for (Object item : (List<?>) form.get("questions")) {
            Map<String, Object> question = castMap(item);
            Object value = answer.get(question.get("key"));
            Object pattern = question.get("validator") instanceof Map ? castMap(question.get("validator")).get("pattern") : null;
            if (pattern != null && value instanceof String && !((String) value).matches(pattern.toString())) {
                errors.add(Json.obj("id", question.get("key"), "errorDescription", "does not match " + pattern));
            }
        }
        return errors.isEmpty()
                ? Json.obj("message", "ok")
                : Json.obj("message", "validation_failed", "validationErrors", errors);
    }

    // --- legacy exam paths

    private Object addExam(String patientId, Map<String, Object> body) {
        if (!(body.get("examData") instanceof Map)) {
            throw new Fail(400, "examData missing");
        }
        Object orderId = castMap(body.get("examData")).get("orderId");
        if (orderId != null) {
            Store.Order order = store.orders.get(orderId.toString());
            if (order == null || !order.patientId.equals(patientId)) {
                throw new Fail(404, "unknown order");
            }
        }
        Store.Exam exam = new Store.Exam(store.newId("exam"), patientId, body);
        store.exams.put(exam.serverId, exam);
        return Json.obj("serverId", exam.serverId);
    }

    private Store.Exam exam(String patientId, String serverId) {
        Store.Exam exam = store.exams.get(need(serverId));
        if (exam == null || !exam.patientId.equals(patientId)) {
            throw new Fail(404, "unknown exam");
        }
        return exam;
    }

    private Object uploadImage(Store.Exam exam, String fileName, byte[] body) {
        if (exam.images.containsKey(fileName)) {
            throw new Fail(409, "image already uploaded");
        }
        exam.images.put(fileName, nonEmpty(body));
        exam.results = null;
        return Json.obj();
    }

    private Object examResults(Store.Exam exam) {
        if (exam.results == null) {
            exam.results = UrineAnalysis.results(exam.images.values(), exam.trace);
        }
        if (exam.results == null) {
            throw new Fail(409, "no decodable image or trace uploaded for this exam");
        }
        return exam.results;
    }

    // --- helpers

    /** Error body; "error" is read by the legacy stack, "message" is meant for ApiClient's ErrorResponse. */
    private static Map<String, Object> error(String message) {
        return Json.obj("error", message, "message", message);
    }

    private static Map<String, Object> json(byte[] body) {
        if (body.length == 0) {
            return new LinkedHashMap<>();
        }
        Object value = Json.parse(new String(body, StandardCharsets.UTF_8));
        if (!(value instanceof Map)) {
            throw new Fail(400, "body is not a JSON object");
        }
        return castMap(value);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    private static String text(Map<String, ?> map, String key) {
        Object value = map.get(key);
        if (!(value instanceof String) || ((String) value).isEmpty()) {
            throw new Fail(400, key + " missing");
        }
        return (String) value;
    }

    private static String need(String pathArgument) {
        if (pathArgument == null) {
            throw new Fail(404, "not found");
        }
        return pathArgument;
    }

    private static byte[] nonEmpty(byte[] body) {
        if (body.length == 0) {
            throw new Fail(400, "empty body");
        }
        return body;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** Reads questionnaires.json from the classpath, else from backend.questionnaires (a file path). */
    private static Map<String, Object> loadQuestionnaires() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("questionnaires.json");
        if (in == null) {
            in = Files.newInputStream(Path.of(System.getProperty("backend.questionnaires", "stubs/server/questionnaires.json")));
        }
        try (InputStream stream = in) {
            return castMap(Json.parse(new String(stream.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }
}
