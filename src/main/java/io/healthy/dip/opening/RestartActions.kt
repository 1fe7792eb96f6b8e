package io.healthy.dip.opening

/**
 * What OpeningActivity does on top of the opening flow when restarted with the "restartAction" extra.
 */
enum class RestartActions { SURVEY }
