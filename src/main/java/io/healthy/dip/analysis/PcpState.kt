package io.healthy.dip.analysis

/**
 * The PCP confirmation states the server reports.
 */
enum class PcpState {
    PENDING,
    UNKNOWN,
    SKIPPED,
    CONFIRMED,
    UNCONFIRMED,
    NOPCP
}
