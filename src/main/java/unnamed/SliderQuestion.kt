package unnamed

/**
 * A question answered with one slider per named part, keyed by slider name.
 */
class SliderQuestion(val sliders: Map<String, Slider>) : Question() {
    data class Slider(val name: String) : java.io.Serializable
}
