/*
 * Drives the pre-scan initialization as a state machine kept in the model: each pass of
 * initializeFlow reads the saved initialization state, runs the one step it names, and that step
 * saves the next state through model.dispatchAndSave. The steps run in this order: init, flow
 * configuration, an optional PCP questionnaire fetch, next flow, then questionnaire fetching for
 * eligibility exams, ending in DONE. Each step does its network or repository work on
 * dispatchers.io through a helper that returns a Result, and maps that Result to a Boolean telling
 * the loop whether to go on. Order data lives in flowStorage, which init reconciles with the
 * server's order id before later steps read it.
 */
package unnamed

import io.healthy.urine.core.FlowConfigurationResponse
import io.healthy.urine.core.InitResponse
import io.healthy.urine.core.NetworkService
import io.healthy.urine.model.Model
import io.healthy.urine.model.processNextFlowResult
import io.healthy.urine.model.PreScanFlowState
import io.healthy.urine.model.reducers.Actions
import io.healthy.dip.questionnaire.QuestionnaireRepository
import kotlinx.coroutines.withContext
import unnamed.FlowInitializationManager.Result

/**
 * Holds no progress of its own: where the flow stands is read from model.state on every loop pass,
 * so calling initializeFlow again picks up from the saved initialization state rather than
 * starting over.
 */
