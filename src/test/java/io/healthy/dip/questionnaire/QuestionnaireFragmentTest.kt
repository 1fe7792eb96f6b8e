/*
 * Drives QuestionnaireFragment and QuestionnaireBottomSheet with questionnaires served by a local
 * BackendServer. Setup signs up, fetches the questionnaires for order-1, and builds a bare
 * AppCompatActivity to host fragments. show loads a section's answers, wraps them in a
 * QuestionsController, and adds a fragment fed by that controller. The controller's listener
 * records each callback as a string in reports and keeps the last answers JSON. Tests tap choices
 * and buttons through helpers that idle the main looper after every action, then compare the
 * callback sequence and the answers.
 */
package io.healthy.dip.questionnaire

import android.os.Bundle
import java.time.Duration
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import io.healthy.dip.view.DateInputView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import io.healthy.dip.R
import io.healthy.dip.questionnaire.QuestionnaireRepository.QuestionnaireSection
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import unnamed.AnswerSet
import unnamed.AppContainer
import unnamed.EligibilityResult
import unnamed.QuestionnaireBottomSheet
import unnamed.QuestionsController
import unnamed.SelectionAnswer
import unnamed.graphFor
import unnamed.signUp

@RunWith(RobolectricTestRunner::class)
class QuestionnaireFragmentTest {
    private lateinit var backend: BackendServer
    private lateinit var activity: AppCompatActivity
    /**
     * Callback log in call order, with entries such as "changed [0, 2]", "partial", "complete" and
     * "deal-breaker".
     */
    private val reports = mutableListOf<String>()
    /**
     * Last answers JSON passed to onAnswersUpdated; null until the first update.
     */
    private var answers: JSONObject? = null

    @Before
    fun fetchTheServedQuestionnaires() {
        backend = BackendServer.start(0)
        AppContainer.component = graphFor(backend)
        val repo = AppContainer.component.questionnaireRepositoryProvider.get()
        runBlocking {
            signUp(AppContainer.component.server.get(), backend)
            repo.fetchQuestionnaires("order-1")
        }
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun symptomsAreAnsweredOneQuestionAtATimeWithSkipsAndGeneratedSliders() {
        val controller = show(QuestionnaireSection.SYMPTOMS)
        click("None")
        click(R.id.nextButton)
        // "None" skips the fluid split (answered 50/50 for the user) straight to the notes.
        assertEquals("Anything else you want to tell us?", text(R.id.titleText))
        assertEquals("Done", text(R.id.nextButton))
        activity.findViewById<EditText>(R.id.formEditText).setText("Thirsty")
        click(R.id.nextButton)

        // The listener saw exactly these calls in this order: one onAnswersChanged with ids [0,
        // 2], then a partial onAnswersUpdated and a complete one.
        assertEquals(listOf("changed [0, 2]", "partial", "complete"), reports)
        // With every question answered, the controller has no current question.
        assertNull(controller.current)
        // Per this assertion, the None choice is stored as the integer 3 in the symptoms array.
        assertEquals(3, answers!!.getJSONArray("symptoms").getInt(0))
        assertEquals(50, answers!!.getJSONObject("fluid_intake").getInt("water"))
        assertEquals("Thirsty", answers!!.getString("notes"))
    }

    @Test
    fun aTerminatingAnswerIsADealBreakerAndAnInvalidChoiceCannotMoveOn() {
        show(QuestionnaireSection.ELIGIBILITY)
        // With no choice selected, Next starts out disabled.
        assertFalse(activity.findViewById<Button>(R.id.nextButton).isEnabled)
        click("Under 18")
        click(R.id.nextButton)
        // The terminating choice yields one partial update followed by onDealBreaker, with no
        // complete update.
        assertEquals(listOf("partial", "deal-breaker"), reports)
    }

    @Test
    fun bottomSheetShowsTheErrorOfAnEmptyAnswerThenSavesAndCloses() {
        // Takes the second eligibility question, built the same way show builds its controller.
        val question = QuestionsController(repoAnswers(QuestionnaireSection.ELIGIBILITY).questions, null, null).questions[1]
        val sheet = QuestionnaireBottomSheet().apply {
            arguments = Bundle().apply {
                putSerializable("ARGS_QUESTION", question)
                putString("ARGS_QUESTIONNAIRE_ID", "eligibility")
            }
        }
        var saved: Any? = null
        sheet.answerCallback = { saved = it }
        sheet.show(activity.supportFragmentManager, "sheet")
        idle()
        val root = sheet.requireView()
        root.findViewById<View>(R.id.saveButton).performClick()
        idle()
        // The save button stays visible, and the form shows the empty-answer error instead of
        // saving.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.saveButton).visibility)
        assertTrue("Please answer the question" in childTexts(root.findViewById(R.id.formWrapper)))

        click("None of these", root)
        // The save button takes one click in 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        root.findViewById<View>(R.id.saveButton).performClick()
        idle()
        // The saved value is a selection holding the choice id "3".
        assertEquals(SelectionAnswer(listOf("3")), saved)
        // Either state counts as closed, because removal may still be under way.
        assertTrue(sheet.isRemoving || !sheet.isAdded)
    }

    /**
     * initialize must run before getState, and the !! fails if the section has no answers loaded.
     */
    private fun repoAnswers(section: QuestionnaireSection) = AppContainer.component.questionnaireRepositoryProvider.get().run {
        initialize(section)
        getState(section).answers!!
    }

    private fun show(section: QuestionnaireSection): EligibilityResult {
        val data = repoAnswers(section)
        val controller = QuestionsController(data.questions, null, null)
        controller.listener = object : EligibilityResult.Listener {
            override fun onAnswersChanged(answerIds: MutableList<Int>?) { reports += "changed $answerIds" }
            override fun onAnswersUpdated(complete: Boolean, answers: JSONObject?) {
                reports += if (complete) "complete" else "partial"
                this@QuestionnaireFragmentTest.answers = answers
            }
            override fun onReset() {}
            override fun onDealBreaker() { reports += "deal-breaker" }
        }
        val fragment = QuestionnaireFragment().apply {
            // The !! requires the fetched data to carry an answer set id.
            answerSetProvider = { AnswerSet(section.name, data.answerSetId!!) }
            eligibilityProvider = { controller }
        }
        // commitNow attaches the fragment synchronously, so its views exist for the lookups that
        // follow.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return controller
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    // Taps the choice row showing this text.
    private fun click(choice: String, root: View = activity.window.decorView) {
        tapChoice(root.findViewById(R.id.formRecycler), choice)
        idle()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

/** Taps the choice row showing this text in a list of rows. */
fun tapChoice(rows: RecyclerView, choice: String) =
    (0 until rows.childCount).map { rows.getChildAt(it) }
        .first { choice in childTexts(it) }
        .let { it.findViewById<View>(R.id.selectableButtonRow) ?: it }
        .performClick()

/**
 * Collects every TextView text under view, depth first; other leaf views add nothing, so a row
 * matches when any of its texts equals the choice exactly.
 */
private fun childTexts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { childTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The date field shown under [view] (the date-of-birth question). */
fun dateInput(view: View): DateInputView? = when (view) {
    is DateInputView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { dateInput(view.getChildAt(it)) }
    else -> null
}
