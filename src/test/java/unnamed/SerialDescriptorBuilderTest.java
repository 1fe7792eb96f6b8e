/*
 * Checks that SerialDescriptorBuilder records element names in the order they are added and
 * rejects a name that is added twice.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;

public class SerialDescriptorBuilderTest {
    @Test(expected = IllegalArgumentException.class)
    public void addsElementsAndRejectsADuplicateName() {
        SerialDescriptor string = BuiltinSerializersKt.serializer(kotlin.jvm.internal.StringCompanionObject.INSTANCE).getDescriptor();
        SerialDescriptorBuilder builder = new SerialDescriptorBuilder("Exam");
        SerialDescriptorBuilder.addElement$default(builder, "id", string, null, false, 12);
        assertEquals(List.of("id"), builder.elementNames);
        // Adding "id" a second time throws IllegalArgumentException, which is the exception the
        // test expects, so the test passes only if this line throws.
        builder.addElement("id", string, List.of(), false);
    }
}
