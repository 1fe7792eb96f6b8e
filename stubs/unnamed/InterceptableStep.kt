@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl

/** Stand-in: kotlin-stdlib's ContinuationImpl with its context and intercepted step in the open, resumed through [resumeStep] with the raw result. */
abstract class InterceptableStep(completion: Continuation<Any?>?, val stepContext: CoroutineContext?) : BaseContinuationImpl(completion) {
    var interceptedCache: Continuation<Any?>? = null

    override val context: CoroutineContext
        get() = stepContext!!

    abstract fun resumeStep(result: Any?): Any?

    override fun invokeSuspend(result: Result<Any?>): Any? = resumeStep(result.value)
}
