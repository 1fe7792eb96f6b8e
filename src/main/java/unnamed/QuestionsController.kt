package unnamed

import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs a questionnaire from its served questions and the answers kept so far: one question at a time, each
 * answer checked against the question's NextQuestionRules (skip to a question, generate answers, terminate).
 * answerIds are the indices of the questions asked, so a restored controller resumes where it was.
 */
class QuestionsController(questions: JSONArray?, answers: JSONObject?, answerIds: List<Int>?) : EligibilityResult {
    @Transient
    override var listener: EligibilityResult.Listener? = null
    val questions = List(questions?.length() ?: 0) { Question.fromJson(questions!!.getJSONObject(it)) }
    private val answers = HashMap<String, Answer>()
    private val asked = answerIds?.takeIf { it.isNotEmpty() }?.toMutableList() ?: mutableListOf(0)
    private var ended = false

    init {
        answers?.let { json -> this.questions.filter { json.has(it.key) }.forEach { this.answers[it.key] = answerOf(it, json.get(it.key)) } }
    }

    override val current: Question?
        get() = if (ended) null else questions.getOrNull(asked.last())

    override fun answerFor(question: Question) = answers[question.key]

    override fun answer(answer: Answer) {
        val question = current ?: return
        answers[question.key] = answer
        val rule = question.rules.firstOrNull { it.rule.predicate(valuesOf(answer), it.assessValue) }
        rule?.generateAnswers?.forEach { generate ->
            questions.firstOrNull { it.key == generate.questionKey }?.let {
                answers[it.key] = generate.answerGenerator.generator(it, generate.values)
            }
        }
        val next = when (rule?.action?.type) {
            NextQuestionRule.ActionType.TERMINATE -> {
                ended = true
                listener?.onAnswersUpdated(false, toJson())
                listener?.onDealBreaker()
                return
            }
            NextQuestionRule.ActionType.SKIP_TO_QUESTION -> questions.indexOfFirst { it.key == rule.action.value }
            null -> asked.last() + 1
        }
        if (next !in questions.indices) {
            ended = true
            listener?.onAnswersUpdated(true, toJson())
            return
        }
        asked.add(next)
        listener?.onAnswersChanged(asked.toMutableList())
        listener?.onAnswersUpdated(false, toJson())
    }

    override fun back(): Boolean {
        if (asked.size < 2) return false
        asked.removeAt(asked.lastIndex)
        listener?.onAnswersChanged(asked.toMutableList())
        return true
    }

    /** The answers as the server takes them, by question key. */
    fun toJson() = JSONObject().also { json -> answers.forEach { (key, answer) -> json.put(key, serverValueOf(answer)) } }

    private fun answerOf(question: Question, value: Any): Answer = when (question) {
        is SelectQuestion -> (value as JSONArray).let { ids -> SelectionAnswer(List(ids.length()) { ids.get(it).toString() }) }
        is SliderQuestion -> (value as JSONObject).let { v ->
            AnswerValues(v.keys().asSequence().associateWith { AnswerValues.Value(it, v.getInt(it)) })
        }
        else -> TextAnswer(value.toString())
    }

    private fun valuesOf(answer: Answer): Set<String> = when (answer) {
        is SelectionAnswer -> answer.ids.toSet()
        is TextAnswer -> setOfNotNull(answer.text.takeIf { it.isNotBlank() })
        is AnswerValues -> answer.values.keys
        else -> emptySet()
    }

    companion object {
        /** An answer as the server takes it: select ids, text, or slider name to value. */
        fun serverValueOf(answer: Answer): Any = when (answer) {
            is SelectionAnswer -> JSONArray(answer.ids.map { it.toIntOrNull() ?: it })
            is TextAnswer -> answer.text
            is AnswerValues -> JSONObject(answer.values.mapValues { it.value.value })
            else -> answer.toString()
        }
    }
}
