package unnamed

import io.healthy.urine.core.RemoteFormValidationResponse.ResponseStatus
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * Saves the answer of a question form: a form with an answer is saved and handed back; one without gets
 * the error for the question. The answer of a question with a validator is saved once the server accepts
 * it: its refusal shows as errors, and a server not reached as a dialog whose retry asks again.
 */
class FormViewModel(val validator: FormRemoteValidator, private val taskContext: DispatcherProvider) {
    var listener: Listener? = null
    private val taskScope = Job()

    fun saveAnswer(questionnaireId: String, questionnaireVersion: Int, question: Question, answer: Answer?) {
        listener?.hideKeyboard()
        val validatorType = question.validator
        if (answer == null) listener?.showErrors(mapOf(questionnaireId to "Please answer the question"))
        else if (validatorType == null) listener?.onAnswerSaved(answer)
        else {
            listener?.showLoader()
            val requestBody = JSONObject().put(question.key, QuestionsController.serverValueOf(answer))
            taskContext.processIoTask(taskScope, {
                RemoteValidateCoroutine(this, questionnaireId, questionnaireVersion, requestBody, validatorType)()
            }) { result ->
                listener?.hideLoader()
                when (result) {
                    is FormRemoteValidator.Result.Success ->
                        if (result.response.message == ResponseStatus.OK) listener?.onAnswerSaved(answer)
                        else listener?.showErrors(result.response.validationErrors.orEmpty().associate { it.id to it.errorDescription })
                    is FormRemoteValidator.Result.Flag ->
                        listener?.showDialog(if (result.value) DialogConfig.ValidationNoConnection() else DialogConfig.ValidationError()) {
                            it.onConfirm = { saveAnswer(questionnaireId, questionnaireVersion, question, answer) }
                        }
                }
            }
        }
    }

    interface Listener {
        fun hideKeyboard()

        fun onAnswerSaved(answer: Answer)

        fun hideLoader()

        fun showErrors(errors: Map<String, String>)

        fun showDialog(config: DialogParams, configure: Function1<PincodeDialog, Unit>): PincodeDialog?

        fun showLoader()
    }
}
