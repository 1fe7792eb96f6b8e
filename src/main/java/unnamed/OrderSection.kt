package unnamed

/**
 * The chat sections an order runs, as the next-flow answer gives them.
 */
class OrderSection {
    enum class Type { INSTRUCTION, ANALYSIS, SYMPTOMS }
}

sealed class OrderValue {
    abstract val value: String

    data class Instruction(override val value: String) : OrderValue()
    data class Analysis(override val value: String) : OrderValue()
    data class Symptoms(override val value: String) : OrderValue() {
        /** Whether a doctor reviews the symptoms: the section's value "true". */
        val isActive: Boolean get() = value.toBoolean()
    }
}
