@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

/** Stand-in: kotlin-stdlib's RestrictedContinuationImpl, resumed through [resumeStep] with the raw result (a value or a Result.Failure). */
abstract class RestrictedStep(completion: Continuation<Any?>?) : RestrictedContinuationImpl(completion) {
    abstract fun resumeStep(result: Any?): Any?

    override fun invokeSuspend(result: Result<Any?>): Any? = resumeStep(result.value)
}
