package unnamed

import io.healthy.urine.core.RemoteFormValidationResponse.ResponseStatus
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.BackendServer

@RunWith(RobolectricTestRunner::class)
class RemoteValidateCoroutineTest {
    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = BackendServer.start(0)
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun formAnswerIsValidatedByTheServer() = runBlocking {
        val graph = graphFor(backend)
        signUp(graph.server.get(), backend)
        val formVM = graph.provideFormViewModel()
        val type = FormItem.ValidatorType(JSONObject().put("field", "pcp_phone"))

        val bad = RemoteValidateCoroutine(formVM, "pcp", 1, JSONObject().put("pcp_phone", "call me"), type)()
        val response = (bad as FormRemoteValidator.Result.Success).response
        assertEquals(ResponseStatus.VALIDATION_FAILED, response.message)
        assertEquals("pcp_phone", response.validationErrors!!.single().id)

        val good = RemoteValidateCoroutine(formVM, "pcp", 1, JSONObject().put("pcp_phone", "+44 20 7946 0000"), type)()
        assertEquals(ResponseStatus.OK, (good as FormRemoteValidator.Result.Success).response.message)
    }
}
