package unnamed

/**
 * Sends the stored PCP answers for the given order id and returns the repository's result.
 */
suspend fun sendPcpAnswers(pcpViewModel: PcpViewModelImpl, orderId: String?): Any? {
    val questionnaireRepository = pcpViewModel.questionnaireRepository
    return questionnaireRepository.setPcpAnswers(orderId)
}
