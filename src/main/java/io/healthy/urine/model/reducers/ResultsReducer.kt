/*
 * Reduces the results slice, covering measurement display options, doctor notes and the store
 * locator URL, by copying or defaulting the previous ResultsState and applying the action's
 * values.
 */
package io.healthy.urine.model.reducers

import io.healthy.urine.model.ResultsState
import unnamed.Action

fun resultsReducer(state: ResultsState?, action: Action): ResultsState {
    var nextState: ResultsState = state?.copy() ?: ResultsState()

    when (action) {
        is Actions.PersistedStateLoaded -> {
            nextState = action.state.resultsState
        }
        is Actions.MigrateDataStoreKeys -> {
            // migration applied in [clientReducer]
        }
        is Actions.MigratePreferenceData -> {
            // Set only when the migrated value is non-null.
            action.symptomsExpirationHours?.let(nextState::symptomsExpirationHours::set)
        }
        is Actions.ResetState -> {
            nextState = ResultsState()
        }
        is Actions.UpdateInitConfiguration -> {
            action.initResponse.run {
                showAcrResultOnly?.let(nextState::showAcrResultOnly::set)
                scaleNumerical?.let(nextState::isScaleNumerical::set)
                useUkMeasurements?.let(nextState::useUkMeasurements::set)
                // Also written by preference migration; whichever of the two actions is dispatched
                // later decides the value.
                symptomsExpirationHours?.let(nextState::symptomsExpirationHours::set)
                resultPortalMoreInfoUrl?.let(nextState::resultPortalMoreInfoUrl::set)
            }
        }
        is Actions.StoreLocatorUrlUpdated -> {
            // Plain assignments: these three take the action's value as is, replacing the previous
            // one.
            nextState.storeLocatorUrl = action.storeLocatorUrl
        }
        is Actions.UpdateHasDoctorNotes -> {
            nextState.hasDoctorNotes = action.hasDoctorNotes
        }
        is Actions.UpdateDoctorNoteLetterContent -> {
            nextState.doctorsNoteLetterContent = action.doctorsNoteLetterContent
        }
    }

    return nextState
}
