/*
 * Internal top-level helpers over kotlin-reflect internals, which the file-level suppression makes
 * reachable. They cover name quoting and joining, class lookup by fully qualified name in a
 * module, inline-class type expansion, classifier erasure, protobuf extension access and small
 * string and array utilities. JVM signatures follow one path: computeJvmSignature calls
 * signatureString, which writes each type through appendTypeDescriptor and mapToJvmType.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.io.Closeable
import java.io.Reader
import java.io.StringWriter
import java.lang.reflect.Member
import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KTypeParameter
import kotlin.reflect.jvm.internal.KTypeImpl
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.calls.Caller
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind
import kotlin.reflect.jvm.internal.impl.descriptors.ConstructorDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyGetterDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.CompositeAnnotations
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectJavaAnnotation
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectClassUtilKt
import kotlin.reflect.jvm.internal.impl.incremental.components.LookupLocation
import kotlin.reflect.jvm.internal.impl.load.java.lazy.types.JavaTypeFlexibility
import kotlin.reflect.jvm.internal.impl.load.kotlin.JvmType
import kotlin.reflect.jvm.internal.impl.load.kotlin.SignatureBuildingComponents
import kotlin.reflect.jvm.internal.impl.load.kotlin.TypeMappingConfigurationImpl
import kotlin.reflect.jvm.internal.impl.load.kotlin.TypeMappingMode
import kotlin.reflect.jvm.internal.impl.load.kotlin.MethodSignatureMappingKt
import kotlin.reflect.jvm.internal.impl.load.kotlin.DescriptorBasedTypeSignatureMappingKt.mapType
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.NameResolver
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentDescriptor
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.FqNameUnsafe
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite
import kotlin.reflect.jvm.internal.impl.renderer.KeywordStringsGenerated
import kotlin.reflect.jvm.internal.impl.resolve.DescriptorUtils
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt
import kotlin.reflect.jvm.internal.impl.resolve.InlineClassesUtilsKt
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker
import kotlin.reflect.jvm.internal.impl.types.model.TypeConstructorMarker
import kotlin.reflect.jvm.internal.impl.types.typeUtil.TypeUtilsKt
import kotlin.reflect.jvm.internal.impl.utils.FunctionsKt

/**
 * Copies the reader in chunks until read returns -1 and does not close the reader, so the caller
 * keeps ownership of it. An empty reader yields an empty string.
 */
internal fun Reader.readText(): String {
    val sw = StringWriter()
    val buffer = CharArray(DEFAULT_BUFFER_SIZE)
    var charsRead = read(buffer)
    while (charsRead >= 0) {
        sw.write(buffer, 0, charsRead)
        charsRead = read(buffer)
    }
    return sw.toString()
}

/**
 * Special names are returned as they are. Keywords, and names with any character other than a
 * letter, digit or underscore, are wrapped in backticks, so "fun" becomes `fun` and "my-name"
 * becomes `my-name`.
 */
internal fun Name.quoteIfNeeded(): String {
    if (isSpecial) return asString()
    val asString = asString()
    return if (asString in KeywordStringsGenerated.KEYWORDS || asString.any { !Character.isLetterOrDigit(it) && it != '_' }) {
        "`$asString`"
    } else asString
}

internal fun List<Name>.join() = buildString {
    for (part in this@join) {
        // Inside buildString the receiver is the builder, so a dot goes before every part except
        // the first. For example, [a, fun] gives a.`fun`, and an empty list gives "".
        if (isNotEmpty()) append(".")
        append(part.quoteIfNeeded())
    }
}

/**
 * True for an inline class other than kotlin.Result, or for a type parameter whose representative
 * upper bound is such a class. This works through mutual recursion with isSpecialClassType.
 */
internal fun KotlinType.hasSpecialClassifier(): Boolean {
    val classifier = constructor.declarationDescriptor
    return (classifier != null && InlineClassesUtilsKt.isInlineClass(classifier) && (DescriptorUtilsKt.getFqNameSafe(classifier as ClassDescriptor) != StandardNames.RESULT_FQ_NAME)) ||
            isSpecialClassType()
}

internal fun KotlinType.isSpecialClassType(): Boolean {
    val typeVariable = constructor.declarationDescriptor as? TypeParameterDescriptor ?: return false
    return TypeUtilsKt.getRepresentativeUpperBound(typeVariable).hasSpecialClassifier()
}

