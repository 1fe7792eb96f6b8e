/*
 * Runs a suspend task on the provider's io dispatcher, inside a main-dispatcher coroutine under
 * the given job, then passes its result to onResult on main.
 */
@file:JvmName("CoroutinesExtensionsKt")

package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun <T> DispatcherProvider.processIoTask(
    job: Job,
    ioTask: suspend () -> T,
    onResult: ((T) -> Unit)?
) {
    CoroutineScope(main).launch(job) {
        val result = withContext(io) {
            ioTask()
        }
        onResult?.invoke(result)
    }
}
