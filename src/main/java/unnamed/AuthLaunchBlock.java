package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/** The suspend block AuthLaunchAction runs on IO: the view model's sign-in. */
public final class AuthLaunchBlock implements Function1<Continuation<? super Object>, Object> {
    private final PincodeViewModel viewModel;

    public AuthLaunchBlock(PincodeViewModel viewModel, Continuation<?> completion) {
        this.viewModel = viewModel;
    }

    @Override
    public Object invoke(Continuation<? super Object> continuation) {
        return viewModel.authenticate(continuation);
    }
}
