package unnamed

import java.io.Serializable

/**
 * One question of a questionnaire; each kind the form draws is a subclass.
 */
abstract class Question : Serializable
