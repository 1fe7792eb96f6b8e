/*
 * Builds the results-history screen for one stored result. createView picks a layout from the
 * history store's result type and interpretation status, inflates it, and binds its child views
 * into nullable fields. It then fills in the text, the results list, the info card link and the
 * disclaimer. The bound fields are shared state: each createView call rebinds them to the newest
 * view, and the later toggle of the details text and its button label reads them, so a view must
 * be created before any of its clicks is handled. Ids missing from the inflated layout leave their
 * field null, so the matching steps do nothing.
 */
package io.healthy.dip.history

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import io.healthy.dip.R
import io.healthy.dip.analysis.PcpState
import io.healthy.dip.web.WebActivity
import io.healthy.urine.model.Model
import io.healthy.urine.model.resultsDemoFlowEnabled
import java.util.Date
import unnamed.Analytics
import unnamed.AnalyticsEvent
import unnamed.AppUtils
import unnamed.Dependencies
import unnamed.DispatchingClickListener
import unnamed.UrineResultsAdapter
import unnamed.Paddings
import unnamed.formatLocalized
import unnamed.getString
import unnamed.setPaddingRes

@Keep
internal class ResultsHistoryViewFactoryMinuteful(
    model: Model,
    analytics: Analytics,
    context: Context,
    appUtils: AppUtils,
    preferences: Dependencies,
    resultHistory: HistoryStore
) : ResultHistoryViewFactory(model, analytics, context, appUtils, preferences, resultHistory) {

    /**
     * These view references stay null until initViews runs and always point into the view inflated
     * most recently.
     */
    private var infoCardBody: AppCompatTextView? = null
    private var infoCardLink: LinearLayout? = null
    private var infoCardLinkText: AppCompatTextView? = null
    private var infoCardTitle: AppCompatTextView? = null
    private var whatsNextCard: LinearLayout? = null

    private var noResultsBody: AppCompatTextView? = null
    private var noResultsTitle: AppCompatTextView? = null
    private var disclaimerText: AppCompatTextView? = null
    private var learnMoreButton: LinearLayout? = null
    private var resultsDateText: AppCompatTextView? = null
    private var resultsInfoText: AppCompatTextView? = null
    private var resultsRecycler: RecyclerView? = null
    private var resultsCardTitle: AppCompatTextView? = null
    private var whatsNextCardTitle: AppCompatTextView? = null
    private var learnMoreArrowIcon: AppCompatImageView? = null
    private var learnMoreButtonText: AppCompatTextView? = null
    private var whatsNextCardFirstPart: AppCompatTextView? = null
    private var whatsNextCardSecondPart: AppCompatTextView? = null
    private var whatsNextShareResultsButton: AppCompatTextView? = null
    private var whatsNextViewResultsLetterButton: LinearLayout? = null
    private var whatsNextViewResultsLetterFirstNumber: AppCompatTextView? = null
    private var whatsNextViewResultsLetterSecondNumber: AppCompatTextView? = null
    private var whatsNextViewResultsLetterButtonText: AppCompatTextView? = null

    /**
     * The inner when is the lambda's value, so the compiler makes it cover every interpretation
     * status. A null interpretation, or any other results type, falls back to the placeholder.
     */
    override fun createView(activity: Activity): View = when (resultHistory.resultsType) {
        HistoryStore.ResultsType.RESULTS_WITH_INTERPRETATION -> {
            resultHistory.interpretation?.let { interpretation ->
                when (interpretation.status) {
                    HistoryStore.AppSpecificStatus.NEGATIVE_LOW -> {
                        initNegativeResults(activity)
                    }
                    HistoryStore.AppSpecificStatus.POSITIVE_HIGH,
                    HistoryStore.AppSpecificStatus.POSITIVE_LOW -> {
                        initPositiveResults(activity)
                    }
                }
            } ?: initNoResultsView()
        }
        else -> initNoResultsView()
    }

    /**
     * Only the info text differs from the positive path. It is set after initResultsUi, so it
     * replaces whatever the shared setup left.
     */
    private fun initNegativeResults(context: Activity): View {
        val view = initResultsUi(context)

        // set appropriate info text
        resultsInfoText?.text = view.getString(R.string.results_info_negative)

        return view
    }

    private fun initPositiveResults(context: Activity): View {
        val view = initResultsUi(context)

        // set appropriate info text
        resultsInfoText?.text = view.getString(R.string.results_info_positive)

        return view
    }

    private fun initUrineResults(view: View) {
        // checkNotNull throws IllegalStateException with this message, so this screen requires
        // stored urine results.
        val result = checkNotNull(resultHistory.urineResults) { "urine result is null" }

        // format the test date
        val date = Date(result.createdAt)
        // Date(Long) reads createdAt as milliseconds since the epoch; for example, 0 is midnight
        // on 1 January 1970, UTC.
        val dateFormatted = date.formatLocalized(view.context)

        resultsDateText?.apply {
            setPaddingRes(Paddings.Results.Content.standard)
            text = resources.getString(R.string.results_portal_test_result_date, dateFormatted)
        }

        // init recycler
        resultsRecycler?.initUrineResultsRecycler(false, true)

        // set section title
        resultsCardTitle?.text = view.getString(
            if (model.resultsDemoFlowEnabled()) R.string.results_section_title_test
            else R.string.results_section_title_results
        )

        // Only padding is set here; the info text itself comes from the negative or positive
        // caller.
        resultsInfoText?.setPaddingRes(Paddings.Results.Content.standard)

        // set button title
        learnMoreButtonText?.text = view.getString(R.string.results_details_button)

        // handle button click
        learnMoreButton?.setOnClickListener(DispatchingClickListener(this))
    }

    /**
     * initViews must run first because every later step writes through the fields it binds.
     * initResultsInfo must follow initUrineResults, because the toggle reads the current
     * visibility and overwrites the button label that initUrineResults just set.
     */
    private fun initResultsUi(context: Activity): View {
        val view = inflateView(R.layout.activity_results_with_interpretation)

        initViews(view)
        initUrineResults(view)
        initMoreInfo(view, context)
        initDisclaimer(view)
        initResultsInfo(view)

        return view
    }

    /**
     * The placeholder layout is bound through the same initViews, so fields for ids it lacks
     * become null.
     */
    private fun initNoResultsView(): View {
        val view = inflateView(R.layout.view_history_placeholder)

        initViews(view)

        noResultsTitle?.text = view.getString(R.string.results_info_no_results_title)
        noResultsBody?.text = view.getString(R.string.results_info_no_results_text)

        return view
    }

    /**
     * findViewById returns null for ids the layout lacks.
     */
    private fun initViews(view: View) {
        infoCardBody = view.findViewById(R.id.resultsInfoCardBody)
        infoCardLink = view.findViewById(R.id.resultsInfoCardLinkButton)
        // Link text is looked up inside its button because two buttons reuse the id
        // linkButtonText; a search from the root would find the first one.
        infoCardLinkText = infoCardLink?.findViewById(R.id.linkButtonText)
        infoCardTitle = view.findViewById(R.id.resultsInfoCardTitle)
        noResultsBody = view.findViewById(R.id.resultsEmptyBody)
        noResultsTitle = view.findViewById(R.id.resultsEmptyTitle)
        disclaimerText = view.findViewById(R.id.resultsDisclaimerText)
        learnMoreButton = view.findViewById(R.id.learnMoreButton)
        whatsNextCard = view.findViewById(R.id.whatsNextCard)
        resultsDateText = view.findViewById(R.id.resultsDate)
        resultsInfoText = view.findViewById(R.id.resultsInfoText)
        resultsRecycler = view.findViewById(R.id.resultsRecycler)
        resultsCardTitle = view.findViewById(R.id.resultsCardTitle)
        whatsNextCardTitle = view.findViewById(R.id.whatsNextCardTitle)
        learnMoreArrowIcon = view.findViewById(R.id.learnMoreIcon)
        learnMoreButtonText = view.findViewById(R.id.learnMoreButtonText)
        whatsNextCardFirstPart = view.findViewById(R.id.whatsNextCardFirstPart)
        whatsNextCardSecondPart = view.findViewById(R.id.whatsNextCardSecondPart)
        whatsNextShareResultsButton = view.findViewById(R.id.whatsNextShareResultsButton)
        whatsNextViewResultsLetterButton = view.findViewById(R.id.whatsNextViewResultsButton)
        whatsNextViewResultsLetterButtonText =
            whatsNextViewResultsLetterButton?.findViewById(R.id.linkButtonText)
        whatsNextViewResultsLetterFirstNumber = view.findViewById(R.id.lastStepFirstNumber)
        whatsNextViewResultsLetterSecondNumber = view.findViewById(R.id.lastStepSecondNumber)
    }

    private fun initDisclaimer(view: View) {
        disclaimerText?.text = view.getString(R.string.results_disclaimer)
    }

    private fun initMoreInfo(view: View, context: Activity) {
        infoCardTitle?.text = view.getString(R.string.results_info_card_title)
        infoCardBody?.text = view.getString(R.string.results_info_card_text)

        // Without the link button, neither its text nor its click handler is set.
        infoCardLink?.let { btn ->
            infoCardLinkText?.text = btn.getString(R.string.results_info_card_button)

            btn.setOnClickListener { openNKFWebsite(context) }
        }
    }

    /**
     * The analytics event is logged before the URL is resolved, so it is recorded even when the
     * page is opened with the fallback address.
     */
    private fun openNKFWebsite(context: Activity) {
        analytics.logEvent(AnalyticsEvent.RESULTS_PORTAL_LEARN_MORE_CLICK)
        val url = model.state.resultsState.resultPortalMoreInfoUrl
            ?: "https://www.nhs.uk/conditions/acr-test/"
        // The intent starts from the activity passed to createView, not from the factory's
        // context.
        WebActivity.createIntent(context, url, "").let {
            context.startActivity(it)
        }
    }

    /**
     * Flips the details text between shown and hidden and sets the button label to the action the
     * next press will take. If the text view is missing, nothing changes, including the arrow.
     */
    private fun toggleResultsInfo() {
        resultsInfoText?.also {
            if (it.isVisible) {
                learnMoreButtonText?.text = it.getString(R.string.results_details_button)
                it.isVisible = false
            } else {
                learnMoreButtonText?.text = it.getString(R.string.results_details_button_collapse)
                it.isVisible = true
            }

            // Each toggle adds 180 to rotationX, so two toggles give 360, which looks the same as
            // the start.
            learnMoreArrowIcon?.let { iconView ->
                iconView.rotationX += 180
            }
        }
    }

    private fun initResultsInfo(view: View) {
        // Any state not listed below keeps the layout's own initial visibility.
        val pcpState: PcpState = getPcpConfirmationStatus()

        // toggle the results info for these confirmation states
        when (pcpState) {
            // These states start with the info text toggled. Each hit toggles once from the
            // layout's initial visibility.
            PcpState.UNKNOWN, PcpState.CONFIRMED, PcpState.UNCONFIRMED, PcpState.NOPCP -> toggleResultsInfo()
            else -> {}
        }
    }

    private fun getPcpConfirmationStatus(): PcpState {
        // The stored value must be the exact name of a PcpState constant.
        val rawPcpState = preferences.getString(
            "pcpConfirmationStatus",
            PcpState.UNKNOWN.name
        )

        // valueOf throws IllegalArgumentException for any stored string that names no constant;
        // only a null result falls back to UNKNOWN.
        return PcpState.valueOf(rawPcpState ?: PcpState.UNKNOWN.name)
    }

    /**
     * A placeholder list leaves the footer unchanged. Otherwise the timestamp is formatted with
     * the same string used for the results date, stored on the adapter, and notifyDataSetChanged
     * redraws every row to show it.
     */
    override fun UrineResultsAdapter.initFooter(isUsingPlaceholder: Boolean, testResultTimestamp: Long) {
        if (!isUsingPlaceholder) {
            val ts = Date(testResultTimestamp)
            val tsFormatted = ts.formatLocalized(context)
            val createdAtText = context.getString(R.string.results_portal_test_result_date, tsFormatted)
            footerDate = testResultTimestamp
            footerText = createdAtText
            notifyDataSetChanged()
        }
    }

    companion object {
        /** The "learn more" button: shows or hides the results' details. */
        @JvmStatic
        fun handleLearnMoreClick(factory: ResultsHistoryViewFactoryMinuteful, view: View) = factory.toggleResultsInfo()
    }
}
