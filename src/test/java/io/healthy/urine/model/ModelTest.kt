package io.healthy.urine.model

import io.healthy.urine.model.reducers.Actions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.PersistenceService
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ModelTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun savedStateIsRestoredByANewModel() {
        Model(PersistenceService(app)).dispatchAndSave(Actions.UpdatePartner("boots"), Actions.UserAuthenticated("t", "p"))
        val restored = Model(PersistenceService(app)).apply { load() }
        assertEquals("boots", restored.state.clientState.partner)
        assertEquals("Bearer t", restored.state.clientState.sessionToken)
    }

    @Test
    fun loadFallsBackToStoreBinAndDeletesIt() {
        // The app's start saved a state already; the fallback is for installs that have none.
        app.getSharedPreferences("persistence", 0).edit().clear().commit()
        val file = File(app.filesDir, "store.bin").apply { writeText("""{"clientState":{"partner":"old"}}""") }
        val model = Model(PersistenceService(app)).apply { load() }
        assertEquals("old", model.state.clientState.partner)
        assertFalse(file.exists())
    }

    @Test
    fun dispatchOffTheMainThreadThrows() {
        var error: Throwable? = null
        Thread { error = runCatching { Model(PersistenceService(app)).dispatch(Actions.ResetState) }.exceptionOrNull() }
            .apply { start(); join() }
        assertTrue(error is IllegalThreadStateException)
    }
}