internal fun <E> Array<E?>.resetAt(index: Int) {
    this[index] = null
}

/**
 * Nulls the half-open range from fromIndex up to toIndex. If fromIndex is not below toIndex,
 * nothing changes.
 */
internal fun <E> Array<E?>.resetRange(fromIndex: Int, toIndex: Int) {
    var index = fromIndex
    while (index < toIndex) {
        resetAt(index)
        index++
    }
}

internal fun findClassByFqName(
    module: ModuleDescriptor,
    fqName: FqName,
    lookupLocation: LookupLocation
): ClassDescriptor? {
    // Recursion through parent names ends here, so a name whose segments never resolve returns
    // null rather than looping.
    if (fqName.isRoot()) {
        return null
    }
    // For a.b.C.D, D is first sought as a top-level classifier of package a.b.C.
    val packageView = module.getPackage(fqName.parent())
    val classifierDescriptor = packageView.memberScope.getContributedClassifier(fqName.shortName(), lookupLocation)
    val classDescriptor = classifierDescriptor as? ClassDescriptor
    if (classDescriptor != null) {
        return classDescriptor
    }
    // Not a top-level class: look for a nested class inside the class named by the parent name
    return findClassByFqName(module, fqName.parent(), lookupLocation)
        ?.unsubstitutedInnerClassesScope
        ?.getContributedClassifier(fqName.shortName(), lookupLocation) as? ClassDescriptor
}

internal val JavaTypeFlexibility.isFlexible get() = this != JavaTypeFlexibility.INFLEXIBLE

/**
 * The ASCII path changes only A to Z, so a letter such as É passes through unchanged. The other
 * path uses the full Unicode lowercasing.
 */
internal fun String.lowerCaseMaybeAscii(ascii: Boolean) = if (ascii) lowercaseAscii() else lowercase()

internal fun String.lowercaseAscii(): String {
    val result = StringBuilder(length)
    for (c in this) {
        result.append(if (c in 'A'..'Z') c.lowercaseChar() else c)
    }
    return result.toString()
}

internal fun FqName.childMaybeAscii(name: String): FqName =
    child(Name.identifier(name))

internal fun FqNameUnsafe.childSafeMaybeAscii(name: String): FqName =
    child(Name.identifier(name)).toSafe()

internal fun unhandledType(type: Any): String =
    "ClassicTypeCheckerContext couldn't handle ${type::class} $type"

internal fun StringBuilder.appendTypeDescriptor(type: KotlinType) {
    append(type.mapToJvmType())
}

@Suppress("UNCHECKED_CAST")
internal fun <E> newElementArray(capacity: Int): Array<E> {
    // A negative capacity throws IllegalArgumentException. Every slot starts as null, even though
    // the declared element type may be non-null.
    require(capacity >= 0) { "capacity must be non-negative." }
    return arrayOfNulls<Any?>(capacity) as Array<E>
}

internal fun capitalize(s: String): String {
    if (s.isEmpty()) return s
    val c = s[0]
    // Only a first character in a to z is uppercased: "abc" becomes "Abc", while "" and "élan"
    // come back unchanged.
    return if (c in 'a'..'z') c.uppercaseChar() + s.substring(1) else s
}

// Closes the resource; a failure while closing is attached to the pending cause instead of replacing it
internal fun Closeable?.closeWithCause(cause: Throwable?) {
    when {
        this == null -> {}
        // With no pending cause, an exception from close propagates to the caller.
        cause == null -> close()
        else ->
            try {
                close()
            } catch (closeException: Throwable) {
                cause.addSuppressed(closeException)
            }
    }
}

/**
 * A composite is built only when both groups have annotations. Otherwise the non-empty group, or
 * the second one, is returned as is.
 */
internal fun combineGroups(first: Annotations, second: Annotations): Annotations = when {
    first.isEmpty() -> second
    second.isEmpty() -> first
    else -> CompositeAnnotations(first, second)
}

