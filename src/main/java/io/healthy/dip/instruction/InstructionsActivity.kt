/*
 * Runs the pre-exam instructions screen. It builds an InstructionsViewModel from the app
 * component, attaches itself as the model's view from onStart to onStop, and hosts a ChatFragment
 * in the chat bubble container. Camera permission is requested with request code 0. The result
 * either lets the model proceed or stores a PermissionStatus, which refreshPermissionState turns
 * into a PincodeDialog. A timed-out flag in preferences takes priority over the permission status.
 * One currentDialog field tracks the dialog on screen and is dismissed on pause. The cooldown
 * timer is cancelled in onPause and restarted from the remaining time in onResume, while the chat
 * session and permission status survive recreation in a HashMap under the "vm" key.
 */
package io.healthy.dip.instruction

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import io.healthy.dip.R
import io.healthy.dip.base.BaseSecuredActivity
import io.healthy.dip.camera.CameraActivity
import io.healthy.dip.instruction.InstructionsState.PermissionStatus
import io.healthy.dip.troubleshooting.TroubleshootingActivity
import io.healthy.dip.troubleshooting.TroubleshootingReason
import java.io.Serializable
import java.util.HashMap
import unnamed.Analytics
import unnamed.AppComponent
import unnamed.AppContainer
import unnamed.CameraLauncher
import unnamed.ChatBubble
import unnamed.ChatFragment
import unnamed.CooldownListener
import unnamed.DefaultChatBubble
import unnamed.Dependencies
import unnamed.DialogConfig
import unnamed.EventDispatcher
import unnamed.ExamInfo as ExamOutcome
import unnamed.InstructionsView
import unnamed.InstructionsViewModel
import unnamed.Logger
import unnamed.PermissionHelper
import unnamed.PincodeDialog
import unnamed.Session
import unnamed.TimeoutEvent
import unnamed.isTimerActive
import unnamed.remainingCooldown

