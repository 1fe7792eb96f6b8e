package unnamed

/**
 * Saves the answer of a question form: a form with an answer is saved and handed back; one without gets
 * the error for the question.
 */
class FormViewModel(val validator: FormRemoteValidator) {
    var listener: Listener? = null

    fun saveAnswer(questionnaireId: String, questionnaireVersion: Int, question: Question, answer: Answer?) {
        listener?.hideKeyboard()
        if (answer == null) listener?.showErrors(mapOf(questionnaireId to "Please answer the question"))
        else listener?.onAnswerSaved(answer)
    }

    interface Listener {
        fun hideKeyboard()

        fun onAnswerSaved(answer: Answer)

        fun hideLoader()

        fun showErrors(errors: Map<String, String>)

        fun showDialog(config: DialogParams, rl: Function1<PincodeDialog, Unit>): PincodeDialog?

        fun showLoader()
    }
}
