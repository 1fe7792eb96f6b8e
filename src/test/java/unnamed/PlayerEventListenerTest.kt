/*
 * Plays a file that does not exist through an ExoPlayer with PlayerEventListener attached, and
 * checks the report that reaches the Monitoring loggers: its message, error code, code name and
 * the order of the metadata keys.
 */
package unnamed

import android.os.Looper
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerEventListenerTest {
    @After
    fun tearDown() {
        // The logger list is shared through Monitoring, so the test handler is removed after each
        // test to keep it from collecting reports from other tests.
        Monitoring.loggers = emptyList()
    }

    @Test
    fun playerErrorIsLoggedAsVideoReport() {
        val reports = mutableListOf<ErrorReport>()
        Monitoring.loggers = listOf(object : LogHandler {
            override fun log(level: LogLevel?, error: ErrorReport?) {
                reports += error!!
            }
        })
        val context = RuntimeEnvironment.getApplication()
        val renderers = DefaultRenderersFactory(context).setMediaCodecSelector(BlockedCodecFilter())
        val player = SimpleExoPlayer.Builder(context, renderers).build()
        player.addListener(PlayerEventListener())
        player.setMediaItem(MediaItem.fromUri("file:///no/such/video.mp4"))
        player.prepare()

        // ExoPlayer loads media on its own thread and calls listeners through the main looper, so
        // the loop advances Robolectric's main looper in 10 ms steps until the report arrives or
        // 10 seconds pass.
        val deadline = System.currentTimeMillis() + 10_000
        while (reports.none { it is VideoPlayerErrorReport } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        // The player is released before the asserts, so it is released even when an assert fails.
        player.release()

        // single also fails if the error was reported more than once.
        val report = reports.single { it is VideoPlayerErrorReport }
        assertEquals("______ Video bug ______ ExoPlayerError", report.errorMessage)
        assertEquals(2005, report.metadata["errorCode"])
        assertEquals("ERROR_CODE_IO_FILE_NOT_FOUND", report.metadata["errorCodeName"])
        // The order of the keys is checked, so the metadata map must keep its insertion order.
        assertEquals(listOf("error", "cause", "errorCode", "errorCodeName"), report.metadata.keys.toList())
    }
}
