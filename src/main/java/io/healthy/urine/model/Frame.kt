/*
 * Describes one serialized captured frame: its dimensions, timing, torch and white-balance
 * settings, and its list of point coordinates.
 */
package io.healthy.urine.model

import kotlinx.serialization.Serializable

@Serializable
data class Frame(
    var index: Int,
    var width: Int,
    var height: Int,
    var createdAt: Long,
    var elapsedTime: Long,
    var settings: Settings,
    var points: List<Pair<Float, Float>>
) {
    @Serializable
    data class Settings(var torch: Boolean, var whiteBalanceOverride: Boolean = false)
}
