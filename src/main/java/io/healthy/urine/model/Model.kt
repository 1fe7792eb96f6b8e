/*
 * Keeps the app's state in a Store driven by appReducer and persists that state through a
 * key-value storage. It also adds extension helpers that turn server responses and UI events into
 * actions. The chat-sound and next-flow helpers go through dispatchAndSave, so each change is
 * reduced and then written back under the "store" key. load restores an earlier session, falling
 * back to a binary file when that key is empty, and passes the result to the reducer as a single
 * action. Because of the main-thread middleware, every dispatch, and so every helper here, throws
 * when it is called off the main thread.
 */
package io.healthy.urine.model

import android.os.Looper
import io.healthy.urine.core.NextFlowResponse
import io.healthy.urine.model.reducers.Actions
import io.healthy.urine.model.reducers.appReducer
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import unnamed.Action
import unnamed.Analytics
import unnamed.AnalyticsEvent
import unnamed.App
import unnamed.ErrorEvent
import unnamed.FileUtils
import unnamed.StoreLog
import unnamed.OrderManager
import unnamed.OrderSection
import unnamed.OrderValue
import unnamed.PersistenceService
import unnamed.log

class Model(private val persistenceService: PersistenceService) :
    Store<State>(appReducer, null, mainThreadMiddleware, loggingMiddleware) {

    /**
     * Dispatches the actions in the order given, then writes the resulting state once, so a batch
     * costs a single storage write. Called with no actions, it still saves the current state.
     */
    fun dispatchAndSave(vararg actions: Action) {
        for (action in actions) dispatch(action)
        save()
    }

    /**
     * Recomputed on every read, so it follows the latest shouldSendPng value rather than the value
     * at construction.
     */
    val imagesSuffix: String
        get() =
            if (state.scanFlowState.shouldSendPng) ".png"
            else ".jpg"

    /**
     * Tries the "store" key first and reads store.bin only when that key holds nothing. A decode
     * failure on either path is reported and leaves persistedState null, so nothing is dispatched
     * and the store keeps its current state.
     */
    fun load() {
        var persistedState: PersistedState? = null
        persistenceService.storage.let { storage ->
            val startMS = System.nanoTime()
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
                        // Deleted only after a successful decode, so a file that fails to parse
                        // stays on disk for the next launch.
                        state.delete()
                        persistedState = decoded
                    } else {
                        log("No persisted state found from previous session")
                    }
                } catch (error: Exception) {
                    // Failures on the fallback path are reported as fatal, unlike JSON decode
                    // failures on the key path below.
                    StoreLog.report(ErrorEvent(error.message.toString(), isFatal = true))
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
                    StoreLog.report(ErrorEvent(error.message.toString()))
                }
            }
        }

        // Dispatched at most once, after whichever path produced a decoded state.
        persistedState?.let { state ->
            dispatch(Actions.PersistedStateLoaded(state))
        }
    }

    /**
     * Writes the whole current State as JSON under the same key that load reads first, replacing
     * any earlier value.
     */
    fun save() {
        persistenceService.storage.put(
            "store",
            json.encodeToString<State>(state)
        )
    }
}

/**
 * Throws for any action dispatched from a thread other than the main one, before the action is
 * passed on to the next dispatcher.
 */
val mainThreadMiddleware: Middleware = { dispatch ->
    { action ->
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw IllegalThreadStateException("Action ${action.javaClass.simpleName} dispatched from background thread")
        }
        dispatch(action)
    }
}

val loggingMiddleware: Middleware = { dispatch ->
    { action ->
        System.nanoTime()
        dispatch(action)
        System.nanoTime()

        // Logged only after dispatch returns, so an action that throws further down the chain is
        // never logged.
        StoreLog.log("Dispatching Action", action = action)
    }
}

/**
 * True only for INITIAL, CREATED and WAITING; any other exam state is treated as not needing a
 * sync.
 */
val Exam.isSyncNeeded get() = state == Exam.State.INITIAL || state == Exam.State.CREATED || state == Exam.State.WAITING

fun Model.processNextFlowResult(orderManager: OrderManager, response: NextFlowResponse) {
    /// Translate next flow response into order manager model

    val sections = response.chatDependencies
    // Only sections present in the response get an entry; absent ones are left out rather than
    // stored as null.
    val orders: MutableMap<OrderSection.Type, OrderValue?> = HashMap<OrderSection.Type, OrderValue?>()
    sections.instructions?.apply {
        orders[OrderSection.Type.INSTRUCTION] = OrderValue.Instruction(value)
    }
    sections.analysis?.apply {
        orders[OrderSection.Type.ANALYSIS] = OrderValue.Analysis(value)
    }
    sections.symptoms?.apply {
        orders[OrderSection.Type.SYMPTOMS] = OrderValue.Symptoms(value)
    }
    // Replaces the manager's whole map before refresh, so sections missing from this response are
    // dropped from the orders.
    orderManager.orders = orders
    orderManager.refresh()

    val metadata = response.serverProperties
    // When serverProperties is null, both flowId and value are passed as null.
    dispatchAndSave(Actions.OnNextFlowUpdate(metadata?.flowId, metadata?.value))
}

fun Model.resetChatSound() {
    // Passes true explicitly, so sound ends up on whatever its previous value was.
    dispatchAndSave(Actions.ToggleChatSound(true))
}

fun Model.toggleChatSound(analytics: Analytics) {
    // The analytics call reads state after this dispatch, so the event reports the setting as it
    // stands after the change.
    dispatchAndSave(Actions.ToggleChatSound())
    analytics.logEvent(AnalyticsEvent.SOUND, if (state.scanFlowState.isSoundOn) "On" else "Off")
}

fun Model.resultsDemoFlowEnabled(): Boolean {
    return false
}
