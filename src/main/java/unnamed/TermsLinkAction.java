/*
 * Opens the terms link from one of two places, chosen by which constructor built the action. With
 * an analysis screen it starts a web screen on that screen's terms URL; otherwise it logs the
 * click with the client's terms URL and passes that URL and the localized title to the consent
 * listener.
 */
package unnamed;

import io.healthy.dip.R;
import io.healthy.dip.analysis.AnalysisActivity;
import io.healthy.dip.web.WebActivity;
import io.healthy.shared.views.StyledTextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TermsLinkAction extends Lambda implements Function0 {
    public final ConsentPresenter presenter;
    public final StyledTextView textView;

    public TermsLinkAction(ConsentPresenter consentPresenter, StyledTextView styledTextView) {
        super(0);
        presenter = consentPresenter;
        textView = styledTextView;
        analysis = null;
    }

    /** The analysis screen whose consent dialog holds the link, or null for the sign-in consent. */
    public final AnalysisActivity analysis;

    public TermsLinkAction(AnalysisActivity activity, PincodeDialog dialog) {
        super(0);
        presenter = null;
        textView = null;
        analysis = activity;
    }

    @Override
    public final Object invoke() {
        // Only the second constructor sets analysis, so a non-null value selects this path, where
        // the presenter and text view are null.
        if (analysis != null) {
            String url = analysis.viewModel.getState().getTermsUrl();
            // A missing URL is passed on as an empty string.
            WebActivity.Companion.start(analysis, url == null ? "" : url, analysis.getString(R.string.screen_title_terms));
            return Unit.INSTANCE;
        }
        ConsentState state = this.presenter.getViewModel();
        // The title comes from the text view's resources, so the first constructor needs a
        // non-null text view.
        String title = this.textView.getResources().getString(R.string.screen_title_terms);
        Intrinsics.checkNotNullExpressionValue(title, "resources.getString(R.string.screen_title_terms)");
        Intrinsics.checkNotNullParameter(title, "title");
        state.analytics.logEvent(AnalyticsEvent.PHONE_VERIFICATION_LINK_CLICK,
                new Object[]{state.store.getState().getClientState().getTermsUrl()}, false, null);
        ConsentListener listener = state.listener;
        // Without a listener only the analytics event is recorded.
        if (listener != null) {
            listener.openLink(state.store.getState().getClientState().getTermsUrl(), title);
        }
        return Unit.INSTANCE;
    }
}
