package unnamed

import java.io.Serializable

/**
 * One question of a questionnaire; each kind the form draws is a subclass.
 */
abstract class Question : Serializable {
    open val title: String? get() = null

    /** The save button: whether it shows, and its text. */
    open val buttonConfig: ButtonConfig? get() = null

    class ButtonConfig(val visible: Boolean, val text: String?) : Serializable
}
