package io.healthy.urine.core

import kotlinx.serialization.Serializable

/**
 * The next-flow answer: which chat sections the order runs, and its server properties.
 */
@Serializable
data class NextFlowResponse(
    val chatDependencies: ChatDependencies = ChatDependencies(),
    val serverProperties: ServerProperties? = null,
) {
    @Serializable
    data class ChatDependencies(
        val instructions: Section? = null,
        val analysis: Section? = null,
        val symptoms: Section? = null,
    )

    /**
     * One chat section; [value] names the flow the section runs.
     */
    @Serializable
    data class Section(val value: String)

    @Serializable
    data class ServerProperties(val flowId: String? = null, val value: Boolean? = null)
}
