/*
 * Root reducer: each action goes to every slice reducer along with that slice of the previous
 * state, which may be null on first run, and the returned slices form a new State.
 */
package io.healthy.urine.model.reducers

import io.healthy.urine.model.ExamState
import io.healthy.urine.model.Reducer
import io.healthy.urine.model.State
import unnamed.Action

val appReducer: Reducer<State> = object : Reducer<State> {
    override fun reduce(state: State?, action: Action): State {
        return State(
            clientState = clientReducer(state?.clientState, action),
            examState = ExamState(emptyList(), emptyList(), emptyList(), emptyList()),
            authState = authReducer(state?.authState, action),
            preScanFlowState = preScanFlowReducer(state?.preScanFlowState, action),
            scanFlowState = scanFlowReducer(state?.scanFlowState, action),
            resultsState = resultsReducer(state?.resultsState, action)
        )
    }
}