class FlowInitializationManagerImpl(
    private val model: Model,
    private val apiClient: ApiClient,
    private val dispatchers: DispatcherProvider,
    private val flowStorage: OrderManager,
    private val sessionStore: SessionStore,
    private val questionnaireRepository: QuestionnaireRepository,
    private val appConfigHolder: AppUtils,
    analyticsLogger: Analytics
) : FlowInitializationManager {

    // Runs initialization steps until a step reports that the flow should stop.
    override suspend fun initializeFlow() {
        // Each step returns true to run another pass and false to stop; a retryable failure
        // returns true without changing the state, so the same step runs again on the next pass.
        var isLoading = true
        while (isLoading) {
            isLoading = when (model.state.preScanFlowState.initializationFlowState) {
                // FAILED is reached only when a step saw a non-retryable failure; it is logged and
                // the loop ends without changing the state.
                PreScanFlowState.InitializationFlowState.FAILED -> {
                    logFailure()
                    false
                }

                PreScanFlowState.InitializationFlowState.INITIAL -> performInit()
                PreScanFlowState.InitializationFlowState.CAN_START_PERFORMED -> performFlowConfiguration()
                PreScanFlowState.InitializationFlowState.NEXT_FLOW_PERFORMED -> {
                    // Only eligibility exams fetch questionnaires; a null type or any other kind
                    // goes straight to DONE.
                    if (flowStorage.examInfo?.type == ExamInfo.Type.ELIGIBILITY) {
                        performQuestionnairesFetching()
                    } else {
                        model.dispatchAndSave(
                            Actions.UpdateInitializationFlowState(
                                PreScanFlowState.InitializationFlowState.DONE
                            )
                        )
                        false
                    }
                }
                PreScanFlowState.InitializationFlowState.FLOW_CONFIGURATION_PERFORMED -> {
                    // Without the PCP flow, the next flow comes right after flow configuration.
                    if (model.state.scanFlowState.withPcpFlow) {
                        performPcpQuestionnaireFetching()
                    } else {
                        performNextFlow()
                    }
                }
                PreScanFlowState.InitializationFlowState.PCP_FETCHING_PERFORMED -> performNextFlow()
                else -> {
                    model.dispatchAndSave(
                        Actions.UpdateInitializationFlowState(
                            PreScanFlowState.InitializationFlowState.DONE
                        )
                    )
                    false
                }
            }
        }
    }

    /**
     * Success carriers returned by the helpers below; InitSuccess and FlowConfigurationSuccess
     * hold the server payload the perform steps save, while the two objects only mark that the
     * fetch went through.
     */
    data class InitSuccess(val initResponse: InitResponse) : Result.Success()

    data class FlowConfigurationSuccess(
        val response: FlowConfigurationResponse
    ) : Result.Success()

    object PcpFetchingSuccess : Result.Success()

    object QuestionnairesFetchingSuccess : Result.Success()

    private fun logFailure() {
        Logger.logError(FlowStateError())
    }

    private suspend fun performFlowConfiguration(): Boolean {
        // The request runs on the IO dispatcher; the result is handled back on the caller's
        // context, where the model is updated.
        val response = withContext(dispatchers.io) {
            getFlowConfiguration()
        }
        return when (response) {
            is FlowConfigurationSuccess -> {
                // The configuration and FLOW_CONFIGURATION_PERFORMED are dispatched in one call,
                // so the next pass moves on to the PCP or next-flow step with the configuration
                // already in the model.
                model.dispatchAndSave(
                    Actions.UpdateFlowConfiguration(response.response),
                    Actions.UpdateInitializationFlowState(
                        PreScanFlowState.InitializationFlowState.FLOW_CONFIGURATION_PERFORMED
                    )
                )
                true
            }
            is Result.Failure -> {
                // A retryable failure leaves the state at CAN_START_PERFORMED, so initializeFlow
                // calls this step again; any other failure saves FAILED.
                if (response.retryable) {
                    true
                } else {
                    model.dispatchAndSave(
                        Actions.UpdateInitializationFlowState(
                            PreScanFlowState.InitializationFlowState.FAILED
                        )
                    )
                    false
                }
            }
            else -> false
        }
    }

    /**
     * Runs only for eligibility exams after next flow; success saves
     * QUESTIONNAIRES_FETCHING_PERFORMED, which the loop's fallback branch then turns into DONE.
     */
    private suspend fun performQuestionnairesFetching(): Boolean {
        val response = withContext(dispatchers.io) {
            fetchQuestionnaires()
        }
        return when (response) {
            is QuestionnairesFetchingSuccess -> {
                model.dispatchAndSave(
                    Actions.UpdateInitializationFlowState(
                        PreScanFlowState.InitializationFlowState.QUESTIONNAIRES_FETCHING_PERFORMED
                    )
                )
                true
            }
            is Result.Failure -> {
                if (response.retryable) {
                    true
                } else {
                    model.dispatchAndSave(
                        Actions.UpdateInitializationFlowState(
                            PreScanFlowState.InitializationFlowState.FAILED
                        )
                    )
                    false
                }
            }
            else -> false
        }
    }

    /**
     * Sends the init request, reconciles the stored order with the order id the server returns,
     * saves the init configuration, and decides whether the flow can go on.
     */
    private suspend fun performInit(): Boolean {
        val response = withContext(dispatchers.io) {
            init()
        }
        return when (response) {
            is InitSuccess -> {
                flowStorage.apply {
                    val orderId = response.initResponse.orderId
                    // An empty or missing server order id clears the stored order, which then
                    // makes the check below save DONE.
                    if (orderId.isNullOrEmpty()) {
                        status = OrderStatus.NONE
                        examInfo = null
                    } else {
                        // With an order already stored: adopt the server id if none was kept, log
                        // it again if it matches, and replace the order with a fresh one if the
                        // ids differ.
                        examInfo?.let {
                            if (it.orderId == null) {
                                it.orderId = orderId
                                storage.logOrder(it.orderId, it.partnerOrderId, it.timestamp)
                            } else if (it.orderId == orderId) {
                                storage.logOrder(it.orderId, it.partnerOrderId, it.timestamp)
                            } else {
                                status = OrderStatus.NONE
                                val newExamInfo = ExamInfo(orderId, null, 0L)
                                storage.logOrder(newExamInfo.orderId, newExamInfo.partnerOrderId, newExamInfo.timestamp)
                                storage.logEvent(AnalyticsEvent.NEW_ORDER)
                                examInfo = newExamInfo
                            }
                        } ?: run {
                            if (orderId.isNullOrEmpty()) {
                                throw IllegalStateException("Both orderId and partnerOrderId null")
                            }
                            // No order stored yet: a new one is created from the server id, the
                            // same way as for a changed order.
                            status = OrderStatus.NONE
                            val newExamInfo = ExamInfo(orderId, null, 0L)
                            storage.logOrder(newExamInfo.orderId, newExamInfo.partnerOrderId, newExamInfo.timestamp)
                            storage.logEvent(AnalyticsEvent.NEW_ORDER)
                            examInfo = newExamInfo
                        }
                    }
                    // The server names the order's kind, which decides whether its questionnaires are fetched.
                    response.initResponse.type?.let { code -> examInfo?.type = ExamInfo.Type.values().find { it.code() == code } }
                    refresh()
                }
                model.dispatchAndSave(Actions.UpdateInitConfiguration(response.initResponse))

                // Both conditions are needed to start: an order id after reconciliation and no
                // non-empty blockFlow; otherwise DONE is saved and the loop stops without fetching
                // configuration.
                if (flowStorage.examInfo?.orderId != null && model.state.preScanFlowState.blockFlow.isNullOrEmpty()) {
                    model.dispatchAndSave(
                        Actions.UpdateInitializationFlowState(
                            PreScanFlowState.InitializationFlowState.CAN_START_PERFORMED
                        )
                    )

                    true
                } else {
                    model.dispatchAndSave(
                        Actions.UpdateInitializationFlowState(
                            PreScanFlowState.InitializationFlowState.DONE
                        )
                    )
                    false
                }
            }
            is Result.Failure -> {
                if (response.retryable) {
                    true
                } else {
                    model.dispatchAndSave(
                        Actions.UpdateInitializationFlowState(
                            PreScanFlowState.InitializationFlowState.FAILED
                        )
                    )
                    false
                }
            }
            else -> false
        }
    }

    /** The order's chat sections (next-flow) into the order manager; a client error fails the flow, others retry. */
    private suspend fun performNextFlow(): Boolean {
        // Without a stored order id there is nothing to request, so the loop stops without
        // changing the state.
        val orderId = flowStorage.examInfo?.orderId ?: return false
        return when (val response = withContext(dispatchers.io) { apiClient.withRetry { apiClient.getNextFlow(orderId) } }) {
            is NetworkService.ApiResult.Success -> {
                // The response is applied before NEXT_FLOW_PERFORMED is saved, so the state never
                // moves on without the response being processed.
                model.processNextFlowResult(flowStorage, response.value)
                model.dispatchAndSave(
                    Actions.UpdateInitializationFlowState(PreScanFlowState.InitializationFlowState.NEXT_FLOW_PERFORMED)
                )
                true
            }
            else -> {
                // The failure's retryable flag both decides whether FAILED is saved and becomes
                // the return value, so a retryable failure repeats this step.
                val failure = response.toFailure("nextFlow") as Result.Failure
                if (!failure.retryable) {
                    model.dispatchAndSave(
                        Actions.UpdateInitializationFlowState(PreScanFlowState.InitializationFlowState.FAILED)
                    )
                }
                failure.retryable
            }
        }
    }

    /**
     * Runs only when withPcpFlow is set; success saves PCP_FETCHING_PERFORMED, after which the
     * loop runs next flow.
     */
    private suspend fun performPcpQuestionnaireFetching(): Boolean {
        val response = withContext(dispatchers.io) {
            fetchPcpQuestionnaire()
        }
        return when (response) {
            is PcpFetchingSuccess -> {
                model.dispatchAndSave(
                    Actions.UpdateInitializationFlowState(
                        PreScanFlowState.InitializationFlowState.PCP_FETCHING_PERFORMED
                    )
                )
                true
            }
            is Result.Failure -> {
                if (response.retryable) {
                    true
                } else {
                    model.dispatchAndSave(
                        Actions.UpdateInitializationFlowState(
                            PreScanFlowState.InitializationFlowState.FAILED
                        )
                    )
                    false
                }
            }
            else -> false
        }
    }

    /**
     * Wraps the configuration call in apiClient.withRetry and turns a success into
     * FlowConfigurationSuccess; any other ApiResult becomes the Failure from toFailure, labelled
     * flowConfiguration.
     */
    internal suspend fun getFlowConfiguration(): Result {
        return when (val response = apiClient.withRetry {
            apiClient.getFlowConfiguration()
        }) {
            is NetworkService.ApiResult.Success -> {
                response.logResponse("flowConfiguration")
                FlowConfigurationSuccess(response.value)
            }
            else -> {
                response.toFailure("flowConfiguration")
            }
        }
    }

    internal suspend fun init(): Result {
        // Read once, before the request, so every field sent comes from the same stored order;
        // when none is stored, order id, type, partner order id and timestamp are all sent as
        // null.
        val examInfo = flowStorage.examInfo
        return when (
            val response = apiClient.withRetry {
                // The OS version is the only entry in the request's map, sent next to the partner
                // taken from the model's client state.
                val os = appConfigHolder.osVersion
                apiClient.initTransaction(
                    InitRequest(
                        mapOf("osVersion" to os),
                        model.state.clientState.partner,
                        examInfo?.orderId,
                        examInfo?.type?.code(),
                        examInfo?.partnerOrderId,
                        examInfo?.timestamp
                    )
                )
            }
        ) {
            is NetworkService.ApiResult.Success -> {
                response.logResponse("init")
                InitSuccess(response.value)
            }
            else -> {
                response.toFailure("init")
            }
        }
    }

    private suspend fun fetchPcpQuestionnaire(): Result {
        // A missing order id yields a non-retryable failure, which performPcpQuestionnaireFetching
        // turns into FAILED.
        val orderId = flowStorage.examInfo?.orderId
        if (orderId == null) {
            return Result.Failure(false)
        }
        return when (
            val result =
                questionnaireRepository.fetchPcpQuestionnaire(orderId)
        ) {
            is QuestionnaireResult.Success, is QuestionnaireResult.Confirmed -> {
                PcpFetchingSuccess
            }
            is QuestionnaireResult.Error -> {
                Result.Failure(result.exception.isRecoverable())
            }
        }
    }

    /**
     * Same mapping as fetchPcpQuestionnaire, but for the order's general questionnaires.
     */
    private suspend fun fetchQuestionnaires(): Result {
        val orderId = flowStorage.examInfo?.orderId
        if (orderId == null) {
            return Result.Failure(false)
        }
        return when (
            val result =
                questionnaireRepository.fetchQuestionnaires(orderId)
        ) {
            is QuestionnaireResult.Success, is QuestionnaireResult.Confirmed -> {
                QuestionnairesFetchingSuccess
            }
            is QuestionnaireResult.Error -> {
                Result.Failure(result.exception.isRecoverable())
            }
        }
    }
}
