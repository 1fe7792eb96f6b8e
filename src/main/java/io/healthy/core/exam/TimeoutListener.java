/*
 * Turns a processed exam into a timed-out one: it applies the algorithm output, marks the exam
 * EXAM_TIMEOUT, stores it in the queue and posts a TimeoutTask.
 */
package io.healthy.core.exam;

import unnamed.ExamSession;
import unnamed.TimeoutTask;

public class TimeoutListener implements ExamProcessor.Listener {
    public final BaseService service;

    public TimeoutListener(BaseService service) {
        this.service = service;
    }

    @Override
    public void onProcessed(ExamSession examSession) {
        service.decrementPending();
        service.algoRunner.applyOutput(examSession);
        // Assigned directly rather than through setExamState, so no state-changed notification
        // goes to the binder.
        examSession.state = ExamState2.EXAM_TIMEOUT;
        service.examQueue.store(examSession);
        service.incrementPending();
        service.postTask(new TimeoutTask(service));
    }

}
