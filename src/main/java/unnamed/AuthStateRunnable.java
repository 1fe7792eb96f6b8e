/*
 * Runs one of two UI jobs on a PIN validation fragment, chosen by the variant passed at
 * construction. Variant 0 renders the view model's current AuthState: it toggles the loader,
 * passes the result on to the parent's loading flag, and maps the event to inline error styling or
 * a dialog, whose reference it stores back on the fragment. Any other variant clears the entered
 * code, logs a support click, resets the view model's input and opens the support chat. Both paths
 * read lateinit views from the fragment and throw if they are unset, so this must run after the
 * views exist.
 */
package unnamed;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;

import io.healthy.dip.R;
import io.healthy.dip.authentication.AuthEvent;
import io.healthy.dip.authentication.AuthResultType;
import io.healthy.dip.view.CodeInputView;
import io.healthy.dip.widgets.PinCodeEditText;
import io.healthy.shared.views.StyledTextView;

import kotlin.jvm.internal.Intrinsics;

public final class AuthStateRunnable implements Runnable {
	public final int variant;
	public final PincodeValidationFragment fragment;

	public AuthStateRunnable(PincodeValidationFragment fragment, int variant) {
		this.variant = variant;
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		PincodeDialog pincodeDialog = null;
		// Only 0 selects state rendering; every other value takes the support path.
		switch (this.variant) {
			case 0: {
				PincodeValidationFragment fragment = this.fragment;
				AuthState authState = fragment.pincodeVM.state;
				// The loader follows the loading flag on every render, so a state with loading
				// false always hides it.
				if (authState.loading) {
					LottieAnimationView loaderLottie = fragment.loaderLottie;
					if (loaderLottie == null) {
						Intrinsics.throwUninitializedPropertyAccessException("loaderLottie");
						throw null;
					}
					FrameLayout animationLayout = fragment.animationLayout;
					if (animationLayout == null) {
						Intrinsics.throwUninitializedPropertyAccessException("animationLayout");
						throw null;
					}
					ViewUtils.showLoader(loaderLottie, animationLayout);
				} else {
					LottieAnimationView loaderLottie = fragment.loaderLottie;
					if (loaderLottie == null) {
						Intrinsics.throwUninitializedPropertyAccessException("loaderLottie");
						throw null;
					}
					FrameLayout animationLayout = fragment.animationLayout;
					if (animationLayout == null) {
						Intrinsics.throwUninitializedPropertyAccessException("animationLayout");
						throw null;
					}
					ViewUtils.hideLoader(loaderLottie, animationLayout);
				}
				// The parent is looked up only when a result exists, and it must implement
				// ViewCallbacks or an IllegalStateException is thrown. Ordinal 1 clears the
				// parent's loading flag, ordinal 2 sets it, and other ordinals leave it alone.
				AuthResultType authResultType = (AuthResultType) authState.result;
				if (authResultType != null) {
					Fragment parentFragment = fragment.getParentFragment();
					ViewCallbacks viewCallbacks;
					if (parentFragment instanceof ViewCallbacks) {
						viewCallbacks = (ViewCallbacks) parentFragment;
					} else {
						viewCallbacks = null;
					}
					if (viewCallbacks == null) {
						throw new IllegalStateException("parentFragment should implement Coordinator".toString());
					}
					int ordinal = authResultType.ordinal();
					if (ordinal != 1) {
						if (ordinal == 2) {
							viewCallbacks.setLoading(true);
						}
					} else {
						viewCallbacks.setLoading(false);
					}
				}
				AuthEvent authEvent = (AuthEvent) authState.event;
				// Adding one keeps null apart from the first constant: a null event gives -1 and
				// reaches default, while ordinal 0 maps to case 1.
				switch (authEvent == null ? -1
						: authEvent.ordinal() + 1) {
					// pincodeDialog stays null here, so after any open dialog is dismissed the
					// fragment's reference is cleared too.
					case 1: {
						LinearLayout linearLayout = fragment.codeInputView;
						if (linearLayout == null) {
							Intrinsics.throwUninitializedPropertyAccessException("codeInputView");
							throw null;
						}
						ViewUtils.prepare(linearLayout);
						((StyledTextView) linearLayout.findViewById(R.id.tv_error)).setVisibility(0);
						PinCodeEditText pinCodeEditText = (PinCodeEditText) linearLayout.findViewById(R.id.et_code_input);
						Intrinsics.checkNotNullExpressionValue(pinCodeEditText, "et_code_input");
						TextViewStylesKt.setStyle(pinCodeEditText, 2131951861);
						ViewUtils.highlight(linearLayout);
						fragment.pincodeVM.resetInput();
						PincodeDialog loaderDialog = fragment.dialog;
						if (loaderDialog == null) {
							break;
						}
						loaderDialog.dismiss();
						break;
					}
					case 2:
						pincodeDialog = fragment.showDialog(
								new DialogParams.LockedOut(),
								new LockedOutAction(fragment));
						break;
					case 3:
						// errorShown is shared with cases 4 and 5 and is not reset here, so the
						// first connection or unknown error shows the plain dialog and every later
						// one the retry variant; e.g. an unknown error followed by a lost
						// connection yields the connection retry dialog.
						if (fragment.errorShown) {
							pincodeDialog = fragment.showDialog(
									new DialogParams.NoConnectionRetry(),
									new NoConnectionRetryAction(fragment));
							break;
						}
						fragment.errorShown = true;
						pincodeDialog = fragment.showDialog(
								new DialogParams.NoConnection(),
								new NoConnectionAction(fragment));
						break;
					case 4:
					case 5:
						if (fragment.errorShown) {
							pincodeDialog = fragment.showDialog(
									new DialogParams.UnknownErrorRetry(),
									new UnknownErrorRetryAction(fragment));
							break;
						}
						fragment.errorShown = true;
						pincodeDialog = fragment.showDialog(
								new DialogParams.UnknownError(),
								new UnknownErrorAction(fragment));
						break;
					case 6:
						pincodeDialog = fragment.showDialog(
								new DialogParams.Unauthorized(),
								new UnauthorizedAction(fragment));
						break;
					case 7: {
						Analytics analytics = fragment.analytics;
						if (analytics == null) {
							Intrinsics.throwUninitializedPropertyAccessException("analytics");
							throw null;
						}
						analytics.logEvent(AnalyticsEvent.ERROR, new Object[]{"Auth Nonce Timeout"}, false, null);
						pincodeDialog = fragment.showDialog(
								new DialogParams.NonceTimeout(),
								new NonceTimeoutAction(fragment));
						break;
					}
					case 8:
						pincodeDialog = fragment.showDialog(
								new DialogParams.ServerDown(),
								new ServerDownAction(fragment));
						break;
					default: {
						// Reached for a null event or an ordinal of 8 or more; it dismisses any
						// open dialog and leaves pincodeDialog null.
						PincodeDialog dialog = fragment.dialog;
						if (dialog == null) {
							break;
						}
						dialog.dismiss();
						break;
					}
				}
				// Every branch ends here, so the field holds the dialog shown by this render, or
				// null when none was shown.
				fragment.dialog = pincodeDialog;
				return;
			}
			default: {
				PincodeValidationFragment fragment = this.fragment;
				CodeInputView codeInputView = fragment.codeInputView;
				if (codeInputView == null) {
					Intrinsics.throwUninitializedPropertyAccessException("codeInputView");
					throw null;
				}
				codeInputView.clearCode();
				PincodeViewModel pincodeViewModel = fragment.pincodeVM;
				pincodeViewModel.analytics.logEvent(AnalyticsEvent.SUPPORT_CLICKED,
						new Object[]{"From PinCode Validation Page"}, false, null);
				pincodeViewModel.resetInput();
				// Clearing, logging and resetting happen even when the fragment is detached and
				// getActivity returns null; only opening the chat is skipped.
				FragmentActivity activity = fragment.getActivity();
				if (activity != null) {
					ChatLayoutUtils.openSupport(activity, false);
				}
				return;
			}
		}
	}
}
