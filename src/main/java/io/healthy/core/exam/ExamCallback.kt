package io.healthy.core.exam

import io.healthy.urine.model.Model

/**
 * BaseService's exam-results callback (its Server.ResponseCallback for getExamResults), named so that
 * TaskRunnable kind 18 can reach the service's store through `this$0`.
 */
open class ExamCallback(@JvmField val `this$0`: StoreHolder) {
    interface StoreHolder {
        val store: Model
    }
}
