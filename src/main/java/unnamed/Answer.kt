package unnamed

import java.io.Serializable

/**
 * The user's answer to one question; each kind of answer implements it.
 */
interface Answer : Serializable
