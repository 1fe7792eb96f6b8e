package unnamed

/** Tells a screen's chat that something it may wait for has happened. */
object EventReporter {
    fun report(name: String, sender: Session) = sender.sendEvent(Session.Event(name))
}

/** Whether a chat host keeps its chat locked; hosts without their own policy use [DefaultLockPolicy]. */
interface LockPolicy

object DefaultLockPolicy : LockPolicy
