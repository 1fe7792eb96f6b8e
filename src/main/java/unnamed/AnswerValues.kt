package unnamed

/**
 * An answer made of named numeric values, such as one per slider.
 */
data class AnswerValues(val values: Map<String, Value>) : Answer {
    data class Value(val name: String, val value: Int) : java.io.Serializable
}
