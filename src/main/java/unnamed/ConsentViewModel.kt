package unnamed

/**
 * What the consent screen's clicks use; only the analytics the back button logs to is here.
 */
class ConsentViewModel(@JvmField val analytics: Analytics)
