package io.healthy.dip

import android.os.Looper
import io.healthy.dip.about.AboutActivity
import io.healthy.dip.opening.OpeningActivity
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
        assertTrue(Logger.trees.any { it is FileLogger })
        assertEquals(2, Monitoring.loggers.size)
        assertFalse(app.model.state.clientState.globalId.isEmpty())
    }

    @Test
    fun splashOpensTheOpeningScreenAfterItsDelay() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(OpeningActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun resumingAfterLongIdleGoesBackToTheOpeningScreen() {
        val store = AppContainer.component.serializer.get()
        val controller = Robolectric.buildActivity(AboutActivity::class.java).setup()
        controller.pause()
        store.write(JSONObject().put("value", System.currentTimeMillis() - 16 * 60 * 1000), filename = "activityTimestamp.json")
        controller.resume()
        assertEquals(OpeningActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component?.className)
        assertTrue(controller.get().isFinishing)
    }
}
