/*
 * A contract for decoding a T from a Decoder, whose descriptor describes the serial shape it
 * expects.
 */
package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;

public interface SerialDeserializer<T> {
    T deserialize(Decoder decoder);
    SerialDescriptor getDescriptor();
}
