package io.healthy.urine.model

import io.healthy.urine.model.reducers.Actions
import io.healthy.urine.model.reducers.appReducer
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import unnamed.Action
import unnamed.App
import unnamed.ErrorEvent
import unnamed.FileUtils
import unnamed.Log2
import unnamed.PersistenceService
import unnamed.log

class Model(private val persistenceService: PersistenceService) :
    Store<State>(appReducer, null, mainThreadMiddleware, loggingMiddleware) {

    /**
     * All actions are dispatched in order before a single save, so storage is written once, after
     * the last one.
     */
    fun dispatchAndSave(vararg actions: Action) {
        for (action in actions) dispatch(action)
        save()
    }

    val imagesSuffix: String
        get() =
            if (state.scanFlowState.shouldSendPng) ".png"
            else ".jpg"

    fun load() {
        var persistedState: PersistedState? = null
        persistenceService.storage.let { storage ->
            val startMS = System.nanoTime()
            // A missing "store" entry falls back to store.bin in the app files directory.
            val jsonState = storage.get("store")
            if (jsonState == null) {
                log("Performing persisted state loading fallback")
                val startMs = System.nanoTime()
                try {
                    val state = File(App.instance.filesDir, "store.bin")
                    if (state.exists()) {
                        val bytes =
                            FileUtils.readBytes(FileUtils.open(App.instance, state)) ?: throw IllegalStateException(
                                "No bytes read from store file"
                            )
                        val fromBinary = String(bytes)
                        val decoded = json.decodeFromString<PersistedState>(fromBinary)
                        log(
                            "State from build ${decoded.build} loaded in ${
                                TimeUnit.NANOSECONDS.toMillis(
                                    System.nanoTime() - startMs
                                )
                            }ms"
                        )
                        // Deleted only after the decode succeeds, so an unreadable file stays on
                        // disk.
                        state.delete()
                        persistedState = decoded
                    } else {
                        log("No persisted state found from previous session")
                    }
                } catch (error: Exception) {
                    // A fallback failure is reported as fatal; the storage decode failure below is
                    // not. Either way no state is dispatched.
                    Log2.report(ErrorEvent(error.message.toString(), isFatal = true))
                }
            } else {
                try {
                    log("Json State from file: $jsonState")
                    val decoded = json.decodeFromString<PersistedState>(jsonState)
                    log(
                        "State from build ${decoded.build} loaded in ${
                            (TimeUnit.NANOSECONDS.toMillis(
                                System.nanoTime() - startMS
                            ))
                        }ms",
                        data = decoded
                    )
                    persistedState = decoded
                } catch (error: Exception) {
                    Log2.report(ErrorEvent(error.message.toString()))
                }
            }
        }

        // Nothing is dispatched when neither source decoded, leaving the store's initial state.
        persistedState?.let { state ->
            dispatch(Actions.PersistedStateLoaded(state))
        }
    }

    fun save() {
        // Writes under the same "store" key that load reads first.
        persistenceService.storage.put(
            "store",
            json.encodeToString<State>(state)
        )
    }
}
