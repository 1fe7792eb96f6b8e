package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.DescriptorVisibility
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility
import kotlin.reflect.jvm.internal.impl.load.java.JavaDescriptorVisibilities

/** Stand-in: kotlin-reflect's private map from the Java visibilities to their descriptor visibilities. */
object VisibilityMappings {
    val originalMappings: Map<Visibility, DescriptorVisibility> = listOf(
        JavaDescriptorVisibilities.PACKAGE_VISIBILITY,
        JavaDescriptorVisibilities.PROTECTED_STATIC_VISIBILITY,
        JavaDescriptorVisibilities.PROTECTED_AND_PACKAGE
    ).associateBy { it.delegate }
}
