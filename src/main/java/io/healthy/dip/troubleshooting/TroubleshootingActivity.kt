/*
 * Hosts a scripted troubleshooting chat. start() passes the chosen reason as its enum name in the
 * "FLOW" extra, and onCreate turns it back into the enum, builds a ChatScript from loaded JSON
 * with flowType and hasSingleKit variables, wraps it in a ScriptedChat whose listener is the view
 * model, and stores that chat on the view model. On recreation the chat state saved under "vm"
 * replaces the fresh chat's state. The view model reaches this activity as viewListener only
 * between onStart and onStop. Back press and the cancel button both open a confirmation dialog.
 */
package io.healthy.dip.troubleshooting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import io.healthy.dip.R
import io.healthy.dip.base.BaseSecuredActivity
import java.io.Serializable
import java.util.HashMap
import javax.inject.Inject
import unnamed.AnalyticsEvent
import unnamed.Analytics
import unnamed.AppContainer
import unnamed.ChatBubble
import unnamed.ChatFragment
import unnamed.ChatScript
import unnamed.ChatSession
import unnamed.DefaultChatBubble
import unnamed.PincodeDialog
import unnamed.DialogParams
import unnamed.ScriptedChat
import unnamed.TroubleshootingView
import unnamed.TroubleshootingViewModel
import unnamed.cancel
import unnamed.openSupportCall

class TroubleshootingActivity : BaseSecuredActivity(), TroubleshootingView, ChatFragment.Listener {

    companion object {

        /**
         * The reason is sent as its name so onCreate can rebuild it with
         * TroubleshootingReason.valueOf.
         */
        fun  start(activity: Activity, reason: TroubleshootingReason) {
            val intent = Intent(activity, TroubleshootingActivity::class.java)
            intent.putExtra("FLOW", reason.name)
            activity.startActivity(intent)
            // Enter and exit animations
            activity.overridePendingTransition(2130772023, 2130772026)
        }

    }

    @Inject
    internal lateinit var viewModel: TroubleshootingViewModel

    @Inject
    lateinit var analytics: Analytics

    override val chatBubble: ChatBubble
        get() = DefaultChatBubble

    /**
     * Kept so that onPause can dismiss a dialog that is still open.
     */
    var cancellationDialog: PincodeDialog? = null

    fun showCancellationDialog() {
        val dialog = PincodeDialog(
                this,
                DialogParams.CancelTest(),
                analytics
        )
        cancellationDialog = dialog
        // The positive action logs an active cancellation marked as coming from troubleshooting,
        // then cancels and finishes the activity.
        dialog.onPositive = {
            analytics.logEvent(AnalyticsEvent.ACTIVE_CANCELLATION, arrayOf("From Troubleshooting"), true, null)

            cancel(finish = true)
        }
        dialog.show(supportFragmentManager.beginTransaction(), "")
    }

    override fun onCancelClicked() {
        showCancellationDialog()
    }

    override fun onSupportClicked() {
        openSupportCall(true)
    }

    /**
     * Requires viewModel.session to hold a value; a null value throws here.
     */
    override fun getSession(): ChatSession = viewModel.session.value!!

    override fun onCameraClicked() {
        cancel(finish = true)
    }

    /**
     * Back press does not close the screen directly; it asks for confirmation, the same as the
     * cancel button.
     */
    override fun onBackPressed() {
        showCancellationDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, which may recreate fragments, so viewModel and
        // analytics are already set when they run.
        AppContainer.component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(2131558447)

        // Starts the chat script for the requested troubleshooting flow
        val reason = intent.getStringExtra("FLOW")?.let { TroubleshootingReason.valueOf(it) }
        // Without a FLOW extra, no chat is built here.
        if (reason != null) {
            val script = ChatScript(
                    viewModel.appUtils.loadJson("chat_input_troubleshooting"),
                    mapOf(
                            "flowType" to reason.name,
                            "hasSingleKit" to viewModel.model.state.clientState.singleKit
                    ),
                    null
            )
            val chat = ScriptedChat(
                    script,
                    viewModel.scheduler,
                    viewModel.analytics.delegate,
                    soundOn = viewModel.model.state.scanFlowState.isSoundOn
            )
            chat.listener = viewModel
            viewModel.chat = chat
            viewModel.update()
        }

        // Runs after the new chat is built, because restore is applied to viewModel.chat and
        // overwrites its fresh state with the saved one.
        savedInstanceState?.let { bundle ->
            bundle.getSerializable("vm")?.let { it ->
                val state = it as HashMap<String, Any?>
                viewModel.chat.restore(state["chat"] as Serializable)
                viewModel.update()
            }
        }

        with(supportFragmentManager) {
            beginTransaction().apply {
                // A recreated activity already has the restored chat fragment.
                if (savedInstanceState == null) add(R.id.chatContainer, ChatFragment(), "CHAT")
                // The transaction is empty on recreation, because nothing was added, so nothing is
                // committed then.
                if (!isEmpty) {
                    commitAllowingStateLoss()
                }
            }
        }
    }

    override fun onPause() {
        cancellationDialog?.dismiss()
        cancellationDialog = null
        super.onPause()
    }

    /**
     * Writes to the same keys that onCreate reads back: the chat state under "chat", inside a
     * HashMap stored under "vm".
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val state = HashMap<String, Any?>()
        state["chat"] = viewModel.chat.save()
        outState.putSerializable("vm", state)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so that view model callbacks reach only a started activity.
        viewModel.viewListener = this
    }

    override fun onStop() {
        viewModel.viewListener = null
        super.onStop()
    }
}
