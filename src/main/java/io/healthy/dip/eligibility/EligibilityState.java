/*
 * Mutable holder for the eligibility step: which flow is active, CHAT by default, plus the
 * collected answers, the questionnaire result, session data and the source of the eligibility
 * check.
 */
package io.healthy.dip.eligibility;

import unnamed.AnswerSet;
import unnamed.EligibilityResult;
import unnamed.Session;

public final class EligibilityState {
    public EligibilityFlow flow = EligibilityFlow.CHAT;
    public AnswerSet answers;
    public EligibilityResult questionnaire;
    public Session sessionData;
    public EligibilitySource source;

    public enum EligibilityFlow {
        CHAT,
        QUESTIONNAIRE;

        EligibilityFlow() {
        }
    }

    public enum EligibilitySource {
        BOOTS_IR,
        ONLINE;

        EligibilitySource() {
        }
    }
}
