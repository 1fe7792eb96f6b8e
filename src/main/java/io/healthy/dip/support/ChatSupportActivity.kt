/*
 * Shows a chat-based support screen. onCreate takes the chat provider and the log uploader from
 * the app component, reads whether the screen was opened mid-flow, wires the toolbar and the
 * support link to ChatClickListener, prepares the provider and starts a log upload. onResume
 * presents the chat whenever the provider reports an unread conversation. Back either relaunches
 * the camera flow or finishes.
 */
package io.healthy.dip.support

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import io.healthy.dip.R
import io.healthy.dip.base.BaseSecuredActivity
import io.healthy.shared.views.StyledTextView

import unnamed.AppComponent
import unnamed.AppContainer
import unnamed.CameraLauncher
import unnamed.ChatClickListener
import unnamed.LogUploadManager
import unnamed.SupportChatProvider

class ChatSupportActivity : BaseSecuredActivity() {
    lateinit var supportChatProvider: SupportChatProvider
    private lateinit var logUploadManager: LogUploadManager
    private var midFlow = false

    override fun onBackPressed() {
        when {
            midFlow -> CameraLauncher.launch(this, flowBack = true)
            else -> finish()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Both dependencies are assigned before super.onCreate runs. The app component must be an
        // AppComponent, or the cast throws.
        supportChatProvider = (AppContainer.component as AppComponent).supportChatProvider.get()
        logUploadManager = (AppContainer.component as AppComponent).logUploadManager.get()
        super.onCreate(savedInstanceState)
        // A missing extra defaults to false, so back simply finishes the activity.
        midFlow = intent.getBooleanExtra("ExtraMidFlow", false)
        setContentView(R.layout.activity_chat_support)

        val supportLink: TextView = findViewById<StyledTextView>(R.id.supportLink)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        toolbar.setNavigationOnClickListener(ChatClickListener(this, 0))
        supportLink.setOnClickListener(ChatClickListener(this, 1))

        supportChatProvider.prepare()
        logUploadManager.uploadLogFile(this)
    }

    override fun onResume() {
        super.onResume()
        if (supportChatProvider.hasUnreadConversation) {
            // A null context is passed. With FreshChatHelper as the provider, this branch never
            // runs, because its hasUnreadConversation is always false; even if it did, present
            // would register the user but show nothing.
            supportChatProvider.present(null)
        }
    }

    companion object {
        const val defaultFlag = 0
    }
}
