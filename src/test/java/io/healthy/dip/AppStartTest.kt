/*
 * Robolectric tests of what the app does at start-up: the application object and its dependency
 * graph, the splash delay and its cancellation, the reset after a long time in the background,
 * screen-time tracking and the file log's format. Each test drives activities through their
 * lifecycle and advances the main looper's clock to run delayed posts. It then reads the outcome
 * from the activity's shadow, the log file or Mixpanel's event database.
 */
package io.healthy.dip

import android.os.Looper
import io.healthy.dip.about.AboutActivity
import android.database.sqlite.SQLiteDatabase
import io.healthy.dip.opening.OpeningActivity
import io.healthy.dip.support.SupportActivity
import io.healthy.urine.model.reducers.Actions
import unnamed.LogFileProvider
import unnamed.LogLevel
import io.healthy.dip.opening.SplashActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.App
import unnamed.AppContainer
import unnamed.FileLogger
import unnamed.Logger
import unnamed.Monitoring
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun applicationStartBuildsTheGraphAndLogging() {
        val app = RuntimeEnvironment.getApplication() as App
        assertSame(app, App.instance)
        assertSame(app.model, AppContainer.component.model.get())
        // The file logger must be planted at start, or the lines the last test reads back would
        // not reach the log file.
        assertTrue(Logger.trees.any { it is FileLogger })
        assertEquals(2, Monitoring.loggers.size)
        assertFalse(app.model.state.clientState.globalId.isEmpty())
    }

    @Test
    fun splashOpensTheOpeningScreenAfterItsDelay() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash delay must lie between 1000 and 1300 ms: nothing has started at 1000 ms, and
        // the opening screen has started 300 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(OpeningActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aSplashLeftBeforeItsDelayOpensNothing() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash is destroyed before its delay has run, so its pending post must not start an
        // activity even after the whole 1300 ms has passed.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun resumingAfterLongIdleGoesBackToTheOpeningScreen() {
        val store = AppContainer.component.serializer.get()
        val controller = Robolectric.buildActivity(AboutActivity::class.java).setup()
        controller.pause()
        // Written after pause, so resume reads a timestamp 16 minutes old. The test expects that
        // gap to count as a long idle.
        store.write(JSONObject().put("value", System.currentTimeMillis() - 16 * 60 * 1000), filename = "activityTimestamp.json")
        controller.resume()
        assertEquals(OpeningActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component?.className)
        assertTrue(controller.get().isFinishing)
        assertTrue(mixpanelEvents("Return From Background Reset").isNotEmpty())
    }

    @Test
    fun screenTimeIsMarkedOnStartAndTrackedOnStop() {
        // setup() takes the activity through start and resume, and stop() then has to record
        // exactly one "Support Time" event with local time and battery level.
        Robolectric.buildActivity(SupportActivity::class.java).setup().stop()
        val event = mixpanelEvents("Support Time").single()
        assertTrue(event.contains("\"Local Time\"") && event.contains("\"Battery Level\""))
    }

    @Test
    fun fileLogKeepsTimestampedLinesWithOnlyWhitelistedFields() {
        // Only whitelisted fields are written. overrideSoundState appears, but the phone number is
        // dropped, which leaves "UpdatePhoneNumber {}". Each entry is a millisecond timestamp and
        // the message, then a line with the class name and its fields.
        Logger.log(LogLevel.INFO, "sound toggled", Actions.ToggleChatSound(true))
        Logger.log(LogLevel.INFO, "phone changed", Actions.UpdatePhoneNumber("+15550009"))
        val log = LogFileProvider.logFile(RuntimeEnvironment.getApplication()).readText()
        assertTrue(Regex("""\d{4}-\d\d-\d\d \d\d:\d\d:\d\d\.\d{3} sound toggled\nToggleChatSound \{overrideSoundState=true}""").containsMatchIn(log))
        assertTrue(log.contains("phone changed\nUpdatePhoneNumber {}"))
    }

    // Mixpanel queues the events in its database on its own thread.
    private fun mixpanelEvents(name: String): List<String> {
        val file = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel")
        // Makes up to 50 tries, 100 ms apart, so it waits about 5 seconds at most. It returns the
        // first non-empty match list, else an empty one, on which single() at 873 throws.
        repeat(50) {
            if (file.exists()) {
                // Opened read-only. Each row's data column holds an event's JSON, which is matched
                // on the substring "event":"name".
                SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                    db.rawQuery("SELECT data FROM events", null).use { c ->
                        val rows = generateSequence { if (c.moveToNext()) c.getString(0) else null }
                            .filter { it.contains("\"event\":\"$name\"") }.toList()
                        if (rows.isNotEmpty()) return rows
                    }
                }
            }
            Thread.sleep(100)
        }
        return emptyList()
    }
}
