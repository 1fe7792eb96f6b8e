package unnamed

/**
 * Prepares the user's order before a test: init, flow configuration, then the PCP or eligibility questionnaires.
 */
interface FlowInitializationManager {
    suspend fun initializeFlow()

    /** What one step ended with; a failure's [Failure.retryable] tells whether the step is worth another try. */
    sealed class Result {
        open class Success : Result()

        class Failure(val retryable: Boolean) : Result()
    }
}

/** Reported when the flow initialisation ends FAILED. */
class FlowStateError : ErrorReport {
    override val errorMessage = "Flow initialization failed"
    override val contextMessage = "FlowInitializationManager"
    override val metadata: Map<String, Any?> = emptyMap()
}

/** Any result but a success, as a step failure: network and server errors are worth another try, others are not. */
fun io.healthy.urine.core.NetworkService.ApiResult<*>.toFailure(tag: String): FlowInitializationManager.Result {
    logResponse(tag)
    return FlowInitializationManager.Result.Failure(
        this is io.healthy.urine.core.NetworkService.ApiResult.NetworkError ||
            this is io.healthy.urine.core.NetworkService.ApiResult.UnexpectedStatus ||
            this is io.healthy.urine.core.NetworkService.ApiResult.ParseError
    )
}
