/*
 * Passes a processed session to the service's executor as a ProcessedTask, so the follow-up runs
 * on the service's worker thread.
 */
package io.healthy.core.exam;

import unnamed.ExamSession;
import unnamed.ProcessedTask;

public class ProcessedListener implements ExamProcessor.Listener {
    public final BaseService service;

    public ProcessedListener(BaseService service) {
        this.service = service;
    }

    @Override
    public void onProcessed(ExamSession examSession) {
        service.postTask(new ProcessedTask(service, examSession));
    }
}
