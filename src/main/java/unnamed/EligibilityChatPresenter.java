/*
 * Drives an eligibility screen that switches between a chat session and a questionnaire: it builds
 * both from the repository's eligibility answers, reacts to their callbacks and republishes a
 * fresh EligibilityState snapshot to the attached view after each flow change. Chat triggers move
 * the flow to the questionnaire or open the symptoms screen, answers are written back to the
 * repository, and an eligible result is routed by source. The view field is nullable, so every
 * view call is guarded; the chat and questionnaire references in the snapshot stay null until
 * onInitialize runs.
 */
package unnamed;

import io.healthy.urine.model.Model;
import io.healthy.urine.model.ModelKt;
import io.healthy.dip.eligibility.EligibilityState;
import io.healthy.dip.questionnaire.QuestionnaireRepository;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Controls views and actions for chat eligibility flows.
 */
public final class EligibilityChatPresenter implements Session.Listener, EligibilityResult.Listener {
    public final Model model;
    public final AppUtils appUtils;
    public final QuestionnaireRepository questionnaireRepository;
    public final OrderManager orderManager;
    public final Analytics analytics;

    public final Navigator navigator;

    public final QuestionnaireRepository.QuestionnaireSection questionnaireType;
    /**
     * Latest snapshot built by updateChat; replaced, not mutated, on every flow change.
     */
    public EligibilityState eligibility;
    public EligibilityState.EligibilityFlow chatState;
    public Session chat;
    public EligibilityResult questionnaire;
    /**
     * The entry source; it picks the starting flow and what an eligible result does. Null starts
     * on chat and ignores eligible results.
     */
    public EligibilityState.EligibilitySource eligibilityState;
    public final AnswerSet tracker;

    public EligibilityView view;

    public EligibilityChatPresenter(Model model,
                             AppUtils appUtils,
                             QuestionnaireRepository questionnaireRepository,
                             OrderManager orderManager,
                             Analytics analytics,
                             Navigator navigator) {

        this.model = model;
        this.appUtils = appUtils;
        this.questionnaireRepository = questionnaireRepository;
        this.orderManager = orderManager;
        this.analytics = analytics;
        this.navigator = navigator;

        this.eligibility = new EligibilityState();
        this.chatState = EligibilityState.EligibilityFlow.CHAT;
        this.questionnaireType = QuestionnaireRepository.QuestionnaireSection.ELIGIBILITY;
        // Creates the eligibility answer data on a first visit so the id check below can pass.
        if (questionnaireRepository.getEligibilityAnswers() == null) {
            questionnaireRepository.initialize(questionnaireType);
        }
        AnswersData answers = questionnaireRepository.getEligibilityAnswers();
        Integer answersId = answers == null ? null : answers.getAnswerSetId();
        // Without an answer set id the tracker cannot be built, so construction fails at once.
        if (answersId == null) {
            throw new IllegalStateException("Eligibility answers data not initialized");
        }

        this.tracker = new AnswerSet("eligibility", answersId);
    }

    @Override
    public void onTrigger(String triggerName, Object data) {
        // Trigger names are compared exactly; any other name is ignored.
        if (triggerName.equals("ELIGIBILITY_DONE_TRIGGER")) {
            Analytics.logEvent$default(analytics, AnalyticsEvent.ELIGIBILITY_LETS_GO_CLICK, new Object[]{"Eligibility Chat"}, false, null, 12);
            chatState = EligibilityState.EligibilityFlow.QUESTIONNAIRE;
            updateChat();
        } else if (triggerName.equals("SYMPTOMS_INTRO_DONE_TRIGGER")) {
            Analytics.logEvent$default(analytics, AnalyticsEvent.SYMPTOMS_I_AM_READY_CLICK, new Object[]{"Symptoms Intro ChatA"}, false, null, 12);
            EligibilityView view = this.view;
            if (view != null) {
                view.openSymptoms();
            }
        }
    }

