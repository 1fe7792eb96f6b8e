package unnamed;

public final class ResumeSessionAction extends Lambda implements Function0 {
    public final PcpViewModel viewModel;

    public ResumeSessionAction(PcpViewModel viewModel) {
        super(0);
        this.viewModel = viewModel;
    }

    @Override
    public Object invoke() {
        PcpViewModel viewModel = this.viewModel;
        // Starts a SessionTask in the view model's task scope and context, with a callback bound
        // to the same view model.
        TaskRunner.launch(viewModel.taskScope, viewModel.taskContext, new SessionTask(viewModel, null), new SessionTaskCallback(viewModel));
        return Unit.a;
    }
}
