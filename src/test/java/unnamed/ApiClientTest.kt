/*
 * Runs the app's API client against a local backend server that is started fresh for each test and
 * stopped after it. The tests cover the sign-up sequence, token-bearing calls and the result type
 * each status maps to. They also check that error reports travel through Monitoring to the server,
 * and how withRetry decides whether to call again. The top-level helpers signUp, takeOrder and
 * graphFor are shared with other tests. They must run in this order: graphFor before the client is
 * built, signUp before any call that needs the token, and takeOrder for calls that need an order
 * id.
 */
package unnamed

import io.healthy.urine.core.NetworkService.ApiResult
import io.healthy.urine.model.reducers.Actions
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.BackendServer

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /**
     * A new server is started for every test, so no sign-ups, codes or log entries carry over from
     * one test to the next.
     */
    private lateinit var backend: BackendServer
    /**
     * The client is taken from a graph built by graphFor, so its base address points at this
     * test's backend.
     */
    private lateinit var server: ApiClient

    @Before
    fun startBackend() {
        backend = BackendServer.start(0)
        // graphFor has to run after the backend has started, because it builds the address from
        // backend.port().
        server = graphFor(backend).server.get()
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun signUpThenAuthorizedCallsAndErrorStatuses() = runBlocking {
        val phone = "+15550001"
        assertTrue(server.sendVerificationCode(SendVerificationCodeRequest(phone)) is ApiResult.Success)
        // A pin that does not match the issued code comes back as BadRequest, not as a network or
        // unexpected-status result.
        val wrong = server.validatePinCode(PinCodeValidationRequest(phone, "000000x"))
        assertTrue(wrong is ApiResult.BadRequest)
        // The correct pin is read straight from the backend, and the nonce it returns is used for
        // the following two calls.
        val nonce = (server.validatePinCode(PinCodeValidationRequest(phone, backend.codeFor(phone))) as ApiResult.Success).value.sessionNonce
        // No patient exists yet for this phone, so a session token request with a valid nonce gets
        // NotFound.
        assertTrue(server.requestSessionToken(GetSessionTokenRequest(nonce, phone)) is ApiResult.NotFound)
        val created = (server.createPatient(CreatePatientRequest(nonce, phone)) as ApiResult.Success).value
        // Creating the patient is not enough to make calls: until the token is dispatched into the
        // model state, calls come back Unauthorized.
        assertTrue(server.getFlowConfiguration() is ApiResult.Unauthorized)
        // After this dispatch the same call succeeds, which shows the client reads its token from
        // the model state on each request.
        server.model.dispatch(Actions.UserAuthenticatedWithAnonymousSignUp(created.accessToken, created.patientId))
        assertTrue(server.getFlowConfiguration() is ApiResult.Success)
    }

    @Test
    fun bloodPressureMeasurementIsSentWithTheToken() = runBlocking {
        signUp(server, backend)
        assertTrue(server.addMeasurement(AddMeasurementRequest(120, 80, 60)) is ApiResult.Success)
    }

    @Test
    fun orderCallsAndLogsRunWithTheToken() = runBlocking {
        signUp(server, backend)
        // updateOrderStatus needs the id of an order that exists, so one is taken first.
        val orderId = takeOrder(server)
        assertTrue(server.updateOrderStatus(UpdateOrderStatusRequest(orderId, "STARTED")) is ApiResult.Success)
        // An order id the backend does not know gives NotFound rather than BadRequest.
        assertTrue(server.updateOrderStatus(UpdateOrderStatusRequest("no-such-order", "STARTED")) is ApiResult.NotFound)
        assertTrue(server.verifyPatientIdentity(PatientIdentityVerificationRequest("1990-01-02")) is ApiResult.Success)
        // The backend accepts only the birth date it holds, so a different date is BadRequest.
        assertTrue(server.verifyPatientIdentity(PatientIdentityVerificationRequest("1991-01-02")) is ApiResult.BadRequest)
        val answers = AnswersData(org.json.JSONObject().put("q1", "yes"), null, "pcp", 1)
        assertTrue(server.setPcpAnswers(SetPcpAnswersRequest(orderId, answers)) is ApiResult.Success)
        val validation = server.answerRemoteValidation(RemoteFormValidationRequest("pcp", 1, org.json.JSONObject().put("q1", "yes"), null))
        assertTrue(validation is ApiResult.Success)
        assertTrue(server.sendLog(DataDogLogRequest("error", "boom", mapOf("where" to "test"), "Test")) is ApiResult.Success)
    }

    @Test
    fun errorReportsGoThroughMonitoringToTheServer() {
        // Monitoring.loggers is global; it is replaced here with a single logger that forwards to
        // this test's server.
        Monitoring.loggers = listOf(MonitoringLogger(ServerSink(server)))
        Logger.logError(FileReadError("a.json", "config", false, "unreadable", "loading config", 0))
        // The report reaches the server without the test awaiting it, so this polls up to 50
        // times, 100 ms apart, about 5 s in all. Once entries exist it stops sleeping.
        repeat(50) { if (backend.logEntries().isEmpty()) Thread.sleep(100) }
        // single() also asserts that exactly one report was sent for one logged error.
        val entry = backend.logEntries().single() as Map<*, *>
        assertEquals("Error reading file: a.json", entry["message"])
        assertEquals("FileReadError", entry["category"])
    }

    @Test
    fun unreachableServerIsANetworkErrorThatIsRetried() = runBlocking {
        // With the server stopped, every call fails to connect.
        backend.stop()
        var retries = 0
        // Two attempts allow one retry. onRetry receives the retry number, so retries ends at 1.
        val result = server.withRetry(attempts = 2, initialDelayMillis = 1, onRetry = { retries = it }) { server.getFlowConfiguration() }
        assertTrue(result is ApiResult.NetworkError)
        assertEquals(1, retries)
    }

    @Test
    fun withRetryStopsOnSuccessAndClientErrorsAndRetriesOthers() = runBlocking {
        var calls = 0
        // The first call returns UnexpectedStatus, which is retried, and the second returns
        // Success, which ends the loop, so calls is 2.
        val result = server.withRetry(attempts = 3, initialDelayMillis = 1) { calls++; if (calls < 2) ApiResult.UnexpectedStatus else ApiResult.Success(1) }
        assertEquals(ApiResult.Success(1), result)
        assertEquals(2, calls)
        calls = 0
        // A ClientError is returned at once without another attempt, even though three are
        // allowed.
        server.withRetry(attempts = 3, initialDelayMillis = 1) { calls++; ApiResult.ClientError("no") }
        assertEquals(1, calls)
    }
}

