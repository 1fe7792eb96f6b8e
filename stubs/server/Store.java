package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** In-memory state of the backend stand-in. Callers synchronize on the instance. */
final class Store {

    static final class Patient {
        final String id;
        final String phone;
        /** The first date of birth submitted; later submissions are compared with it. */
        String dateOfBirth;
        /** "unconfirmed" (a doctor named, not yet confirmed) after PCP answers, "skipped" after a skip, null before either. */
        String pcpStatus;
        final List<Object> measurements = new ArrayList<>();
        /** The order init returned last; init returns it again when the request names no order. */
        Order currentOrder;

        Patient(String id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }

    static final class Order {
        final String id;
        final String patientId;
        /** Last status from updateOrderStatus. */
        String status;

        Order(String id, String patientId) {
            this.id = id;
            this.patientId = patientId;
        }
    }

    static final class Exam {
        final String serverId;
        final String patientId;
        final Map<String, Object> request;
        byte[] trace;
        final Map<String, byte[]> images = new LinkedHashMap<>();
        Map<String, Object> results;

        Exam(String serverId, String patientId, Map<String, Object> request) {
            this.serverId = serverId;
            this.patientId = patientId;
            this.request = request;
        }
    }

    final Map<String, Patient> patientsByPhone = new HashMap<>();
    final Map<String, Patient> patientsById = new HashMap<>();
    /** phone -> 6-digit code from send-verification-code. */
    final Map<String, String> codes = new HashMap<>();
    /** session nonce -> phone it was issued for. */
    final Map<String, String> nonces = new HashMap<>();
    /** token (without "Bearer "/"JWT ") -> patient id. */
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Order> orders = new HashMap<>();
    /** "<section>/<patient id>/<path id>" -> {questionnaireVersion, questionnaireId, answers} as sent. */
    final Map<String, Map<String, Object>> answers = new HashMap<>();
    final Map<String, Exam> exams = new HashMap<>();
    /** upload-log file name -> gzip bytes. */
    final Map<String, byte[]> logFiles = new HashMap<>();
    final List<Object> logEntries = new ArrayList<>();

    /** Camera flags served by flow-configuration; no endpoint changes them. */
    boolean manualWhiteBalanceEnabled;
    boolean manualExposureEnabled;
    boolean customToneMappingEnabled;

    /** The kind of order init hands out: an eligibility order comes with the eligibility and symptoms questionnaires. */
    final String orderType = "eligibility";
    /** Chat section -> its value, served by next-flow: the instructions, and symptoms a doctor reviews. */
    final Map<String, String> chatSections = new LinkedHashMap<>(Map.of("instructions", "default", "symptoms", "true"));

    private final Map<String, Integer> lastIds = new HashMap<>();

    /** "patient-1", "patient-2", ...: numbered per prefix. */
    String newId(String prefix) {
        return prefix + "-" + lastIds.merge(prefix, 1, Integer::sum);
    }
}
