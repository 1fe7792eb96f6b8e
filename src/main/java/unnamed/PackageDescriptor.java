/*
 * Represents a Java package in Kotlin reflection's Java structure model, known only by its fully
 * qualified name. It reports no classes, subpackages or annotations and is never deprecated. Two
 * instances are equal exactly when their names are equal, and hashCode follows the same name, so
 * instances can serve as map keys or set members.
 */
package unnamed;

import java.util.Collection;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectJavaElement;
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotation;
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClass;
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaPackage;
import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.name.Name;

public final class PackageDescriptor extends ReflectJavaElement implements JavaPackage {
    public final FqName fqName;

    public PackageDescriptor(FqName fqName) {
        this.fqName = fqName;
    }

    /**
     * findAnnotation always returns null and every collection getter returns EmptyList.INSTANCE.
     */
    @Override
    public JavaAnnotation findAnnotation(FqName classId) {
        return null;
    }

    @Override
    public FqName getFqName() {
        return this.fqName;
    }

    @Override
    public Collection<JavaPackage> getSubPackages() {
        return EmptyList.INSTANCE;
    }

    @Override
    public boolean isDeprecatedInJavaDoc() {
        return false;
    }

    @Override
    public Collection getAnnotations() {
        return EmptyList.INSTANCE;
    }

    @Override
    public Collection<JavaClass> getClasses(Function1<? super Name, Boolean> nameFilter) {
        Intrinsics.checkNotNullParameter(nameFilter, "nameFilter");
        return EmptyList.INSTANCE;
    }

    @Override
    public boolean equals(Object obj) {
        // Only another PackageDescriptor with an equal fqName is equal; a different JavaPackage
        // implementation never is.
        return (obj instanceof PackageDescriptor) && Intrinsics.areEqual(this.fqName, ((PackageDescriptor) obj).fqName);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both depend only on fqName.
        return this.fqName.hashCode();
    }

    @Override
    public String toString() {
        // For the package kotlin.collections this gives "unnamed.PackageDescriptor:
        // kotlin.collections".
        return PackageDescriptor.class.getName() + ": " + this.fqName;
    }
}
