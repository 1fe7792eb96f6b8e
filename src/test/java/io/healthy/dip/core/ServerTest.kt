/*
 * Checks the app's Server client against a local backend. JSON requests complete through its
 * callback, two file uploads complete, and an error status reaches onError as a ServerException
 * carrying the code. call turns the callback interface into a blocking call with a latch of one.
 * It fails the test if neither callback runs within 10 seconds and returns whichever object
 * arrived, for the caller to cast.
 */
package io.healthy.dip.core

import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.BackendServer
import unnamed.graphFor
import unnamed.signUp
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ServerTest {
    private val backend = BackendServer.start(0)

    @After
    fun stopBackend() = backend.stop()

    private fun call(server: Server, path: String, method: Int, payload: JSONObject?): Any? {
        val done = CountDownLatch(1)
        var outcome: Any? = null
        // resolveUrl turns the relative path into the URL the request is sent to.
        server.request(server.cache.resolveUrl(path), method, payload, null, null, object : Server.ResponseCallback<JSONObject> {
            override fun onSuccess(t: JSONObject) { outcome = t; done.countDown() }
            override fun onError(e: Server.ServerException) { outcome = e; done.countDown() }
        })
        // await returns false on timeout, which fails the assertion instead of letting the test
        // hang.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return outcome
    }

    @Test
    fun jsonRequestSucceedsAndAFailedStatusComesBackAsServerException() {
        val app = RuntimeEnvironment.getApplication()
        val component = graphFor(backend)
        // The separate Server below is built from the same model object that signUp used.
        runBlocking { signUp(component.server.get(), backend) }
        val server = Server(component.model.get(), component.appUtils.get(), component.appConfiguration.get())

        val added = call(server, "addExam", 2, JSONObject().put("examData", JSONObject().put("product", "acr")))
        assertTrue((added as JSONObject).has("serverId"))
        // The id from this response is reused in every later path of the test.
        val serverId = added.getString("serverId")
        assertTrue(call(server, "validateColorBoardQr/$serverId", 1, null) is JSONObject)
        // A three-byte file in the app's files directory serves as the upload body for both
        // requests.
        val image = java.io.File(app.filesDir, "0.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The latch starts at two, one per upload. onError does not count down, so a failed upload
        // makes the wait time out and the test fail.
        val done = CountDownLatch(2)
        listOf("uploadTrace/$serverId", "uploadImage/$serverId/0.jpg").forEach { path ->
            server.request(server.cache.resolveUrl(path), 2, null, image.path, null, object : Server.ResponseCallback<JSONObject> {
                override fun onSuccess(t: JSONObject) { done.countDown() }
                override fun onError(e: Server.ServerException) {}
            })
        }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        val missing = call(server, "getExamResults/none", 1, null)
        // A path the backend does not know comes back as a ServerException with status 404.
        assertEquals(404, (missing as Server.ServerException).statusCode)
    }
}
