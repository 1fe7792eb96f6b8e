package unnamed

/**
 * Moves between the app's screens; the eligibility presenter takes one but calls none of it.
 */
class Navigator
