@file:JvmName("ModelKt")

package io.healthy.urine.model

import android.os.Looper
import io.healthy.urine.core.NextFlowResponse
import io.healthy.urine.model.reducers.Actions
import unnamed.AnalyticsEvent
import unnamed.Analytics
import unnamed.Log2
import unnamed.OrderManager
import unnamed.OrderSection
import unnamed.OrderValue

/**
 * Throws before passing the action on, so anything dispatched off the main looper never reaches
 * later middleware or reducers.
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

        // Logged only after dispatch returns, so an action that throws downstream is never logged.
        Log2.log("Dispatching Action", action = action)
    }
}

val Exam.isSyncNeeded get() = state == Exam.State.INITIAL || state == Exam.State.CREATED || state == Exam.State.WAITING

fun Model.processNextFlowResult(orderManager: OrderManager, response: NextFlowResponse) {
    /// Translate next flow response into order manager model

    val sections = response.chatDependencies
    // Only sections present in the response get a key. Absent ones are left out rather than mapped
    // to null.
    val tmp2: MutableMap<OrderSection.Type, OrderValue?> = HashMap<OrderSection.Type, OrderValue?>()
    sections.instructions?.apply {
        tmp2[OrderSection.Type.INSTRUCTION] = OrderValue.Instruction(value)
    }
    sections.analysis?.apply {
        tmp2[OrderSection.Type.ANALYSIS] = OrderValue.Analysis(value)
    }
    sections.symptoms?.apply {
        tmp2[OrderSection.Type.SYMPTOMS] = OrderValue.Symptoms(value)
    }
    // Replaces the whole map, so sections missing from this response drop out. refresh runs after
    // the assignment to see the new orders.
    orderManager.orders = tmp2
    orderManager.refresh()

    val metadata = response.serverProperties
    // flowId and value are both null when the response has no serverProperties.
    dispatchAndSave(Actions.OnNextFlowUpdate(metadata?.flowId, metadata?.value))
}

fun Model.resetChatSound() {
    dispatchAndSave(Actions.ToggleChatSound(true))
}

fun Model.toggleChatSound(analytics: Analytics) {
    dispatchAndSave(Actions.ToggleChatSound())
    // State is read only after dispatchAndSave returns.
    analytics.logEvent(AnalyticsEvent.SOUND, if (state.scanFlowState.isSoundOn) "On" else "Off")
}

fun Model.resultsDemoFlowEnabled(): Boolean {
    return false
}
