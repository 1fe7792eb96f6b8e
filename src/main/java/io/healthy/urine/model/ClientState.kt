/*
 * Holds the client's stored session, identity and support settings as one serializable data class
 * whose defaults fill any key that stored JSON lacks; globalId and deviceUuid default to a fresh
 * generateUuid value. The nested serializer rewrites the keys of incoming JSON through updateKeys
 * and then hands the result to the generated ClientState serializer.
 */
package io.healthy.urine.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.JsonTransformingSerializer

@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class ClientState(
        var syncState: SyncState? = null,
        var isSkipEnabled: Boolean = false,
        var successCounter: Int = 0,
        // Stored state from before the key renames (see Actions.MigrateDataStoreKeys) is read under the old names too.
        @JsonNames("accessToken") var sessionToken: String? = null,
        @JsonNames("firebaseMixpanelId") var globalId: String = generateUuid(),
        var singleKit: Boolean = false,
        var isSingleFrameEnabled: Boolean = false,
        var partner: String = "minuteful",
        var patientId: String? = null,
        var deviceUuid: String = generateUuid(),
        var termsUrl: String = "",
        var privacyUrl: String = "",
        var consentUrl: String = "",
        var surveyUrl: String = "",
        var faqUrl: String = "https://help.example/docs/general/faq",
        var supportEmail: String = "support@app.example",
        var supportNumber: String = "",
        var isConsented: Boolean = true,
        var enableFollowupTests: Boolean = false,
        var isSubsequentTest: Boolean = false) {

    // Renames stored JSON keys from old to new names before decoding.
    class UpdateKeysSerializer(
            private val oldKeysToNewKeys: List<Pair<String, String>>
    ) : JsonTransformingSerializer<ClientState>(serializer()) {

        /**
         * Only decoding is transformed, so the renamed keys are what the generated serializer
         * sees, and encoding writes the current property names unchanged.
         */
        override fun transformDeserialize(element: JsonElement) = element.updateKeys(oldKeysToNewKeys)
    }
}
