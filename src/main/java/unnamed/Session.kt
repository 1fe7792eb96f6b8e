package unnamed

/**
 * A running chat conversation, as a chat host hands it to the chat screen.
 */
interface Session
