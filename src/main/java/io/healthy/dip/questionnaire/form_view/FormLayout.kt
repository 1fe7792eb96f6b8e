/*
 * Builds the input fields for one question and reads the user's answer back out of them. setUp
 * clears the layout, picks a builder by the question's class, and keeps the closure it returns as
 * the reader. formUserAnswers and isValid call that reader each time, so they reflect the fields'
 * current content. Each field's change hook calls changed, which passes isValid to the callback
 * given to setUp.
 */
package io.healthy.dip.questionnaire.form_view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.healthy.dip.R
import io.healthy.dip.view.DateInputView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import unnamed.Answer
import unnamed.AnswerValues
import unnamed.DateQuestion
import unnamed.Question
import unnamed.SelectQuestion
import unnamed.SelectableRowAdapter
import unnamed.SelectionAnswer
import unnamed.SliderQuestion
import unnamed.TextAnswer
import unnamed.TextQuestion

/**
 * The form of one question: the fields its kind needs (choice rows, text, date or sliders), the user's
 * answer (null while the form is not valid), and the errors the save returned under the form.
 */
class FormLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    enum class Mode { INLINE, BOTTOM_DIALOG }

    /**
     * Replaced on every setUp; before the first one it yields null, so the form counts as not
     * valid.
     */
    private var reader: () -> Answer? = { null }
    val formUserAnswers: Answer? get() = reader()
    private var onValidChanged: (Boolean) -> Unit = {}

    fun setUp(question: Question, answer: Answer?, mode: Mode, onValidChanged: (Boolean) -> Unit) {
        removeAllViews()
        this.onValidChanged = onValidChanged
        // A stored answer of another class is cast to null, so its field starts empty; a question
        // kind with no builder adds no view and returns the stored answer as is.
        reader = when (question) {
            is SelectQuestion -> selectField(question, answer as? SelectionAnswer)
            is SliderQuestion -> sliderFields(question, answer as? AnswerValues)
            is DateQuestion -> dateField(answer as? TextAnswer)
            is TextQuestion -> textField(question, answer as? TextAnswer)
            else -> ({ answer })
        }
        // Reports validity once at setup, so the caller learns whether a prefilled answer is valid
        // before any edit.
        changed()
    }

    fun isValid() = formUserAnswers != null

    /**
     * Only views tagged ERROR_TAG are removed, so the fields stay; each map value becomes one text
     * view after the fields, and the keys are ignored.
     */
    fun showErrors(errors: Map<out Any?, Any?>) {
        (0 until childCount).map { getChildAt(it) }.filter { it.tag == ERROR_TAG }.forEach { removeView(it) }
        errors.values.forEach { addView(TextView(context).apply { tag = ERROR_TAG; text = it.toString() }) }
    }

    private fun changed() = onValidChanged(isValid())

    private fun selectField(question: SelectQuestion, answer: SelectionAnswer?): () -> Answer? {
        val adapter = SelectableRowAdapter(question.singleSelect, question.minSelection, question.maxSelection, question.style) { changed() }
        // Options are copied with selected set from the stored answer's ids, so earlier choices
        // reappear.
        adapter.submitList(question.options.map { it.copy(selected = answer?.ids?.contains(it.id) == true) })
        addView(RecyclerView(context).also {
            it.id = R.id.formRecycler
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        })
        return { if (adapter.isSelectionValid) SelectionAnswer(adapter.selectedItems) else null }
    }

    private fun textField(question: TextQuestion, answer: TextAnswer?): () -> Answer? {
        val pattern = question.pattern?.let { Regex(it) }
        val editText = AppCompatEditText(context).also {
            it.id = R.id.formEditText
            it.setText(answer?.text)
            it.doAfterTextChanged { changed() }
        }
        addView(editText)
        return {
            // Blank text is never an answer; with a pattern the whole text must match, e.g.
            // "\d{5}" accepts "12345" but not "1234a".
            editText.text.toString().takeIf { it.isNotBlank() && pattern?.matches(it) != false }?.let { TextAnswer(it) }
        }
    }

    private fun dateField(answer: TextAnswer?): () -> Answer? {
        // Dates go in and out as yyyy-MM-dd text in Locale.US, whatever the device locale.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val dateInput = DateInputView(context, null)
        dateInput.setEventsListener(object : DateInputView.DateListener {
            override fun onDateSelected(date: Date) = changed()

            override fun onDateCleared() = changed()
        })
        answer?.let { dateInput.date = format.parse(it.text) }
        addView(dateInput)
        return { dateInput.date?.let { TextAnswer(format.format(it)) } }
    }

    private fun sliderFields(question: SliderQuestion, answer: AnswerValues?): () -> Answer? {
        val bars = question.sliders.values.associate { slider ->
            addView(TextView(context).apply { text = slider.name })
            val bar = SeekBar(context).also {
                it.max = 100
                // Starts at the stored value for this slider's name, or 0.
                it.progress = answer?.values?.get(slider.name)?.value ?: 0
            }
            addView(bar)
            slider.name to bar
        }
        // Never null, so a slider question is valid even before any bar is moved.
        return { AnswerValues(bars.mapValues { AnswerValues.Value(it.key, it.value.progress) }) }
    }

    private companion object {
        const val ERROR_TAG = "formError"
    }
}
