package io.healthy.core.algo

/**
 * The scan's preview geometry, used to map algorithm points onto the preview (set when the preview is
 * ready), and the receiver of each algorithm result.
 */
class AlgoProcessor {
    var viewWidth = 0
    var viewHeight = 0
    var scale = 1f
    var offsetX = 0f
    var rotation = 0

    /** Gets each algorithm result on the main thread (TaskRunnable kind 17). */
    interface ResultListener
}
