/*
 * Reducer contract: next non-null state from Action, even when prior state is null.
 */
package io.healthy.urine.model

import unnamed.Action

interface Reducer<State> {
    fun reduce(state: State?, action: Action): State
}
