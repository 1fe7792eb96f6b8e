/*
 * Models a questionnaire branching rule. A rule type tests the set of selected answer strings
 * against an optional assessed value, and the rule carries an optional action and optional answer
 * generators. Rules are built from JSON by fromJson, and every nested type is Serializable so a
 * rule can be stored or passed along whole.
 */
package unnamed

import org.json.JSONObject
import java.io.Serializable

data class NextQuestionRule(
    val rule: RuleType,
    val assessValue: Any?,
    val action: Action?,
    val generateAnswers: List<GenerateAnswer>?,
) : Serializable {

    /**
     * Each constant carries its own predicate. assessValue must be a String for the two selection
     * tests and an Int for the count test, or the cast throws ClassCastException.
     */
    enum class RuleType(
        val predicate: (selectedAnswers: Set<String>, assessValue: Any?) -> Boolean
    ) {

        SELECTION_INCLUDES(
            predicate = { values, assessValue ->
                assessValue as String
                values.contains(assessValue)
            }
        ),

        SELECTION_DOES_NOT_INCLUDE(
            predicate = { values, assessValue ->
                assessValue as String;
                !values.contains(assessValue)
            }
        ),

        /**
         * For example, the selection {"a","b"} with assessValue 2 gives true, and with 3 gives
         * false.
         */
        SELECTION_COUNT_EQUALS(
            predicate = { values, assessValue ->
                assessValue as Int
                values.size == assessValue
            }
        ),

        /**
         * This ignores assessValue and performs the same test as NO_ANSWER.
         */
        DID_NOT_ANSWER(
            predicate = { values, assessValue ->
                values.isEmpty()
            }
        ),

        NO_ANSWER(
            predicate = { values, assessValue ->
                values.isEmpty()
            }
        ),

        ANY_ANSWER(
            predicate = { values, assessValue ->
                values.isNotEmpty()
            }
        )

    }

    enum class ActionType {
        SKIP_TO_QUESTION,
        TERMINATE
    }

    data class Action(
        val type: ActionType,
        val value: String?,
    ) : Serializable

    data class GenerateAnswer(
        val answerGenerator: AnswerGenerator,
        val questionKey: String?,
        val values: List<Any>,
    ) : Serializable

    enum class AnswerGenerator(
        val generator: (question: Question, values: List<Any>) -> Answer,
    ) {
        /**
         * The question is cast to SliderQuestion, and the i-th slider from sliders.values is
         * paired with values[i] cast to Int, keyed by slider name. If values is shorter than the
         * slider list, the lookup throws. A repeated slider name keeps only its last value in
         * associate.
         */
        DISTRIBUTION_SLIDERS(
            generator = { answer, values ->
                answer as SliderQuestion
                val answers = answer.sliders.values.mapIndexed { i, slider ->
                    slider.name to AnswerValues.Value(
                        slider.name,
                        values[i] as Int,
                    )
                }.associate { it }
                AnswerValues(answers)
            }
        )
    }

    /**
     * The rule, action type and generator names must equal enum constant names exactly, or valueOf
     * throws IllegalArgumentException. A JSON null assessValue or action value becomes Kotlin
     * null.
     */
    companion object {
        /** Reads a rule of the served questionnaire JSON. */
        fun fromJson(json: JSONObject) = NextQuestionRule(
            RuleType.valueOf(json.getString("rule")),
            json.opt("assessValue")?.takeIf { it != JSONObject.NULL },
            json.optJSONObject("action")?.let { Action(ActionType.valueOf(it.getString("type")), if (it.isNull("value")) null else it.getString("value")) },
            json.optJSONArray("generateAnswers")?.let { list ->
                List(list.length()) { i ->
                    list.getJSONObject(i).let {
                        // Entries stay as the raw types org.json returns, so the slider
                        // generator's Int cast succeeds only for integer entries. questionKey
                        // comes from optString, which yields a non-null default when the key is
                        // missing.
                        val values = it.getJSONArray("values")
                        GenerateAnswer(AnswerGenerator.valueOf(it.getString("answerGenerator")), it.optString("questionKey"), List(values.length()) { v -> values.get(v) })
                    }
                }
            },
        )
    }
}
