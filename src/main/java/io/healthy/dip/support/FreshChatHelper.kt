/*
 * Adapts the Freshchat SDK to SupportChatProvider. The initialiser calls prepare, which fetches
 * the SDK singleton into freshChatInstance and initialises it with the app id, key, domain and
 * attachment options; every other method relies on that field being set. present first registers
 * the user: it identifies them by an existing external id or one built from the patient or device
 * id, passes a restore id when one is stored, then pushes the name and order and result
 * properties. After that it opens conversations filtered to one tag, but only when given a
 * context. reset clears the SDK user.
 */
package io.healthy.dip.support

import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager

import androidx.annotation.Keep

import com.freshchat.consumer.sdk.ConversationOptions
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatConfig

import io.healthy.dip.history.HistoryStore
import io.healthy.urine.model.Model

import java.util.ArrayList
import java.util.HashMap

import unnamed.AppUtils
import unnamed.OrderManager
import unnamed.SupportChatProvider

@Keep
class FreshChatHelper(
    private val model: Model,
    private val orderManager: OrderManager,
    private val resultHistory: HistoryStore,
    private val appUtils: AppUtils,
    private val application: Application
) : SupportChatProvider {
    private lateinit var freshChatInstance: Freshchat
    override val hasUnreadConversation: Boolean
        get() = false

    init {
        prepare()
    }

    private fun identifyAndRestoreUser() {
        try {
            val user = freshChatInstance.user
            // An existing external id is kept. Otherwise one is built: patientId "123" gives
            // "patientId_123", and a null or empty patientId with deviceUuid "abc" gives
            // "deviceId_abc".
            val externalId = if (user.externalId.isNullOrEmpty()) {
                if (model.state.clientState.patientId.isNullOrEmpty()) "deviceId_${model.state.clientState.deviceUuid}" else "patientId_${model.state.clientState.patientId}"
            } else {
                user.externalId
            }
            // The stored restore id is passed when present; otherwise null is passed.
            if (user.restoreId.isNullOrEmpty()) {
                freshChatInstance.identifyUser(externalId, null)
            } else {
                freshChatInstance.identifyUser(externalId, user.restoreId)
            }
        } catch (e: Exception) {
            // Failures here are ignored
        }
    }

    private fun registerUser() {
        // Identification runs before the properties are pushed. Each step catches its own
        // exceptions, so a failure in the first does not stop the second.
        identifyAndRestoreUser()
        setUserPropertiesAndMetaData()
    }

    private fun setUserPropertiesAndMetaData() {
        try {
            val user = Freshchat.getInstance(application.applicationContext).user

            // The first name uses the same prefixed id scheme as the generated external id.
            user.setFirstName(
                if (model.state.clientState.patientId.isNullOrEmpty()) "deviceId_${model.state.clientState.deviceUuid}" else "patientId_${model.state.clientState.patientId}"
            )
            freshChatInstance.setUser(user)

            val userProperties: MutableMap<String, String> = HashMap()
            if ("production" == "staging") {
                userProperties["staging"] = "true"
            }
            userProperties["appName"] = "minuteful_acr"
            // The SIM country code is upper-cased, so "us" becomes "US".
            userProperties["userCountry"] =
                (appUtils.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simCountryIso.toString()
                    .uppercase()
            userProperties["partner"] = model.state.clientState.partner
            userProperties["patientId"] = model.state.clientState.patientId ?: ""
            userProperties["deviceId"] = model.state.clientState.deviceUuid
            // Missing exam info or a missing status becomes an empty string, and orderId is
            // handled the same way.
            userProperties["currentOrderStatus"] =
                orderManager.examInfo?.status?.toString() ?: ""
            userProperties["orderId"] = orderManager.examInfo?.orderId ?: ""
            // Every property value is a string, so this is "true" or "false".
            userProperties["hasResults"] = (resultHistory.latestResult != null).toString()
            // Only null counts as unverified here. An empty patientId is therefore "verified" but
            // still yields a deviceId-based name and external id.
            userProperties["verified"] = (model.state.clientState.patientId != null).toString()
            freshChatInstance.setUserProperties(userProperties)
        } catch (e: Exception) {
            // Failures here are ignored
        }
    }

    override fun prepare() {
        // prepare runs from the initialiser and again whenever a caller such as
        // ChatSupportActivity.onCreate invokes it. Each run refetches the instance and initialises
        // it again with the same config.
        freshChatInstance = Freshchat.getInstance(application.applicationContext)

        val freshChatConfig =
            FreshchatConfig("YOUR_FRESHCHAT_APP_ID", "YOUR_FRESHCHAT_APP_KEY")
        freshChatConfig.setDomain("msdk.eu.freshchat.com")
        freshChatConfig.setCameraCaptureEnabled(true)
        freshChatConfig.setGallerySelectionEnabled(true)
        freshChatConfig.setTeamMemberInfoVisible(false)
        freshChatConfig.setResponseExpectationEnabled(true)
        freshChatInstance.init(freshChatConfig)
    }

    override fun present(context: Context?) {
        registerUser()

        val tags: MutableList<String> = ArrayList()
        // Only conversations carrying this tag are listed.
        tags.add("minuteful_acr")
        val convOptions = ConversationOptions()
            .filterByTags(tags, null)
        // With a null context, the user is still registered, but no screen is shown.
        if (context != null) {
            Freshchat.showConversations(context, convOptions)
        }
    }

    override fun reset() {
        Freshchat.resetUser(application.applicationContext)
    }
}
