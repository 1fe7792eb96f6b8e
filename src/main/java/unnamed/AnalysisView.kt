package unnamed

/** The analysis screen as its view model drives it. */
interface AnalysisView {
    fun openSymptoms()
    fun openEligibility()
    fun openPcp()
    fun openResults()
    fun onSupportRequested()
    fun render()
}
