/*
 * Shows a support screen whose contact options depend on the support number and email in client
 * state. onCreate takes its dependencies from the app component, wires the links and toolbar to
 * SupportClickListener, and chooses which options and texts appear. It then reads the mid-flow
 * flag, sets the body width through a ConstraintSet and starts a log upload. callSupport and
 * emailSupport log an analytics event, build dial or mailto intents from client state, and show a
 * toast if anything throws. Back either relaunches the camera flow or finishes.
 */
package io.healthy.dip.support

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import io.healthy.dip.R
import io.healthy.dip.base.BaseActivity
import io.healthy.shared.views.StyledTextView
import io.healthy.urine.model.Model

import java.util.regex.Pattern

import org.json.JSONObject

import unnamed.AnalyticsEvent
import unnamed.AppComponent
import unnamed.AppContainer
import unnamed.AppUtils
import unnamed.CameraLauncher
import unnamed.LogUploadManager
import unnamed.SupportClickListener
import unnamed.ViewUtils

class SupportActivity : BaseActivity() {
    lateinit var model: Model
    private lateinit var appUtils: AppUtils
    private lateinit var logUploadManager: LogUploadManager
    /**
     * This holds the pixel size of the large dimension, which is doubled when the body width is
     * computed.
     */
    private var horizontalPadding: Int = 0
    private var midFlow: Boolean = false

    fun callSupport() {
        try {
            analyticsLogger.logEvent(AnalyticsEvent.CALL_SUPPORT, "Phone")

            val intent = Intent(Intent.ACTION_DIAL)
            // Spaces and hyphens are stripped: "+1 800-555 0100" becomes "+18005550100", giving
            // the URI "tel:+18005550100".
            val supportNumber = Pattern.compile("[ -]").matcher(model.state.clientState.supportNumber).replaceAll("")
            intent.data = Uri.parse(String.format("tel:%s", supportNumber))
            // ACTION_DIAL only prefills the dialer. If no app handles it, startActivity throws,
            // and the catch shows the call error toast.
            startActivity(intent)
        } catch (t: java.lang.Exception) {
            Toast.makeText(this, R.string.error_call_support, Toast.LENGTH_LONG).show();
        }
    }

    fun emailSupport() {
        try {
            analyticsLogger.logEvent(AnalyticsEvent.CALL_SUPPORT, "Email")

            val intent = Intent(Intent.ACTION_SENDTO)
            // If the value from getAppInfo cannot be turned into a JSONObject, the constructor
            // throws and the email error toast is shown instead.
            val deviceInfo = JSONObject(appUtils.getAppInfo()).toString()
            // String concatenation turns a null patientId into "{ userID: null }".
            val userInfo = "{ userID: " + model.state.clientState.patientId + " }"
            val description = resources.getString(R.string.customer_support_email_description)
            // The body is made of device info, user info, a dashed separator line and the
            // localized description, in that order.
            val body = String.format("%s\r%s\r----------------------------------------------------------\r\n%s\r\n", deviceInfo, userInfo, description)
            val subject = resources.getString(R.string.support_email_subject)
            // Subject and body are percent-encoded into the mailto URI and also passed as extras,
            // so mail apps reading either one receive them.
            intent.data = Uri.parse(String.format("mailto:%s?subject=%s&body=%s", model.state.clientState.supportEmail, Uri.encode(subject), Uri.encode(body)))
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(model.state.clientState.supportEmail))
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, body)
            startActivity(intent)
        } catch (t: java.lang.Exception) {
            Toast.makeText(this, R.string.error_email_support, Toast.LENGTH_LONG).show();
        }
    }

    override fun onBackPressed() {
        when {
            midFlow -> CameraLauncher.launch(this, flowBack = true)
            else -> finish()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // These are set before super.onCreate, so analyticsLogger is ready for the base class.
        analyticsLogger = (AppContainer.component as AppComponent).analytics.get()
        val examFolderStore = (AppContainer.component as AppComponent).serializer.get()
        model = (AppContainer.component as AppComponent).model.get()
        appUtils = (AppContainer.component as AppComponent).appUtils.get()
        logUploadManager = (AppContainer.component as AppComponent).logUploadManager.get()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)

        horizontalPadding = resources.getDimensionPixelSize(R.dimen.large)

        val supportLink: TextView = findViewById(R.id.supportLink)
        supportLink.setOnClickListener(SupportClickListener(this, 0))

        val extraSupportLink: TextView = findViewById(R.id.extraSupportLink)
        extraSupportLink.setOnClickListener(SupportClickListener(this, 1))

        // With both a number and an email, the extra link shows the number with its spaces changed
        // to hyphens ("800 555 0100" becomes "800-555-0100") and its view is made visible. With
        // only a number, the body, main link and icon switch to SMS. With no number, the inflated
        // layout is left unchanged.
        if (model.state.clientState.supportNumber.isNotEmpty()) {
            if (model.state.clientState.supportEmail.isNotEmpty()) {
                extraSupportLink.text = Pattern.compile("[ ]").matcher(model.state.clientState.supportNumber).replaceAll("-")
                findViewById<ConstraintLayout>(R.id.extraSupportView).visibility = View.VISIBLE
                // The addendum is shown only when its inflated text is non-empty.
                findViewById<StyledTextView>(R.id.addendum).visibility = if (findViewById<StyledTextView>(R.id.addendum).text.isNullOrEmpty()) View.GONE else View.VISIBLE
            } else {
                findViewById<StyledTextView>(R.id.body).setText(R.string.help_description_sms_only)
                // Left-to-right direction keeps the digits and any plus sign in order under
                // right-to-left locales.
                supportLink.textDirection = View.TEXT_DIRECTION_LTR
                supportLink.text = model.state.clientState.supportNumber
                findViewById<ImageView>(R.id.supportIcon).setImageResource(R.drawable.ic_sms)
            }
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(SupportClickListener(this, 2))

        midFlow = intent.getBooleanExtra("ExtraMidFlow", false)

        val body = findViewById<TextView>(R.id.body)
        val constraints = ConstraintSet()
        // clone copies the container's current constraints, so applyTo changes only the body
        // width.
        constraints.clone(findViewById<ConstraintLayout>(R.id.container))
        // ViewUtils.availableWidth is given twice horizontalPadding along with the body view.
        constraints.getConstraint(body.id).layout.mWidth = ViewUtils.availableWidth(body, horizontalPadding * 2)
        constraints.applyTo(findViewById(R.id.container))

        // As in ChatSupportActivity, the log upload starts at the end of creation.
        logUploadManager.uploadLogFile(this)
    }

    companion object
}
