/*
 * No-argument Kotlin lambda that launches a SessionTask for the held view model through
 * TaskRunner, using the view model's task scope and context and a SessionTaskCallback bound to the
 * same view model. It returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ResumeSessionAction extends Lambda implements Function0 {
    public final PcpViewModelImpl viewModel;

    public ResumeSessionAction(PcpViewModelImpl viewModel) {
        super(0);
        this.viewModel = viewModel;
    }

    @Override
    public Object invoke() {
        PcpViewModelImpl viewModel = this.viewModel;
        TaskRunner.launch(viewModel.taskScope, viewModel.taskContext, new SessionTask(viewModel, null), new SessionTaskCallback(viewModel));
        return Unit.INSTANCE;
    }
}
