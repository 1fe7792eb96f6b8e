/*
 * No-argument Kotlin lambda that runs the consent-form link action. It logs an analytics event
 * carrying the client state's consent URL, then asks the view model's listener to open that same
 * URL under the localized consent-form title, and returns Unit.
 */
package unnamed;

import io.healthy.shared.views.StyledTextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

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
        ConsentState viewModel = this.presenter.getViewModel();
        // R.string.screen_title_consent_form
        String title = this.consentView.getResources().getString(2131886918);
        Intrinsics.checkNotNullExpressionValue(title, "resources.getString(R.string.screen_title_consent_form)");
        Intrinsics.checkNotNullParameter(title, "title");
        // The URL is read from the store twice, once for the event and once for the listener, so
        // both see whatever the store holds at each call.
        viewModel.analytics.logEvent(AnalyticsEvent.PHONE_VERIFICATION_LINK_CLICK,
                new Object[]{viewModel.store.getState().getClientState().getConsentUrl()}, false, null);
        // The listener may be null; the event is still logged, but nothing is opened.
        ConsentListener listener = viewModel.listener;
        if (listener != null) {
            listener.openLink(viewModel.store.getState().getClientState().getConsentUrl(), title);
        }
        return Unit.INSTANCE;
    }
}
