package unnamed

/**
 * Marker for everything dispatched to the store.
 */
interface Action
