package unnamed;

public final class AuthLaunchAction extends LambdaBase implements Function0 {
    public final PincodeViewModel viewModel;

    public AuthLaunchAction(PincodeViewModel pincodeViewModel) {
        super(0);
        viewModel = pincodeViewModel;
    }

    /**
     * Passes the view model's scope and dispatcher, the auth block and its result callback to
     * processIoTask, then returns Unit.
     */
    @Override
    public final Object invoke() {
        PincodeViewModel pincodeViewModel = this.viewModel;
        CoroutinesExtensionsKt.processIoTask(pincodeViewModel.scope, pincodeViewModel.dispatcher,
                new AuthLaunchBlock(pincodeViewModel, null), new AuthLaunchCallback(pincodeViewModel));
        return UnitValue.INSTANCE;
    }
}
