/*
 * Handles the outcome of a pincode repository call for a ConsentState presenter. On success it
 * saves the phone number through the store and marks the presenter successful. On failure it
 * translates the repository error into an AuthError. Both paths clear the submitting flag and then
 * call render, so the view redraws after every recognised result.
 */
package unnamed;

import io.healthy.dip.authentication.AuthError;
import io.healthy.dip.authentication.PincodeRepository;
import io.healthy.urine.model.reducers.Actions;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AuthResultHandler extends Lambda implements Function1 {
    public final ConsentState presenter;
    public final String phoneNumber;

    public AuthResultHandler(ConsentState presenter, String phone) {
        super(1);
        this.presenter = presenter;
        this.phoneNumber = phone;
    }

    @Override
    public Object invoke(Object o) {
        PincodeRepository.Result result = (PincodeRepository.Result) o;
        Intrinsics.checkNotNullParameter(result, "result");
        // A result that is neither Success nor Failure changes nothing and triggers no render.
        if (result instanceof PincodeRepository.Result.Success) {
            // The number captured at construction is saved through dispatchAndSave before the
            // flags change and render runs.
            presenter.store.dispatchAndSave(new Actions.UpdatePhoneNumber(this.phoneNumber));
            presenter.success = true;
            presenter.submitting = false;
            presenter.error = null;
            presenter.render();
        } else if (result instanceof PincodeRepository.Result.Failure) {
            PincodeRepository.ErrorType errorType = ((PincodeRepository.Result.Failure) result).error;
            presenter.submitting = false;
            AuthError error;
            // Each repository error maps to the AuthError constant of the same name. A constant
            // outside these four reaches default and throws.
            switch (errorType) {
                case NO_NETWORK_CONNECTION:
                    error = AuthError.NO_NETWORK_CONNECTION;
                    break;
                case UNKNOWN_NETWORK_ERROR:
                    error = AuthError.UNKNOWN_NETWORK_ERROR;
                    break;
                case SERVER_ERROR:
                    error = AuthError.SERVER_ERROR;
                    break;
                case FATAL_SERVER_ERROR:
                    error = AuthError.FATAL_SERVER_ERROR;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            presenter.error = error;
            (presenter).render();
        }
        return Unit.INSTANCE;
    }
}
