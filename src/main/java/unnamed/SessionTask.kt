package unnamed

import kotlin.coroutines.Continuation

/** Runs a view model's background task in its job and contexts, and hands the result to the callback on main. */
object TaskRunner {
    @JvmStatic
    fun launch(scope: kotlinx.coroutines.Job, context: DispatcherProvider, task: suspend () -> Any?, callback: (Any?) -> Unit) =
        context.processIoTask(scope, task, callback)
}

/** The PCP screen's load: fetches the order's PCP questionnaire. */
class SessionTask(private val viewModel: PcpViewModelImpl, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) :
    suspend () -> Any? {
    override suspend fun invoke(): Any? = viewModel.fetchQuestionnaire()
}

/** Hands the fetch's result to the PCP view model. */
class SessionTaskCallback(private val viewModel: PcpViewModelImpl) : (Any?) -> Unit {
    override fun invoke(result: Any?) = viewModel.onQuestionnaireFetched(result)
}
