package io.healthy.dip.questionnaire.form_view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import unnamed.Answer
import unnamed.Question

/**
 * The form of one question: it keeps the user's answer, says whether the form is valid, and shows the
 * errors the save returned under the form.
 */
class FormLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    enum class Mode { INLINE, BOTTOM_DIALOG }

    var formUserAnswers: Answer? = null
        set(value) {
            field = value
            onValidChanged(isValid())
        }
    private var onValidChanged: (Boolean) -> Unit = {}

    fun setUp(question: Question, answer: Answer?, mode: Mode, onValidChanged: (Boolean) -> Unit) {
        this.onValidChanged = onValidChanged
        formUserAnswers = answer
    }

    fun isValid() = formUserAnswers != null

    fun showErrors(errors: Map<out Any?, Any?>) {
        (0 until childCount).map { getChildAt(it) }.filter { it.tag == ERROR_TAG }.forEach { removeView(it) }
        errors.values.forEach { addView(TextView(context).apply { tag = ERROR_TAG; text = it.toString() }) }
    }

    private companion object {
        const val ERROR_TAG = "formError"
    }
}
