package io.healthy.dip.questionnaire

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import io.healthy.dip.R
import unnamed.AnswerSet
import unnamed.AppContainer
import unnamed.EligibilityResult
import unnamed.FormQuestionView

/**
 * Asks a questionnaire one question at a time. The host hands it the answer set and the running questionnaire
 * (read when the fragment shows, so restored host state is used) and gets the answers, deal-breakers and the
 * end through the questionnaire's listener; back on the first question calls onClose.
 */
class QuestionnaireFragment : Fragment() {
    lateinit var answerSetProvider: () -> AnswerSet
    lateinit var eligibilityProvider: () -> EligibilityResult
    /** The questionnaire's version, which the server's check of an answer names. */
    var versionProvider: () -> Int = { 0 }
    var onClose: () -> Unit = {}

    private val formVM = AppContainer.component.provideFormViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_questionnaire, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (eligibilityProvider().back()) showQuestion() else onClose()
            }
        })
        showQuestion()
    }

    private fun showQuestion() {
        // While the host is still loading the questionnaire its providers throw: the fragment then leaves, and
        // the host adds it again once it has one.
        val questionnaire = runCatching(eligibilityProvider).getOrNull()
            ?: return parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss().let {}
        val question = questionnaire.current ?: return
        view?.findViewById<FormQuestionView>(R.id.questionView)?.apply {
            setUp(question, questionnaire.answerFor(question), answerSetProvider().name, versionProvider(), formVM)
            answerCallback = {
                questionnaire.answer(it)
                showQuestion()
            }
        }
    }
}
