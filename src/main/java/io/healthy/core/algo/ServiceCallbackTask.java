/*
 * Runs on the manager's handler after an exam run and posts a StartExamTask for the request's
 * service and session to that service.
 */
package io.healthy.core.algo;

import io.healthy.core.exam.BaseService;

import unnamed.ExamResultCallback;
import unnamed.ExamSession;
import unnamed.StartExamTask;

public class ServiceCallbackTask implements Runnable {

    public final AlgoManager.ExamRequest request;

    public ServiceCallbackTask(AlgoManager manager, AlgoManager.ExamRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        // The request must be an ExamResultCallback; any other type throws ClassCastException.
        ExamResultCallback callback = (ExamResultCallback) this.request;
        BaseService service = callback.service;
        ExamSession session = callback.session;
        int flags = BaseService.DEFAULT_FLAGS;
        service.postTask(new StartExamTask(service, session));
    }
}
