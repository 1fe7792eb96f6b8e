package unnamed

/** The PCP screen, drawn again whenever its view model's state changes. */
interface PcpRenderer {
    fun renderState()
}
