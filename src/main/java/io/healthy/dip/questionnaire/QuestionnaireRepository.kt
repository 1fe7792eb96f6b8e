/*
 * Keeps three answer stores (eligibility, symptoms, PCP) and moves questionnaire data between the
 * server, those stores and disk. Fetch calls run the request through withRetry, clear stored
 * answers, then hand each returned questionnaire to saveToDisk, which sets the store's template
 * and, when the server sent answers, its answers as well, before writing. After that, initialize
 * builds empty answers from a template, and updateAnswers or setAnswerIds change them, each
 * followed by notifyChanged. Submit calls read the current answers and throw IllegalStateException
 * when a needed store is empty. Each server call maps a network error through toError, an
 * unexpected status to SERVER_ERROR and any other non-success result to FATAL_SERVER_ERROR.
 */
package io.healthy.dip.questionnaire

import io.healthy.urine.core.GetPcpConfirmationStatusResponse
import io.healthy.urine.core.GetPcpQuestionnaireResponse
import io.healthy.urine.core.GetQuestionnairesResponse
import io.healthy.urine.core.NetworkService
import io.healthy.urine.core.NetworkService.ApiResult.NetworkError as Error
import io.healthy.urine.core.NetworkService.ApiResult.UnexpectedStatus as Fatal
import io.healthy.urine.core.NetworkService.ApiResult.Success
import io.healthy.urine.core.QuestionnaireResponse
import io.healthy.dip.analysis.PcpState
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import kotlin.NoWhenBranchMatchedException
import unnamed.AnswerStore
import unnamed.AnswersData
import unnamed.DispatcherProvider
import unnamed.ExamFolderStore
import unnamed.QuestionnaireResult
import unnamed.QuestionnaireTemplate
import unnamed.GetPcpQuestionnaireRequest
import unnamed.GetQuestionnairesRequest
import unnamed.ApiClient
import unnamed.SetPcpAnswersRequest
import unnamed.SetPcpSkippedRequest
import unnamed.SetQuestionnaireAnswersRequest
import unnamed.errorType
import unnamed.logResponse

/**
 * The serializer is not kept as a property; it is only handed to the three AnswerStore instances,
 * so all of them persist through the same ExamFolderStore.
 */
