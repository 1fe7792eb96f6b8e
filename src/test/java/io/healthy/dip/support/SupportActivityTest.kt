/*
 * Checks SupportActivity's two links and its log upload against a local BackendServer. After
 * sign-up the test gives the client state a support number and writes one line to the app log
 * file. The mail link then opens a SENDTO intent and the extra link dials the number. The log
 * reaches the server gzipped, under a name that starts with the global id.
 */
package io.healthy.dip.support

import android.content.Intent
import android.widget.TextView
import io.healthy.dip.R
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import unnamed.graphFor
import unnamed.AppContainer
import unnamed.signUp
import unnamed.LogFileProvider

@RunWith(RobolectricTestRunner::class)
class SupportActivityTest {
    private val backend = BackendServer.start(0)

    @After
    fun stop() = backend.stop()

    @Test
    fun linksMailAndDialSupportAndTheLogReachesTheServer() {
        val app = RuntimeEnvironment.getApplication()
        val component = graphFor(backend)
        AppContainer.component = component
        val server = component.server.get()
        val model = component.model.get()
        // signUp is a suspend call, so it runs blocking before the activity opens.
        runBlocking { signUp(server, backend) }
        val clientState = model.state.clientState
        clientState.supportNumber = "+1 555-010 0000"
        // The log is written before the activity is built, so the upload it triggers carries this
        // line.
        LogFileProvider.logFile(app).writeText("a log line\n")

        val activity = Robolectric.buildActivity(SupportActivity::class.java).setup().get()

        activity.findViewById<TextView>(R.id.supportLink).performClick()
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // "%7B" is an encoded "{", so the mail body starts with a JSON object after the fixed
        // subject.
        assertTrue(mail.data.toString().startsWith("mailto:support@app.example?subject=Support%20request&body=%7B"))
        assertEquals("Support request", mail.getStringExtra(Intent.EXTRA_SUBJECT))

        activity.findViewById<TextView>(R.id.extraSupportLink).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial URI keeps the plus sign and drops the spaces and the dash of the number set
        // above.
        assertEquals("tel:+15550100000", dial.data.toString())

        // The upload runs in the background, so the test polls every 50 ms for up to 10 seconds
        // until the server holds a file.
        val deadline = System.currentTimeMillis() + 10_000
        while (backend.logFiles().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // single() throws unless exactly one file arrived.
        val (name, bytes) = backend.logFiles().entries.single().toPair()
        assertTrue(name.startsWith(clientState.globalId + "-") && name.endsWith(".gzip"))
        // The gunzipped bytes begin with the line written before the activity opened.
        assertTrue(GZIPInputStream(bytes.inputStream()).readBytes().decodeToString().startsWith("a log line\n"))
    }
}