/**
 * Signs a new user up on the replacement server through the app's own auth calls and keeps the token in the state.
 */
suspend fun signUp(server: ApiClient, backend: BackendServer, phone: String = "+15550002") {
    server.sendVerificationCode(SendVerificationCodeRequest(phone))
    val nonce = (server.validatePinCode(PinCodeValidationRequest(phone, backend.codeFor(phone))) as ApiResult.Success).value.sessionNonce
    val created = (server.createPatient(CreatePatientRequest(nonce, phone)) as ApiResult.Success).value
    // Placing the token and patient id in the state is what makes later calls authorized, as the
    // first test shows.
    server.model.dispatch(Actions.UserAuthenticatedWithAnonymousSignUp(created.accessToken, created.patientId))
}

/** Takes an order as init does; it becomes the app's current order when [orders] is given. */
suspend fun takeOrder(server: ApiClient, orders: OrderManager? = null): String {
    val orderId = (server.initTransaction(InitRequest(emptyMap(), "boots", null, null, null, null)) as ApiResult.Success).value.orderId!!
    // ExamInfo is set only when an OrderManager is passed; otherwise the order exists only on the
    // server.
    orders?.examInfo = ExamInfo(orderId, null, 0L)
    return orderId
}

/**
 * Points the app's backend setting at the running replacement server and builds a fresh graph that reads it (the
 * graph the app started with read the address already).
 */
fun graphFor(backend: BackendServer): AppComponent {
    val app = RuntimeEnvironment.getApplication()
    // The backend address is stored under the Environment key with a trailing slash, so request
    // paths can be appended to it.
    Dependencies(app).putString("Environment", "http://127.0.0.1:${backend.port()}/")
    // A new AppComponent is built so it reads the setting just written.
    return AppComponent(AppModule(app), null)
}
