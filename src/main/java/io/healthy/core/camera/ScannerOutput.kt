package io.healthy.core.camera

/** What the algorithm's scan of a frame gives beside its status: the id it gave the frame. */
class ScannerOutput @JvmOverloads constructor(@JvmField var currentFrameId: Int = 0)