    @Override
    public void toggleChatSound() {
        ModelKt.toggleChatSound(model, analytics);
    }

    @Override
    public void onAnswersChanged(List<Integer> answers) {
        questionnaireRepository.setAnswerIds(questionnaireType, answers);
    }

    @Override
    public void onDealBreaker() {
        // The deal-breaker is the question asked last.
        List<Integer> asked = questionnaireRepository.getEligibilityAnswers().getAnswerIds();
        // An empty or null list falls back to 0; with ids [3, 7], the title of the question at
        // index 7 is logged.
        int last = asked == null || asked.isEmpty() ? 0 : asked.get(asked.size() - 1);
        String title = ((QuestionsController) this.questionnaire).getQuestions().get(last).getTitle();
        Analytics.logEvent$default(analytics, AnalyticsEvent.REACHED_DEAL_BREAKER, new Object[]{title}, false, null, 12);
        EligibilityView view = this.view;
        if (view != null) {
            view.showInfo();
        }
    }

    @Override
    public void onAnswersUpdated(boolean eligible, JSONObject result) {
        questionnaireRepository.updateAnswers(questionnaireType, eligible, result);
        // Answers are stored whatever the outcome; only an eligible result with a known source
        // moves the user on, and sources other than BOOTS_IR and ONLINE do nothing.
        if (eligible && eligibilityState != null) {
            switch (eligibilityState) {
                case BOOTS_IR:
                    orderManager.report(ExamInfo.Status.PENDING_SYMPTOMS);
                    chatState = EligibilityState.EligibilityFlow.CHAT;
                    updateChat();
                    break;
                case ONLINE:
                    EligibilityView view = this.view;
                    if (view != null) {
                        view.openInstructions();
                    }
                    break;
            }
        }
    }

    @Override
    public void onReset() {
    }

    /**
     * Builds the chat and the questionnaire from the eligibility answers; a BOOTS_IR start opens on
     * the questionnaire.
     */
    public final void onInitialize() {
        AnswersData answers = questionnaireRepository.getEligibilityAnswers();
        QuestionsController controller = new QuestionsController(answers.getQuestions(), answers.getAnswers(), answers.getAnswerIds());
        controller.setListener(this);
        this.questionnaire = controller;
        // The source reaches the chat config as text, so a null source becomes "null"; sound
        // starts from the saved scan flow state.
        SessionImpl session = new SessionImpl(new ChatInputConfig(appUtils.loadJson("chat_input_eligibility"), Collections.singletonMap("source", String.valueOf(eligibilityState)), null),
                null, null, model.getState().getScanFlowState().isSoundOn());
        session.setListener(this);
        this.chat = session;
        chatState = eligibilityState == EligibilityState.EligibilitySource.BOOTS_IR
                ? EligibilityState.EligibilityFlow.QUESTIONNAIRE : EligibilityState.EligibilityFlow.CHAT;
        updateChat();
    }

    /**
     * Only the flow is saved; the chat, questionnaire and tracker are not part of the returned
     * state.
     */
    public final Serializable onSave() {
        return chatState;
    }

    public final void onRestore(Serializable state) {
        // The cast assumes the value came from onSave; any other type throws ClassCastException,
        // while null leaves the flow null.
        chatState = (EligibilityState.EligibilityFlow) state;
        updateChat();
    }

    /** The user confirmed leaving the eligibility screen. */
    public final void cancel() {
        EligibilityView view = this.view;
        if (view != null) {
            view.close();
        }
    }

    public final void updateChat() {
        // Copies the current references into a new state object before the view is told to update.
        EligibilityState state = new EligibilityState();
        EligibilityState.EligibilityFlow flow = chatState;
        state.flow = flow;
        state.sessionData = this.chat;
        state.questionnaire = this.questionnaire;
        state.answers = this.tracker;
        state.source = this.eligibilityState;

        this.eligibility = state;
        EligibilityView view = this.view;
        if (view != null) {
            view.updateView();
        }
    }
}
