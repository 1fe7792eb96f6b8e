package unnamed

import org.json.JSONObject
import java.io.Serializable

/**
 * One question of a questionnaire; each kind the form draws is a subclass.
 */
abstract class Question : Serializable {
    /** The key its answer is stored under, and rules skip to. */
    var key: String = ""

    open var title: String? = null

    /** The save button: whether it shows, and its text. */
    open var buttonConfig: ButtonConfig? = null

    /** Checked in order on the answer; the first that holds decides what comes next. */
    var rules: List<NextQuestionRule> = emptyList()

    /** The server's check of the answer, when the question has one. */
    var validator: FormItem.ValidatorType? = null

    class ButtonConfig(val visible: Boolean, val text: String?) : Serializable

    companion object {
        /** Reads a question of the served questionnaire JSON ("type": select, sliders, date or text). */
        fun fromJson(json: JSONObject): Question {
            val question = when (json.getString("type")) {
                "select" -> {
                    val options = json.getJSONArray("options")
                    SelectQuestion(
                        List(options.length()) { i ->
                            options.getJSONObject(i).let {
                                SelectableRowItem(it.getString("id"), it.getString("text"), exclusive = it.optBoolean("exclusive"))
                            }
                        },
                        json.optBoolean("singleSelect"),
                        json.optInt("minSelection", 1),
                        json.optInt("maxSelection", Int.MAX_VALUE),
                        SelectStyle.valueOf(json.optString("selectStyle", SelectStyle.CHECKMARK_LIST.name)),
                    )
                }
                "sliders" -> json.getJSONObject("sliders").let { sliders ->
                    SliderQuestion(sliders.keys().asSequence().associateWith { SliderQuestion.Slider(sliders.getJSONObject(it).getString("name")) })
                }
                "date" -> DateQuestion()
                else -> TextQuestion(json.optString("pattern").ifEmpty { null })
            }
            question.key = json.getString("key")
            question.title = json.optString("title")
            question.buttonConfig = json.optJSONObject("buttonConfig")?.let { ButtonConfig(it.optBoolean("visible", true), it.optString("text")) }
            question.rules = json.optJSONArray("nextQuestionRules")?.let { rules ->
                List(rules.length()) { NextQuestionRule.fromJson(rules.getJSONObject(it)) }
            } ?: emptyList()
            question.validator = json.optJSONObject("validator")?.let { FormItem.ValidatorType(it.optJSONObject("params") ?: JSONObject()) }
            return question
        }
    }
}

/** A question answered by choosing rows; the answer is the chosen row ids. */
class SelectQuestion(
    val options: List<SelectableRowItem>,
    val singleSelect: Boolean,
    val minSelection: Int,
    val maxSelection: Int,
    val style: SelectStyle,
) : Question()

/** A question answered with free text; with a pattern, only matching text answers it. */
class TextQuestion(val pattern: String?) : Question()

/** A question answered with a date. */
class DateQuestion : Question()
