package unnamed

import kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker
import kotlin.reflect.jvm.internal.impl.types.model.TypeConstructorMarker
import kotlin.reflect.jvm.internal.impl.types.model.TypeParameterMarker

/** Stand-in: kotlin-reflect's TypeSystemCommonBackendContext, with the calls the inline-class expansion makes as plain functions. */
interface TypeSystemContext {
    fun typeConstructor(type: KotlinTypeMarker): TypeConstructorMarker
    fun typeParameterClassifier(constructor: TypeConstructorMarker): TypeParameterMarker?
    fun representativeUpperBound(typeParameter: TypeParameterMarker): KotlinTypeMarker
    fun isNullableType(type: KotlinTypeMarker): Boolean
    fun isMarkedNullable(type: KotlinTypeMarker): Boolean
    fun makeNullable(type: KotlinTypeMarker): KotlinTypeMarker
    fun isInlineClass(constructor: TypeConstructorMarker): Boolean
    fun underlyingType(type: KotlinTypeMarker): KotlinTypeMarker?
    fun isPrimitiveType(type: SimpleTypeMarker): Boolean
}
