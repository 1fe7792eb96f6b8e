package unnamed

/**
 * Sends the JSON unchanged and returns the repository's result.
 */
suspend fun sendPcpAnswers(pcpViewModel: PcpViewModel, answersJson: String): Any? {
    val questionnaireRepository = pcpViewModel.questionnaireRepository
    return questionnaireRepository.sendAnswers(answersJson)
}
