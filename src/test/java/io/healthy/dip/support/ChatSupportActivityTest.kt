/*
 * Checks that tapping the support link on ChatSupportActivity identifies the patient to the
 * Freshchat SDK and opens its conversations screen. Any earlier Freshchat user is reset first. A
 * fresh AppComponent with no backend is installed, and the activity then reads the patient id from
 * it.
 */
package io.healthy.dip.support

import android.widget.TextView
import com.freshchat.consumer.sdk.ConversationsActivity
import com.freshchat.consumer.sdk.Freshchat
import io.healthy.dip.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppComponent
import unnamed.AppContainer
import unnamed.AppModule

@RunWith(RobolectricTestRunner::class)
class ChatSupportActivityTest {
    @Test
    fun chatLinkIdentifiesTheUserAndOpensTheConversations() {
        val app = RuntimeEnvironment.getApplication()
        Freshchat.resetUser(app)
        // The component is replaced before the activity is built, so the activity sees the patient
        // id "p1" set on this model.
        AppContainer.component = AppComponent(AppModule(app), null)
        AppContainer.component.model.get().state.clientState.patientId = "p1"

        val activity = Robolectric.buildActivity(ChatSupportActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.supportLink).performClick()

        val user = Freshchat.getInstance(app).user
        // The external id is the patient id behind a "patientId_" prefix: "p1" gives
        // "patientId_p1".
        assertEquals("patientId_p1", user.externalId)
        assertNotNull(user.restoreId)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ConversationsActivity::class.java.name, opened.component!!.className)
        // The conversations intent carries exactly one tag in its "tags" extra.
        assertEquals(arrayListOf("minuteful_acr"), opened.getStringArrayListExtra("tags"))
    }
}
