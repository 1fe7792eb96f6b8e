package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import io.healthy.dip.R
import io.healthy.dip.questionnaire.form_view.FormLayout
import io.healthy.shared.views.StyledTextView

/**
 * A question asked inline in a screen: its title, its form, its next button, and who gets the answer. The
 * next button hands the form's answer to the FormViewModel; a saved answer reaches answerCallback (TaskRunnable
 * kind 27), errors show under the form with the button back (kind 26), the loader shows while the server checks it.
 */
class FormQuestionView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), FormViewModel.Listener {
    var answerCallback: (Answer) -> Unit = {}

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_form_question, this)
    }

    fun setUp(question: Question, answer: Answer?, questionnaireId: String, questionnaireVersion: Int, formVM: FormViewModel) {
        findViewById<StyledTextView>(R.id.titleText).text = question.title
        val nextButton = findViewById<Button>(R.id.nextButton)
        ViewUtils.show(nextButton)
        question.buttonConfig?.text?.takeIf { it.isNotEmpty() }?.let { nextButton.text = it }
        val form = findViewById<FormLayout>(R.id.formWrapper)
        form.setUp(question, answer, FormLayout.Mode.INLINE) { ViewUtils.setButtonEnabled(nextButton, it) }
        nextButton.setOnClickListener {
            ViewUtils.gone(nextButton)
            formVM.listener = this
            formVM.saveAnswer(questionnaireId, questionnaireVersion, question, form.formUserAnswers)
        }
    }

    override fun hideKeyboard() = ViewUtils.hideKeyboard(this)

    override fun onAnswerSaved(answer: Answer) {
        post(TaskRunnable(this, answer))
    }

    override fun hideLoader() = ViewUtils.hideLoader(findViewById(R.id.loaderLottie), findViewById(R.id.animationLayout))

    override fun showErrors(errors: Map<String, String>) {
        post(TaskRunnable(this, errors))
    }

    /** The dialog shows over the screen, and the next button is back for when it is closed. */
    override fun showDialog(config: DialogParams, configure: Function1<PincodeDialog, Unit>): PincodeDialog? {
        ViewUtils.show(findViewById<Button>(R.id.nextButton))
        return PincodeDialog(context, config, AppContainer.component.analyticsProvider.get()).also(configure)
            .apply { show(FragmentManager.findFragment<Fragment>(this@FormQuestionView).parentFragmentManager.beginTransaction(), "") }
    }

    override fun showLoader() = ViewUtils.showLoader(findViewById(R.id.loaderLottie), findViewById(R.id.animationLayout))
}