class InstructionsActivity :
    BaseSecuredActivity(),
    ChatFragment.Listener,
    InstructionsView {

    lateinit var viewModel: InstructionsViewModel
    lateinit var analytics: Analytics
    lateinit var preferences: Dependencies
    /**
     * Holds the last dialog shown. showExitDialog and refreshPermissionState overwrite it, and
     * onPause and the final branch of refreshPermissionState dismiss it and set it back to null.
     */
    private var currentDialog: PincodeDialog? = null

    override fun openCamera(isScreening: Boolean) {
        CameraActivity.start(this, isScreening)
    }

    override val chatBubble: ChatBubble get() = DefaultChatBubble

    /**
     * The dialog's wording depends on state.isScreening. Confirming it restarts the exam with
     * clearTask = true, which replaces the current task.
     */
    fun showExitDialog() {
        currentDialog = PincodeDialog(
            this,
            if (viewModel.state.isScreening) {
                DialogConfig.ExitScreening()
            } else {
                DialogConfig.ExitExam()
            },
            analytics
        ).apply {
            onPositive = {
                CameraLauncher.restartExam(this@InstructionsActivity, clearTask = true)
            }
            show(supportFragmentManager.beginTransaction(), "")
        }
    }

    override fun onExitRequested() = showExitDialog()

    /**
     * The !! throws if the model's state has no session. onCreate builds the model before
     * super.onCreate so that this can be called during restore.
     */
    override fun getSession(): Session = viewModel.state.session!!

    @Suppress("Deprecation")
    override fun onBackPressed() = showExitDialog()

    /**
     * Dependencies are built before super.onCreate, so viewModel, analytics and preferences are
     * already set when anything restored during super.onCreate reads them, such as getSession.
     */
    override fun onCreate(payload: Bundle?) {
        with(AppContainer.component as AppComponent) {
            viewModel = InstructionsViewModel(
                apiClientProvider.get(),
                appUtilsProvider.get(),
                analyticsProvider.get(),
                examReporter(),
                countdownTimerProvider.get(),
                CameraLauncher.createCooldown(application),
                preferencesProvider.get()
            )
            this@InstructionsActivity.analytics = analyticsProvider.get()
            this@InstructionsActivity.preferences = preferencesProvider.get()
        }

        super.onCreate(payload)
        setContentView(R.layout.activity_instructions)

        // The bundle only holds "vm" when it was written by onSaveInstanceState, so a first launch
        // with a null payload skips the restore.
        payload?.getSerializable("vm")?.let {
            (it as HashMap<*, *>).let {
                // "chat" is always written on save, so this cast expects it to be present.
                viewModel.session.restore(it["chat"] as Serializable)
                // The safe cast gives null when the status was null at save time, because that key
                // is then omitted.
                viewModel.permissionStatus = it["permissionStatus"] as? PermissionStatus
            }
            // Redraws the view from the restored session and permission status.
            viewModel.updateView()
        }

        // replace always adds an operation, so the isEmpty check passes and the commit always
        // runs.
        val transaction = supportFragmentManager.beginTransaction()
        // On recreation this swaps any restored "CHAT" fragment for a new ChatFragment.
        transaction.replace(R.id.layoutChatBubble, ChatFragment(), "CHAT")
        if (!transaction.isEmpty) {
            transaction.commit()
        }
    }

    override fun onPause() {
        // Dismissing here keeps a dialog from outliving the visible activity. The timer is
        // cancelled because onResume restarts it from the remaining cooldown.
        currentDialog?.dismiss()
        currentDialog = null
        viewModel.timer.cancel()

        super.onPause()
    }

    @Suppress("Deprecation")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Code 0 is the one used by requestCameraPermission and by the REQUEST_UPDATE dialog.
        if (requestCode == 0) {
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // denial.
            if (grantResults.isNotEmpty() && grantResults.first() == PackageManager.PERMISSION_GRANTED) {
                viewModel.proceed()
                return
            }
            // After a denial, a true rationale means the app may ask again, so REQUEST_UPDATE is
            // stored. A false rationale means the system will no longer show the prompt, so
            // CHANGE_SETTINGS sends the user to app settings.
            viewModel.permissionStatus = if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                PermissionStatus.REQUEST_UPDATE
            } else {
                PermissionStatus.CHANGE_SETTINGS
            }
            viewModel.updateView()
        }
    }

    override fun onResume() {
        super.onResume()

        with(viewModel) {
            // Only an active cooldown is checked. For example, 30000 ms remaining restarts the
            // timer for 30 s, while 0 or a negative value marks a timeout, reports CLIENT_TIMEOUT
            // and redraws.
            if (cooldown.isTimerActive()) {
                val remainingCooldownInMillis = cooldown.remainingCooldown()

                if (remainingCooldownInMillis <= 0) {
                    cooldown.setTimedOut(true)
                    reporter.report(ExamOutcome.Reason.CLIENT_TIMEOUT)
                    updateView()
                } else {
                    timer.start(remainingCooldownInMillis, CooldownListener(this))
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // permissionStatus is only stored when non-null, which is why onCreate reads it with a
        // safe cast.
        outState.putSerializable(
            "vm",
            with(viewModel) {
                HashMap<String, Any>().apply {
                    this["chat"] = session.save()
                    permissionStatus?.let { this["permissionStatus"] = it }
                }
            }
        )

        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()

        with(viewModel) {
            // The view is attached only while started, so model callbacks do not reach a stopped
            // activity. onStop clears it.
            view = this@InstructionsActivity
            // proceed is only called when the exam has not started yet.
            if (!examState.isStarted()) {
                proceed()
            }
        }

        // Runs after proceed on every start, so the matching dialog for a timeout or stored
        // permission status is shown again.
        refreshPermissionState()
    }

    override fun onStop() {
        viewModel.view = null
        super.onStop()
    }

    override fun requestCameraPermission() = PermissionHelper.requestPermissions(
        this,
        arrayOf(Manifest.permission.CAMERA),
        0
    )

    override fun refreshPermissionState() {
        // A timeout takes priority over any permission status.
        if (preferences.hasTimedOut()) {
            // TimeoutEvent is dispatched only outside screening mode.
            if (!viewModel.state.isScreening) {
                EventDispatcher.dispatch(TimeoutEvent())
            }
            currentDialog?.dismiss()
            currentDialog = PincodeDialog(this, DialogConfig.Timeout(), analytics).apply {
                // Confirming clears the timed-out flag before opening troubleshooting with the
                // TIMEOUT reason, so returning here does not show the dialog again.
                onPositive = {
                    this@InstructionsActivity.preferences.setTimedOut(false)
                    TroubleshootingActivity.start(this@InstructionsActivity, TroubleshootingReason.TIMEOUT)
                }
                show(supportFragmentManager.beginTransaction(), "")
            }
        } else {
            // Reads the status through the model's state, which onCreate and
            // onRequestPermissionsResult update through viewModel.permissionStatus.
            when (viewModel.state.permissionStatus) {
                PermissionStatus.REQUEST_UPDATE -> {
                    currentDialog = PincodeDialog(this, DialogConfig.RequestPermission(), analytics).apply {
                        // Requests again with code 0, so the answer comes back through
                        // onRequestPermissionsResult.
                        onPositive = {
                            PermissionHelper.requestPermissions(
                                this@InstructionsActivity,
                                arrayOf(Manifest.permission.CAMERA),
                                0
                            )
                        }
                        show(supportFragmentManager.beginTransaction(), "")
                    }
                }
                PermissionStatus.CHANGE_SETTINGS -> {
                    currentDialog = PincodeDialog(this, DialogConfig.OpenSettings(), analytics).apply {
                        // Opens the system details page for this package. Because of the flags,
                        // the page runs in its own task, leaves no history entry and is hidden
                        // from recents.
                        onPositive = {
                            Logger.i("Showing App Settings view")
                            val intent = Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + this@InstructionsActivity.packageName)
                            )
                            intent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            )
                            this@InstructionsActivity.startActivity(intent)
                        }
                        show(supportFragmentManager.beginTransaction(), "")
                    }
                }
                else -> {
                    // Any other status, including null, shows no dialog and clears the tracked
                    // one.
                    currentDialog?.dismiss()
                    currentDialog = null
                }
            }
        }
    }

    companion object
}
