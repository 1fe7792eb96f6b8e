package io.healthy.core.exam

import unnamed.ScanPresenter

/** Hears how an exam upload ended; the service keeps the outcome. */
class UploadCallback(val service: ScanPresenter.ExamService) {
    fun onDone(success: Boolean) {
        service.uploaded = success
    }
}