// Returns null when a constructor is met twice, i.e. the expansion is recursive
internal fun computeExpandedType(
    context: TypeSystemContext,
    type: KotlinTypeMarker,
    visitedConstructors: HashSet<TypeConstructorMarker>
): KotlinTypeMarker? {
    val constructor = context.typeConstructor(type)
    // The set is shared across the whole recursion and is filled by it. A set reused across
    // separate calls makes any constructor already seen return null.
    if (!visitedConstructors.add(constructor)) return null
    val typeParameter = context.typeParameterClassifier(constructor)
    if (typeParameter != null) {
        val upperBound = computeExpandedType(context, context.representativeUpperBound(typeParameter), visitedConstructors)
            ?: return null
        // Nullability written on the parameter carries over to a non-null bound. For T? with bound
        // Int, the result is Int?.
        return if (!context.isNullableType(upperBound) && context.isMarkedNullable(type)) {
            context.makeNullable(upperBound)
        } else upperBound
    }
    if (!context.isInlineClass(constructor)) return type
    val underlyingType = context.underlyingType(type) ?: return null
    val expandedUnderlying = computeExpandedType(context, underlyingType, visitedConstructors) ?: return null
    // For a non-null value class wrapping String, the expanded String is returned.
    if (!context.isNullableType(type)) return expandedUnderlying
    // If the underlying type is nullable or primitive, a nullable inline type is kept as the
    // inline type itself. Otherwise the expanded type is made nullable, so a nullable value class
    // over String gives String?.
    return if (context.isNullableType(expandedUnderlying) ||
        expandedUnderlying is SimpleTypeMarker && context.isPrimitiveType(expandedUnderlying)
    ) {
        type
    } else context.makeNullable(expandedUnderlying)
}

internal fun CallableDescriptor.computeJvmSignature(): String? {
    val signatures = SignatureBuildingComponents.INSTANCE
    // Returns null for a local declaration, when the containing declaration is not a
    // ClassDescriptor, when the class name is special, or when the original is not a FunctionDescriptor.
    if (DescriptorUtils.isLocal(this)) return null
    val classDescriptor = containingDeclaration as? ClassDescriptor ?: return null
    if (classDescriptor.name.isSpecial) return null
    val realDescriptor = original as? FunctionDescriptor ?: return null
    // The class's internal name is combined with the full name, arguments and return type text
    // from signatureString.
    return signatures.signature(MethodSignatureMappingKt.getInternalName(classDescriptor), realDescriptor.signatureString())
}

/**
 * The output is the name, then the parenthesized argument types, then the return type. A
 * constructor gives <init>(…)V. With includeName false, only the parenthesized part and the return
 * type remain.
 */
internal fun FunctionDescriptor.signatureString(
    includeReturnType: Boolean = true,
    includeName: Boolean = true
): String {
    fun StringBuilder.appendName() {
        // A constructor is always named "<init>".
        val name = if (this@signatureString is ConstructorDescriptor) {
            "<init>"
        } else this@signatureString.name.asString()
        append(name)
    }

    fun StringBuilder.appendArguments() {
        append("(")
        // The extension receiver type, if present, is written before the value parameter types.
        this@signatureString.extensionReceiverParameter?.also { appendTypeDescriptor(it.type) }
        for (p in this@signatureString.valueParameters) {
            appendTypeDescriptor(p.type)
        }
        append(")")
    }

    // Because the constructor test comes first in the condition, returnType!! is never evaluated
    // for constructors. Any other function must have a known return type.
    fun StringBuilder.appendReturnType() {
        // "V" is written for a constructor, and for a Unit return that is not an inline class and not on a
        // property getter. Otherwise the return type is mapped.
        if (this@signatureString is ConstructorDescriptor ||
            KotlinBuiltIns.isUnit(this@signatureString.returnType!!) && !InlineClassesUtilsKt.isInlineClassType(this@signatureString.returnType!!) &&
            this@signatureString !is PropertyGetterDescriptor
        ) {
            append("V")
            return
        }
        appendTypeDescriptor(this@signatureString.returnType!!)
    }

    return buildString {
        if (includeName) {
            appendName()
        }
        appendArguments()
        if (includeReturnType) {
            appendReturnType()
        }
    }
}

/**
 * The first annotation whose class id matches the fully qualified name is wrapped. If none
 * matches, the result is null.
 */
internal fun Array<out Annotation>.findAnnotation(fqName: FqName): ReflectJavaAnnotation? =
    find { ReflectClassUtilKt.getClassId(it.annotationClass.java).asSingleFqName() == fqName }?.let { ReflectJavaAnnotation(it) }

internal fun Array<out Annotation>.toAnnotationList(): List<ReflectJavaAnnotation> =
    map(::ReflectJavaAnnotation)

internal val Caller<*>.arity: Int
    get() = parameterTypes.size

/**
 * The qualified name and the local flag come from the same index of the name table.
 */
internal fun NameResolver.getClassId(index: Int): ClassId =
    ClassId.fromString(getQualifiedClassName(index), isLocalClassName(index))

