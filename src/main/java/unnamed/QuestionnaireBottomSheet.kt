/*
 * A bottom-sheet dialog shows one questionnaire question as a form and saves the user's answer
 * through FormViewModel. Dependencies come from AppContainer at construction. The fragment is the
 * view model's listener only between onStart and onStop, so loader, error, saved-answer, dialog
 * and keyboard callbacks reach it only while it is started. onViewCreated reads the question, the
 * prior answer and the questionnaire metadata from the arguments, builds the form and wires the
 * save button. The save button sends the form's current answers to formVM.saveAnswer.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import android.widget.FrameLayout
import io.healthy.dip.R
import io.healthy.dip.questionnaire.form_view.FormLayout
import io.healthy.shared.views.StyledTextView

public class QuestionnaireBottomSheet : BottomSheetDialogFragment(), FormViewModel.Listener {
    lateinit var formVM: FormViewModel
    lateinit var analytics: Analytics
    var question: Question? = null
    var answer: Answer? = null
    private var dialog: BottomSheetDialog? = null
    /**
     * When arguments are present, this must be set before the view is created, or onViewCreated
     * dismisses the sheet.
     */
    var answerCallback: Function1<Answer, Unit>? = null
    
    /**
     * Runs at construction, before any lifecycle callback, so formVM and analytics are ready by
     * onStart.
     */
    init {
        val appComponent = AppContainer.component
        formVM = appComponent.provideFormViewModel()
        analytics = appComponent.analyticsProvider.get()
        
        this.setStyle(DialogFragment.STYLE_NORMAL, 2131951868)
    }
    
    override fun hideKeyboard() {
        // Does nothing when the fragment is not attached to an activity.
        var activity = getActivity()
        activity?.let Function1@{
            ChatLayoutUtils.hideKeyboard(
                it,
                true
            )
            return@Function1
        }
        return
    }
    
    override fun onAnswerSaved(answer: Answer) {
        // Posts the work to the activity's UI thread; requireActivity throws IllegalStateException
        // if the fragment is detached.
        requireActivity().runOnUiThread(TaskRunnable(this, answer))
    }
    
    override fun hideLoader() {
        // The !! operators throw NullPointerException if the view has not been created or lacks
        // these ids; hideLoader and showLoader share this rule.
        val loader = getView()?.findViewById<LottieAnimationView>(R.id.loaderLottie)!!
        
        val container = getView()?.findViewById<FrameLayout>(R.id.animationLayout)!!
        
        ViewUtils.hideLoader(loader, container)
    }
    
    override fun showErrors(errors: Map<String, String>) {
        requireActivity().runOnUiThread(TaskRunnable(this, errors))
    }
    
    /**
     * Returns null and shows nothing when detached. Otherwise configure runs on the new dialog
     * before it is shown, so the caller can set it up first.
     */
    override fun showDialog(config: DialogParams, configure: Function1<PincodeDialog, Unit>): PincodeDialog? {
        var dialog: PincodeDialog? = null
        var activity = getActivity()
        if (activity != null) {
            dialog = PincodeDialog(activity, config, analytics)
            
            configure.invoke(dialog)
            
            val manager = activity.supportFragmentManager
            
            dialog.show(manager.beginTransaction(), "")
        }
        return dialog
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        
        dialog.setOnShowListener(DialogShowListener(dialog))
        
        this.dialog = dialog
        
        return dialog
    }
    
    override fun showLoader() {
        val loader = getView()?.findViewById<LottieAnimationView>(R.id.loaderLottie)!!
        
        val container = getView()?.findViewById<FrameLayout>(R.id.animationLayout)!!
        
        ViewUtils.showLoader(loader, container)
    }
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(2131558685, container, false)
    }
    
    override fun onStart() {
        super.onStart()
        // Registration here and clearing in onStop keep the view model from calling into a stopped
        // fragment.
        formVM.listener = this
    }
    
    override fun onStop() {
        formVM.listener = null
        
        super.onStop()
    }
    
    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Without arguments, no form is built and only the dismiss button is wired.
        val arguments = this.arguments
        if (arguments != null) {
            if (answerCallback == null) {
                dismissAllowingStateLoss()
                return
            }
            
            // A missing question dismisses the sheet, and the elvis return below then skips the
            // form setup.
            question = arguments.getSerializable("ARGS_QUESTION") as Question?
            
            if (question == null) {
                dismissAllowingStateLoss()
            }
            
            this.answer = arguments.getSerializable("ARGS_ANSWER") as Answer?
            
            val question: Question = this.question ?: return
            
            getView()?.findViewById<StyledTextView>(R.id.titleText)!!.text = question.title
            
            val formWrapper = getView()?.findViewById<FormLayout>(R.id.formWrapper)!!
            
            // The callback toggles the save button as the form's validity changes.
            formWrapper.setUp(question, answer, FormLayout.Mode.BOTTOM_DIALOG) { enabled ->
                ViewUtils.setButtonEnabled(getView()?.findViewById<Button>(R.id.saveButton)!!, enabled)
            }
            
            val formEditText = formWrapper.findViewById<AppCompatEditText>(R.id.formEditText)
            ViewUtils.focus(formEditText)
            
            // A missing questionnaire id throws IllegalStateException through error().
            val questionnaireId = arguments.getString("ARGS_QUESTIONNAIRE_ID")
                ?: error("Questionnaire metadata is null")
            // getInt returns 0 when the key is absent.
            val questionnaireVersion = arguments.getInt("ARGS_QUESTIONNAIRE_VERSION")
            
            val saveButton = getView()?.findViewById<Button>(R.id.saveButton)!!
            
            // With no button config, the button keeps its layout visibility and text.
            question.buttonConfig?.let { buttonConfig ->
                saveButton.visibility = if (buttonConfig.visible) View.VISIBLE else View.GONE
                
                saveButton.text = buttonConfig.text
            }
            
            // Sets the initial enabled state from the form's validity right after setup.
            ViewUtils.setButtonEnabled(
                saveButton,
                getView()?.findViewById<FormLayout>(R.id.formWrapper)!!.isValid()
            )
            // Answers are read from the form at click time, so each click saves the current input.
            saveButton.setOnSafeClickListener {
                formVM.saveAnswer(
                    questionnaireId,
                    questionnaireVersion,
                    question,
                    getView()?.findViewById<FormLayout>(R.id.formWrapper)!!.formUserAnswers
                )
            }
        }
        
        // Wired whether or not arguments were supplied.
        getView()?.findViewById<ImageView>(R.id.dismissButton)!!
            .setOnClickListener(DispatchingClickListener(this))
    }
    
    public companion object {
    }
}
