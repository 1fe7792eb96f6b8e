package unnamed;

import io.healthy.shared.views.StyledTextView;

import java.util.List;

public final class TermsLinkAction extends LambdaBase implements Function0 {
    public final ConsentPresenter presenter;
    public final StyledTextView textView;

    public TermsLinkAction(ConsentPresenter consentPresenter, StyledTextView styledTextView) {
        super(0);
        presenter = consentPresenter;
        textView = styledTextView;
    }

    @Override
    public final Object invoke() {
        ConsentState state = this.presenter.getConsentState();
        // Used as the title of the page opened for the terms link.
        String string = this.textView.getResources().getString(R.string.screen_title_terms);
        KotlinChecks.checkNotNullExpression(string, "resources.getString(R.string.screen_title_terms)");
        KotlinChecks.checkNotNullParameter(string, "title");
        // loads the logger's tree list; the value is not used
        List<Logger.Tree> trees = Logger.trees;
        // The click is recorded with the terms URL as its argument before any link is opened.
        Analytics.track(state.analytics, AnalyticsEvent.PHONE_VERIFICATION_LINK_CLICK,
                new Object[]{state.store.getState().getClientState().getTermsUrl()}, false, null, 12);
        ConsentListener listener = state.listener;
        // With no listener, only the analytics event is recorded and nothing opens.
        if (listener != null) {
            listener.openLink(state.store.getState().getClientState().getTermsUrl(), string);
        }
        return UnitValue.INSTANCE;
    }
}
