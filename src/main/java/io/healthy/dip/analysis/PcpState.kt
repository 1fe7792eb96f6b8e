package io.healthy.dip.analysis

/**
 * The PCP confirmation states the server reports; results screens read them by ordinal.
 */
enum class PcpState {
    PENDING,
    UNKNOWN,
    SKIPPED,
    CONFIRMED,
    UNCONFIRMED,
    NOPCP
}
