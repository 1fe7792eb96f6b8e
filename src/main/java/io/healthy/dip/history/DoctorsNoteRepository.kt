/*
 * Defines how a doctor's note letter is fetched, by order id or through a debug request. Each call
 * returns Success with the letter text or Failure.
 */
package io.healthy.dip.history

import androidx.annotation.Keep
import unnamed.DoctorsNoteLetterForDebugRequest
import unnamed.ApiClient

@Keep
abstract class DoctorsNoteRepository(
    var server: ApiClient
) {

    abstract suspend fun getDoctorsNoteForDebug(
        doctorsNoteLetterForDebugRequest: DoctorsNoteLetterForDebugRequest
    ): DoctorsNoteResult

    abstract suspend fun getDoctorsNoteFromServer(orderId: String): DoctorsNoteResult

    sealed class DoctorsNoteResult {

        data class Success(val letterContent: String) : DoctorsNoteResult()

        /**
         * isRecoverable is false unless the caller sets it.
         */
        data class Failure(val isRecoverable: Boolean = false) : DoctorsNoteResult()
    }

}
