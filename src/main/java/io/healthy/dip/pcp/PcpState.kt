package io.healthy.dip.pcp

/** Where the PCP questionnaire is: being answered, its answers being sent, or done. */
enum class PcpState { PCP_QUESTIONNAIRE, PCP_SENDING, PCP_FINISHED }

/** Why the PCP screen shows an error dialog. */
enum class PcpError { FETCH_ERROR, PCP_ERROR, COMMUNICATION_ERROR, TIMEOUT }

/** Runs the block in one transaction of this manager. */
inline fun androidx.fragment.app.FragmentManager.transact(block: androidx.fragment.app.FragmentTransaction.() -> Unit) =
    beginTransaction().block()