/**
 * The hasExtension check makes an unset extension return null rather than the extension's default
 * value.
 */
internal fun <M : GeneratedMessageLite.ExtendableMessage<M>, T : Any> GeneratedMessageLite.ExtendableMessage<M>.getExtensionOrNull(
    extension: GeneratedMessageLite.GeneratedExtension<M, T>
): T? =
    if (hasExtension(extension)) getExtension(extension) else null

@Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
internal fun <M : GeneratedMessageLite.ExtendableMessage<M>, T> GeneratedMessageLite.ExtendableMessage<M>.getRepeatedExtension(
    extension: GeneratedMessageLite.GeneratedExtension<M, List<T>>,
    index: Int
): T? {
    // Count of the repeated values first, then the value at the index
    val count = getExtensionCount(extension)
    // An index at or past the count returns null instead of reading past the list.
    return if (index < count) {
        getExtension(extension, index)
    } else {
        null
    }
}

/**
 * A class maps to itself. A type parameter erases to the first bound that is a class rather than
 * an interface or annotation, and falls back to the first bound. It maps to Any when there are no
 * bounds.
 */
internal fun KClassifier.jvmErasure(): KClass<*> = when (this) {
    is KClass<*> -> this
    is KTypeParameter -> {
        val upperBounds = upperBounds
        // Prefer a bound that is a class, not an interface or an annotation class
        val upperBound = upperBounds.firstOrNull {
            // Each bound is assumed to be a KTypeImpl so its descriptor can be read.
            val classDescriptor = (it as KTypeImpl).type.constructor.declarationDescriptor as? ClassDescriptor
            classDescriptor != null &&
                    classDescriptor.kind != ClassKind.INTERFACE &&
                    classDescriptor.kind != ClassKind.ANNOTATION_CLASS
        } ?: upperBounds.firstOrNull()
        // A bound that is itself a type parameter is erased recursively. For T : Number, the
        // result is Number. For T : Comparable<T>, no bound is a class, so Comparable is used.
        if (upperBound != null) {
            upperBound.classifier?.jvmErasure()
                ?: throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $upperBound")
        } else {
            Any::class
        }
    }
    else -> throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this")
}

internal fun NameResolver.getName(index: Int): Name =
    Name.guessByFirstCharacter(getString(index))

/**
 * Climbs containers until it reaches a class whose container is a package, which gives the
 * outermost class. For f in class B nested in A, the result is A. It returns null for a
 * declaration with no container or for a package fragment.
 */
internal fun DeclarationDescriptor.findOuterClass(): ClassifierDescriptor? {
    val containingClass = containingDeclaration ?: return null
    if (this is PackageFragmentDescriptor) {
        return null
    }
    val containingClassDescriptor = containingClass.containingDeclaration as? PackageFragmentDescriptor
    return if (containingClassDescriptor != null) {
        containingClass as? ClassifierDescriptor
    } else {
        containingClass.findOuterClass()
    }
}

internal fun Member.hasNoDeclaringClass(): Boolean =
    declaringClass == null

/**
 * The class chain is matched by canonical name, so subclasses also count. The check needs no
 * compile-time reference to that class.
 */
internal fun isProcessCanceled(throwable: Throwable): Boolean {
    var clazz: Class<*>? = throwable.javaClass
    while (clazz != null) {
        if (clazz.canonicalName == "com.intellij.openapi.progress.ProcessCanceledException") {
            return true
        }
        clazz = clazz.superclass
    }
    return false
}

/**
 * The index must be within the string. asciiOnly limits a true result to A to Z, while the other
 * path accepts any Unicode uppercase letter.
 */
internal fun String.isUpperCaseCharAt(index: Int, asciiOnly: Boolean): Boolean {
    val c = this[index]
    return if (asciiOnly) c in 'A'..'Z' else Character.isUpperCase(c)
}

internal fun <T> iterator(array: Array<T>): Iterator<T> {
    return array.iterator()
}

/**
 * The type is mapped in default mode with the default configuration. The null argument and the
 * do-nothing function fill the remaining hooks.
 */
internal fun KotlinType.mapToJvmType(): JvmType {
    return mapType(
        this,
        JvmTypeFactory,
        TypeMappingMode.DEFAULT,
        TypeMappingConfigurationImpl.INSTANCE,
        null,
        FunctionsKt.getDO_NOTHING_3()
    )
}
