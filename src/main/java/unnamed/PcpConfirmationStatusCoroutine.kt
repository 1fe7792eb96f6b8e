package unnamed

/**
 * Suspend block run by [PcpViewModelImpl.getPcpConfirmationStatus]: asks the
 * questionnaire repository for the PCP confirmation status.
 */
fun PcpViewModelImpl.getPcpConfirmationStatusBlock(): suspend () -> Any? = {
    questionnaireRepository.getPcpConfirmationStatus()
}
