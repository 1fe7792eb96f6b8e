package unnamed

import kotlin.reflect.jvm.internal.impl.load.kotlin.JvmType

/** Stand-in: kotlin-reflect's JvmTypeFactoryImpl (private there), handed on from kotlin-reflect itself. */
@Suppress("UNCHECKED_CAST")
object JvmTypeFactory : kotlin.reflect.jvm.internal.impl.load.kotlin.JvmTypeFactory<JvmType> by (
    Class.forName("kotlin.reflect.jvm.internal.impl.load.kotlin.JvmTypeFactoryImpl").getDeclaredField("INSTANCE")
        .apply { isAccessible = true }.get(null) as kotlin.reflect.jvm.internal.impl.load.kotlin.JvmTypeFactory<JvmType>
)
