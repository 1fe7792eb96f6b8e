package unnamed

import android.content.Intent
import android.net.Uri
import android.view.View
import io.healthy.dip.R
import io.healthy.dip.lobby_container.BaseLobbyContainerFragment
import io.healthy.dip.survey.SurveyActivity

/** The lobby drawer's buttons, each run by its DispatchingClickListener. */

/** Shares a link to the app through the system's share sheet. */
class ShareAppAction(private val fragment: BaseLobbyContainerFragment, private val view: View) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.share_app_text))
        fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.menu_share_app)))
    }
}

/** Opens the shop's page for more tests; buying happens there, never in the app. */
class PurchaseExamsAction(private val fragment: BaseLobbyContainerFragment, private val view: View) : () -> Unit {
    override fun invoke() = fragment.openWebPage(fragment.getString(R.string.purchase_exams_url), fragment.getString(R.string.menu_purchase_exams))
}

/** The health report: the result history. */
class GenerateReportAction(private val fragment: BaseLobbyContainerFragment, private val view: View) : () -> Unit {
    override fun invoke() = fragment.getLobbyContainerVM().onHealthReportSelected("Side Menu")
}

/** Opens the page where a glucose test is ordered. */
class OrderGlucoseAction(private val fragment: BaseLobbyContainerFragment, private val view: View) : () -> Unit {
    override fun invoke() = fragment.openWebPage(fragment.getString(R.string.order_glucose_url), fragment.getString(R.string.menu_order_glucose))
}

/** Opens the page on connecting a device (the button is hidden). */
class ConnectDeviceAction(private val fragment: BaseLobbyContainerFragment, private val view: View) : () -> Unit {
    override fun invoke() = fragment.openWebPage(fragment.getString(R.string.connect_device_url), fragment.getString(R.string.menu_connect_device))
}

/** Writes to support: a mail to the support address. */
class FeedbackAction(private val fragment: BaseLobbyContainerFragment) : () -> Unit {
    override fun invoke() {
        fragment.analytics.logEvent(AnalyticsEvent.FEEDBACK)
        val email = AppContainer.component.model.get().state.clientState.supportEmail
        fragment.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))
    }
}

/** Opens the bioimpedance survey. */
class BioimpedanceSurveyAction(private val fragment: BaseLobbyContainerFragment) : () -> Unit {
    override fun invoke() = fragment.startActivity(SurveyActivity.getStartIntent(fragment.requireContext()))
}
