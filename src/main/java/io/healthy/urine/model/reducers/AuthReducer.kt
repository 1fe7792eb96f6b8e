/*
 * Reduces the authentication slice by copying the previous AuthState, or creating a default one
 * when there is none, then replacing or mutating it according to the action; unlisted actions
 * return the copy unchanged.
 */
package io.healthy.urine.model.reducers

import io.healthy.urine.model.AuthState
import unnamed.Action

fun authReducer(state: AuthState?, action: Action): AuthState {
    var nextState: AuthState = state?.copy() ?: AuthState()

    when (action) {
        is Actions.PersistedStateLoaded -> {
            nextState = action.state.authState
        }
        is Actions.MigrateDataStoreKeys -> {
            // migration applied in [clientReducer]
        }
        is Actions.MigratePreferenceData -> {
            // A null phone number in the migration keeps the current value.
            action.phoneNumber?.let(nextState::phoneNumber::set)
        }
        is Actions.ResetState -> {
            nextState = AuthState()
        }
        is Actions.CleanAuthState -> {
            nextState = AuthState()
        }
        is Actions.UpdateSessionNonce -> {
            nextState.sessionNonce = action.sessionNonce
        }
        is Actions.UpdatePhoneNumber -> {
            nextState.phoneNumber = action.phoneNumber
        }
    }

    return nextState
}
