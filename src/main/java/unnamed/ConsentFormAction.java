package unnamed;

import io.healthy.shared.views.StyledTextView;

import java.util.List;

public final class ConsentFormAction extends Lambda implements Function0 {
    public final ConsentPresenter presenter;
    public final StyledTextView consentView;

    public ConsentFormAction(ConsentPresenter presenter, StyledTextView consentView) {
        super(0);
        this.presenter = presenter;
        this.consentView = consentView;
    }

    @Override
    public Object invoke() {
        // The consent URL is read from the store twice, once for tracking and once for opening.
        ConsentViewModel viewModel = this.presenter.getViewModel();
        // R.string.screen_title_consent_form
        String s = this.consentView.getResources().getString(2131886918);
        Intrinsics.l(s, "resources.getString(R.string.screen_title_consent_form)");
        Intrinsics.m(s, "title");
        List<TextLinks.Link> links = TextLinks.LINKS;
        // The event is tracked even when no listener is set; only opening the link needs the
        // listener.
        EventTracking.trackEvent(viewModel.analytics, AnalyticsEvent.PHONE_VERIFICATION_LINK_CLICK,
                new Object[]{viewModel.store.getState().getClientState().getConsentUrl()}, false, null, 12);
        ConsentLinkListener listener = viewModel.listener;
        if (listener != null) {
            // The localized consent form title is passed along with the URL.
            listener.openLink(viewModel.store.getState().getClientState().getConsentUrl(), s);
        }
        return Unit.a;
    }
}
