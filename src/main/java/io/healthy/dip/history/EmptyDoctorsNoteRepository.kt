/*
 * Implements the doctor's note contract with no network use: both calls ignore their arguments and
 * the held client, and always return Success with empty content.
 */
package io.healthy.dip.history

import androidx.annotation.Keep
import io.healthy.dip.history.DoctorsNoteRepository.DoctorsNoteResult
import unnamed.DoctorsNoteLetterForDebugRequest
import unnamed.ApiClient

@Keep
internal class EmptyDoctorsNoteRepository(
    server: ApiClient
) : DoctorsNoteRepository(server) {
    override suspend fun getDoctorsNoteForDebug(
        doctorsNoteLetterForDebugRequest: DoctorsNoteLetterForDebugRequest
    ) = DoctorsNoteResult.Success("")

    override suspend fun getDoctorsNoteFromServer(orderId: String) = DoctorsNoteResult.Success("")
}
