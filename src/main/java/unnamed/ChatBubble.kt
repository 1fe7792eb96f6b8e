package unnamed

/**
 * The look of a chat screen's bubbles, as the screen hosting the chat supplies it.
 */
interface ChatBubble
