package io.healthy.core.exam

/** The frames are saved: the saver's listener gets the session (on the processor's handler). */
class FrameSaverFinished(private val saver: FrameSaver) : Runnable {
    override fun run() = saver.listener.onProcessed(saver.session)
}
