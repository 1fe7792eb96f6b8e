/*
 * Reduces the client slice holding the session token, patient id, partner, support and legal URLs
 * and feature flags. Each call copies the previous ClientState, or starts from a default, and then
 * either replaces it whole (persisted load, reset, key migration) or sets single fields from the
 * action. Nullable fields in migration and init-config actions only overwrite when present. The
 * token helpers below add the scheme prefix used by the two login actions.
 */
package io.healthy.urine.model.reducers

import io.healthy.urine.model.ClientState
import io.healthy.urine.model.json
import kotlinx.serialization.serializer
import unnamed.Action
import unnamed.withParam

fun clientReducer(state: ClientState?, action: Action): ClientState {
    var nextState: ClientState = state?.copy() ?: ClientState()

    when (action) {
        is Actions.PersistedStateLoaded -> {
            nextState = action.state.clientState
        }
        is Actions.MigrateDataStoreKeys -> {
            // Serializes the current state to JSON and decodes it back through
            // ClientState.UpdateKeysSerializer, given the listed key pairs such as accessToken and
            // sessionToken.
            nextState = listOf(
                "accessToken" to "sessionToken",
                "firebaseMixpanelId" to "globalId",
            ).let { keysToUpdate ->
                json.encodeToString(json.serializersModule.serializer<ClientState>(), nextState)
                    .toByteArray(Charsets.UTF_8).let { String(it, Charsets.UTF_8) }
                    .let { json.decodeFromString(ClientState.UpdateKeysSerializer(keysToUpdate), it) }
            }
        }
        is Actions.MigratePreferenceData -> {
            // Each migrated field is written only when non-null, so missing preference data keeps
            // the existing value.
            action.accessToken?.let(nextState::sessionToken::set)
            action.patientId?.let(nextState::patientId::set)
            action.successCounter?.let(nextState::successCounter::set)
            action.deviceUuid?.let(nextState::deviceUuid::set)
            action.partner?.let(nextState::partner::set)
            action.globalId?.let(nextState::globalId::set)
            action.consentUrl?.let(nextState::consentUrl::set)
            action.termsUrl?.let(nextState::termsUrl::set)
            action.privacyUrl?.let(nextState::privacyUrl::set)
            action.faqUrl?.let(nextState::faqUrl::set)
            action.surveyUrl?.let(nextState::surveyUrl::set)
            action.supportEmail?.let(nextState::supportEmail::set)
            action.supportNumber?.let(nextState::supportNumber::set)
            action.isConsented?.let(nextState::isConsented::set)
        }
        is Actions.ResetState -> {
            nextState = ClientState()
        }
        is Actions.UserAuthenticated -> {
            // Stores the token with its scheme, e.g. abc becomes "Bearer abc"; anonymous sign-up
            // below stores "JWT abc".
            nextState.sessionToken = action.sessionToken.toBearerAuthenticationToken()
            nextState.patientId = action.patientId
        }
        is Actions.UserAuthenticatedWithAnonymousSignUp -> {
            nextState.sessionToken = action.accessToken.toJWTAuthenticationToken()
            nextState.patientId = action.patientId
        }
        is Actions.UpdateSessionToken -> {
            nextState.sessionToken = action.sessionToken
        }
        is Actions.UpdatePartner -> {
            nextState.partner = action.partner
        }
        is Actions.EnableSkip -> {
            nextState.isSkipEnabled = action.isEnabled
        }
        is Actions.AdvanceSuccessCounter -> {
            // Adds one per dispatch; no upper bound is applied here.
            nextState.successCounter++
        }
        is Actions.OnNextFlowUpdate -> {
            action.surveyUrl?.let(nextState::surveyUrl::set)
            action.isConsented?.let(nextState::isConsented::set)
        }
        is Actions.MarkConsented -> {
            nextState.isConsented = true
        }
        is Actions.UpdateInitConfiguration -> {
            action.initResponse.run {
                singleKit?.let(nextState::singleKit::set)
                // Legal and FAQ URLs pass through withEmbeddedParamOrEmpty, so an empty string
                // stays empty; survey URL and contact details are stored as received.
                termsUrl?.let(String::withEmbeddedParamOrEmpty)?.let(nextState::termsUrl::set)
                privacyUrl?.let(String::withEmbeddedParamOrEmpty)?.let(nextState::privacyUrl::set)
                consentUrl?.let(String::withEmbeddedParamOrEmpty)?.let(nextState::consentUrl::set)
                faqUrl?.let(String::withEmbeddedParamOrEmpty)?.let(nextState::faqUrl::set)
                surveyUrl?.let(nextState::surveyUrl::set)
                supportEmail?.let(nextState::supportEmail::set)
                supportNumber?.let(nextState::supportNumber::set)
                // Numeric flag: 1 enables single frame, any other number disables it, null leaves
                // it as is.
                singleFrameFlag?.let { nextState.isSingleFrameEnabled = it == 1 }
                enableFollowupTests?.let(nextState::enableFollowupTests::set)
                subsequentTest?.let(nextState::isSubsequentTest::set)
            }
        }
    }

    return nextState
}

fun String.toBearerAuthenticationToken(): String {
    return "Bearer $this"
}

fun String.toJWTAuthenticationToken(): String {
    return "JWT $this"
}

/**
 * Empty or null gives an empty string; otherwise the text is handed to withParam with "?embedded".
 */
private fun String?.withEmbeddedParamOrEmpty(): String =
    if (isNullOrEmpty()) ""
    else "$this".withParam("?embedded")