class QuestionnaireRepository(
    private val server: ApiClient,
    private val dispatchersProvider: DispatcherProvider,
    serializer: ExamFolderStore
) {

    /**
     * Each section maps to exactly one store through getState, which is how callers reach a store
     * without naming the property.
     */
    enum class QuestionnaireSection {
        ELIGIBILITY, SYMPTOMS, PCP
    }

    /**
     * The three stores differ only by the label passed in; the label is what the initialize error
     * message reports via state.name.
     */
    val eligibilityState = AnswerStore("ELIGIBILITY", serializer)
    val symptomsState = AnswerStore("SYMPTOMS", serializer)
    val pcpState = AnswerStore("PCP", serializer)

    /**
     * Only answers are cleared; templates stay, so initialize still works afterwards. No
     * notifyChanged is called here, unlike the other mutators.
     */
    fun resetAnswers() {
        eligibilityState.answers = null
        symptomsState.answers = null
        pcpState.answers = null
    }

    fun getEligibilityAnswers(): AnswersData? {
        return eligibilityState.answers
    }

    fun getPcpAnswers(): AnswersData? {
        return pcpState.answers
    }

    fun getSymptomsAnswers(): AnswersData? {
        return symptomsState.answers
    }

    /**
     * The when is exhaustive over the enum with no else, so adding a section fails to compile
     * until it gets a branch here.
     */
    fun getState(section: QuestionnaireSection): AnswerStore {
        return when (section) {
            QuestionnaireSection.ELIGIBILITY -> eligibilityState
            QuestionnaireSection.SYMPTOMS -> symptomsState
            QuestionnaireSection.PCP -> pcpState
        }
    }

    /**
     * Requires a template from an earlier fetch, otherwise it throws. Any existing answers are
     * replaced by a fresh AnswersData carrying only questions, id and version, so earlier answers
     * are lost.
     */
    fun initialize(section: QuestionnaireSection) {
        val state = getState(section)
        val template = state.template ?: throw IllegalStateException("No template to initialize from for '${state.name}'")
        state.answers = AnswersData(
            questions = template.questions,
            questionnaireId = template.questionnaireId,
            questionnaireVersion = template.version
        )
        state.notifyChanged()
    }

    /**
     * Runs on the io dispatcher and returns whatever writeToDisk returns. Questions are rebuilt by
     * parsing their toString text, so the store holds its own JSONArray rather than the response
     * object; text that is not a JSON array throws here.
     */
    suspend fun saveToDisk(state: AnswerStore, response: QuestionnaireResponse): Boolean {
        return withContext(dispatchersProvider.io) {
            val questionsArray = JSONArray(response.questions.toString())
            // Without server answers the store's current answers are left untouched; the fetch
            // callers clear them beforehand so nothing stale is written.
            if (response.answers == null) {
                state.template = QuestionnaireTemplate(questionsArray, response.questionnaireId, response.version)
                state.writeToDisk()
            } else {
                // When the server already has answers, the store is prefilled with them alongside
                // the template, so the user sees the saved state instead of a blank form.
                val answersObject = JSONObject(response.answers.toString())
                state.template = QuestionnaireTemplate(questionsArray, response.questionnaireId, response.version)
                state.answers = AnswersData(
                    answers = answersObject,
                    questions = questionsArray,
                    questionnaireId = response.questionnaireId,
                    questionnaireVersion = response.version
                )
                state.writeToDisk()
            }
        }
    }

    /**
     * Needs answers to exist, from initialize or from saveToDisk with server answers. copy keeps
     * questions, id and version; passing null for jsonObject clears only the answers object.
     */
    fun updateAnswers(section: QuestionnaireSection, isFilled: Boolean, jsonObject: JSONObject?) {
        val state = getState(section)
        val data = state.answers ?: throw IllegalStateException("Questions weren't initialized")
        state.answers = data.copy(isFilled = isFilled, answers = jsonObject)
        state.notifyChanged()
    }

    /**
     * Notification fires only on a real change, judged by list equality: [1, 2] replacing [1, 2]
     * does nothing. With no answers yet, a new AnswersData holding only answerIds is created; null
     * over null is a no-op.
     */
    fun setAnswerIds(section: QuestionnaireSection, answerIds: List<Int>?) {
        val state = getState(section)
        if (answerIds != state.answers?.answerIds) {
            state.answers = state.answers?.copy(answerIds = answerIds) ?: AnswersData(answerIds = answerIds)
            state.notifyChanged()
        }
    }

    // Maps the network error type to the matching questionnaire error
    private fun NetworkService.ApiResult.NetworkError.toError(): QuestionnaireError {
        // Mapping is by the enum's position, so reordering errorType's constants changes the
        // result; any ordinal past 1 throws NoWhenBranchMatchedException out of the calling server
        // method.
        return when (this.errorType().ordinal) {
            0 -> QuestionnaireError.NO_NETWORK_CONNECTION
            1 -> QuestionnaireError.UNKNOWN_NETWORK_ERROR
            else -> throw NoWhenBranchMatchedException()
        }
    }

    //region Server calls
    suspend fun fetchPcpQuestionnaire(orderId: String?): QuestionnaireResult {
        // Every server call in this class uses these same withRetry arguments.
        val networkResult = server.withRetry(4, 1000L, 8000L, 2.0) {
            server.getPcpQuestionnaire(GetPcpQuestionnaireRequest(orderId))
        }
        return when(networkResult) {
            is Success -> {
                networkResult.logResponse("getPcp")
                // Cleared before saving so that a response without answers cannot leave answers
                // from an earlier order in the PCP store.
                pcpState.answers = null
                networkResult.value.questionnaire.let {
                    // This return exits fetchPcpQuestionnaire itself, not just the let block.
                    return if (saveToDisk(pcpState, it)) {
                        QuestionnaireResult.Success()
                    } else {
                        QuestionnaireResult.Error(QuestionnaireError.SAVE_TO_DISK_FAILED)
                    }
                }
            }
            is Error -> {
                networkResult.logResponse("getPcp")
                return QuestionnaireResult.Error(networkResult.toError())
            }
            is Fatal -> {
                networkResult.logResponse("getPcp")
                return QuestionnaireResult.Error(QuestionnaireError.SERVER_ERROR)
            }
            else -> {
                networkResult.logResponse("getPcp")
                return QuestionnaireResult.Error(QuestionnaireError.FATAL_SERVER_ERROR)
            }
        }
    }

    /**
     * @return [QuestionnaireResult.Confirmed] with the PCP state name, or an error;
     * an unreadable status gives FATAL_SERVER_ERROR
     */
    suspend fun getPcpConfirmationStatus(): QuestionnaireResult {
        val networkResult = server.withRetry(4, 1000L, 8000L, 2.0) {
            server.getPcpConfirmationStatus()
        }
        return when(networkResult) {
            is Success -> {
                networkResult.logResponse("getPcpConfirmationStatus")
                try {
                    // Locale.ENGLISH keeps uppercasing independent of the device locale, e.g.
                    // "confirmed" becomes "CONFIRMED" even where the default locale maps "i"
                    // differently. An unknown status makes valueOf throw, which the catch turns
                    // into FATAL_SERVER_ERROR.
                    val enumValue = networkResult.value.status.toUpperCase(Locale.ENGLISH)
                    // Returning name yields the canonical constant spelling rather than the raw
                    // server text.
                    QuestionnaireResult.Confirmed(PcpState.valueOf(enumValue).name)
                } catch (e: Exception) {
                    QuestionnaireResult.Error(QuestionnaireError.FATAL_SERVER_ERROR)
                }
            }
            is Error -> {
                networkResult.logResponse("getPcpConfirmationStatus")
                return QuestionnaireResult.Error(networkResult.toError())
            }
            is Fatal -> {
                networkResult.logResponse("getPcpConfirmationStatus")
                return QuestionnaireResult.Error(QuestionnaireError.SERVER_ERROR)
            }
            else -> {
                networkResult.logResponse("getPcpConfirmationStatus")
                return QuestionnaireResult.Error(QuestionnaireError.FATAL_SERVER_ERROR)
            }
        }
    }

    suspend fun fetchQuestionnaires(orderId: String?): QuestionnaireResult {
        val networkResult = server.withRetry(4, 1000L, 8000L, 2.0) {
            server.getQuestions(GetQuestionnairesRequest(orderId))
        }
        return when(networkResult) {
            is Success -> {
                networkResult.logResponse("getQuestions")
                // This clears all three stores, including PCP, not only the two about to be saved.
                resetAnswers()
                networkResult.value.symptoms.let {
                    // Symptoms are saved first; if that fails eligibility is never written. If
                    // symptoms succeeds but eligibility fails, the symptoms write stays on disk
                    // while the result is still SAVE_TO_DISK_FAILED.
                    if (saveToDisk(symptomsState, it)) {
                        networkResult.value.eligibility.let {
                            if (saveToDisk(eligibilityState, it)) {
                                return QuestionnaireResult.Success()
                            }
                        }
                    }
                    return QuestionnaireResult.Error(QuestionnaireError.SAVE_TO_DISK_FAILED)
                }
            }
            is Error -> {
                networkResult.logResponse("getQuestions")
                return QuestionnaireResult.Error(networkResult.toError())
            }
            is Fatal -> {
                networkResult.logResponse("getQuestions")
                return QuestionnaireResult.Error(QuestionnaireError.SERVER_ERROR)
            }
            else -> {
                networkResult.logResponse("getQuestions")
                return QuestionnaireResult.Error(QuestionnaireError.FATAL_SERVER_ERROR)
            }
        }
    }

    suspend fun setPcpAnswers(orderId: String?): QuestionnaireResult {
        // The error branches use return to leave the function directly, while Success flows out as
        // the let value; the elvis throw is reached only when no PCP answers are stored.
        return pcpState.answers?.let {
            val networkResult = server.withRetry(4, 1000L, 8000L, 2.0) {
                server.setPcpAnswers(SetPcpAnswersRequest(orderId, it))
            }
            when (networkResult) {
                is Success -> {
                    networkResult.logResponse("setPcpAnswers")
                    QuestionnaireResult.Success()
                }
                is Error -> {
                    networkResult.logResponse("setPcpAnswers")
                    return QuestionnaireResult.Error(networkResult.toError())
                }
                is Fatal -> {
                    networkResult.logResponse("setPcpAnswers")
                    return QuestionnaireResult.Error(QuestionnaireError.SERVER_ERROR)
                }
                else -> {
                    networkResult.logResponse("setPcpAnswers")
                    return QuestionnaireResult.Error(QuestionnaireError.FATAL_SERVER_ERROR)
                }
            }
        } ?: throw IllegalStateException("Pcp AnswersData is null")
    }

    /**
     * Unlike setPcpAnswers, this needs no stored answers and changes no local state.
     */
    suspend fun setPcpSkipped(orderId: String?): QuestionnaireResult {
        val networkResult = server.withRetry(4, 1000L, 8000L, 2.0) {
            server.setPcpSkipped(SetPcpSkippedRequest(orderId))
        }
        return when(networkResult) {
            is Success -> {
                networkResult.logResponse("setPcpSkipped")
                QuestionnaireResult.Success()
            }
            is Error -> {
                networkResult.logResponse("setPcpSkipped")
                return QuestionnaireResult.Error(networkResult.toError())
            }
            is Fatal -> {
                networkResult.logResponse("setPcpSkipped")
                return QuestionnaireResult.Error(QuestionnaireError.SERVER_ERROR)
            }
            else -> {
                networkResult.logResponse("setPcpSkipped")
                return QuestionnaireResult.Error(QuestionnaireError.FATAL_SERVER_ERROR)
            }
        }
    }

    suspend fun setQuestionnaireAnswers(orderId: String?): QuestionnaireResult {
        // Both stores are checked before any network call, symptoms first, so a missing store
        // throws without contacting the server.
        val symptoms = getSymptomsAnswers() ?: throw IllegalStateException("Symptoms answers data is null")
        val eligibility = getEligibilityAnswers() ?: throw IllegalStateException("Eligibility answers data is null")
        val networkResult = server.withRetry(4, 1000L, 8000L, 2.0) {
            server.setQuestionnaireAnswers(SetQuestionnaireAnswersRequest(orderId, symptoms, eligibility))
        }
        return when(networkResult) {
            is Success -> {
                networkResult.logResponse("setQuestionnaireAnswers")
                QuestionnaireResult.Success()
            }
            is Error -> {
                networkResult.logResponse("setQuestionnaireAnswers")
                return QuestionnaireResult.Error(networkResult.toError())
            }
            is Fatal -> {
                networkResult.logResponse("setQuestionnaireAnswers")
                return QuestionnaireResult.Error(QuestionnaireError.SERVER_ERROR)
            }
            else -> {
                networkResult.logResponse("setQuestionnaireAnswers")
                return QuestionnaireResult.Error(QuestionnaireError.FATAL_SERVER_ERROR)
            }
        }
    }

    //endregion
}
