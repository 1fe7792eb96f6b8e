/*
 * Collects the elements of a serial descriptor. Each added element's name, descriptor, annotations
 * and optional flag go into four parallel lists at the same index. A set of names rejects a
 * duplicate before anything is appended, so the lists stay aligned.
 */
package unnamed;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlinx.serialization.descriptors.SerialDescriptor;

public final class SerialDescriptorBuilder {
    /**
     * Class-level annotations, kept separate from the per-element ones; they start as the shared
     * empty list.
     */
    public List<? extends Annotation> annotations = EmptyList.INSTANCE;
    public final List<String> elementNames;
    public final List<List<Annotation>> elementAnnotations;
    public final Set<String> uniqueNames;
    public final List<SerialDescriptor> elementDescriptors;
    public final List<Boolean> elementOptionals;

    public SerialDescriptorBuilder(String str) {
        this.elementNames = new ArrayList();
        this.uniqueNames = new HashSet();
        this.elementDescriptors = new ArrayList();
        this.elementAnnotations = new ArrayList();
        this.elementOptionals = new ArrayList();
    }

    /**
     * Default-argument bridge: bit 4 of the mask substitutes empty annotations, and bit 8
     * substitutes false for optional. A mask of 12 defaults both, while 0 passes every argument
     * through.
     */
    public static void addElement$default(SerialDescriptorBuilder serialDescriptorBuilder, String str, SerialDescriptor serialDescriptor, List list, boolean z, int i) {
        if ((i & 4) != 0) {
            list = EmptyList.INSTANCE;
        }
        if ((i & 8) != 0) {
            z = false;
        }
        serialDescriptorBuilder.addElement(str, serialDescriptor, list, z);
    }

    public final void addElement(String elementName, SerialDescriptor serialDescriptor, List<Annotation> list, boolean z) {
        Intrinsics.checkNotNullParameter(elementName, "elementName");
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        Intrinsics.checkNotNullParameter(list, "annotations");
        // Set.add returns false for a name already present. For example, adding "id" twice throws
        // on the second call and leaves all lists unchanged.
        if (this.uniqueNames.add(elementName)) {
            this.elementNames.add(elementName);
            this.elementDescriptors.add(serialDescriptor);
            this.elementAnnotations.add(list);
            this.elementOptionals.add(z);
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Element with name '");
            stringBuilder.append(elementName);
            stringBuilder.append("' is already registered");
            throw new IllegalArgumentException(stringBuilder.toString().toString());
        }
    }
}
