/*
 * Writes each enum constant as its lowercased name and reads it back by uppercasing the input, so
 * round-trips only work when constant names are all uppercase.
 */
package io.healthy.urine.model

import java.util.Locale

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

open class EnumSerializer<E : Enum<E>>(private val values: Array<E>) :
    KSerializer<E> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("Enum") {
            element<String>("name")
        }

    override fun deserialize(decoder: Decoder): E {
        val name = decoder.decodeString()
        // Input matching ignores case ("Red" finds RED); first throws NoSuchElementException when
        // no constant matches.
        return values.first {
            it.name == name.uppercase(Locale.ROOT)
        }
    }

    override fun serialize(encoder: Encoder, value: E) {
        encoder.encodeString(value.name.lowercase(Locale.ROOT))
    }
}
