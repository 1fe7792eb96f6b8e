package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AuthLaunchAction extends Lambda implements Function0 {
    public final PincodeViewModel viewModel;

    public AuthLaunchAction(PincodeViewModel pincodeViewModel) {
        super(0);
        viewModel = pincodeViewModel;
    }

    /**
     * Passes the view model's dispatcher and job, the auth block and its result callback to
     * processIoTask, then returns Unit.
     */
    @Override
    public final Object invoke() {
        PincodeViewModel pincodeViewModel = this.viewModel;
        CoroutinesExtensionsKt.processIoTask(pincodeViewModel.dispatcher, pincodeViewModel.job,
                new AuthLaunchBlock(pincodeViewModel, null), new AuthLaunchCallback(pincodeViewModel));
        return Unit.INSTANCE;
    }
}
