package unnamed;

import java.util.Collection;

public final class PackageDescriptor extends d42 implements fw0 {
    public final gk0 fqName;

    public PackageDescriptor(gk0 fqName) {
        this.fqName = fqName;
    }

    /**
     * k always returns null and every collection getter returns EmptyLists.g.
     */
    @Override
    public vu0 k(gk0 classId) {
        return null;
    }

    @Override
    public gk0 f() {
        return this.fqName;
    }

    @Override
    public Collection<fw0> t() {
        return EmptyLists.g;
    }

    @Override
    public boolean x() {
        return false;
    }

    @Override
    public Collection l() {
        return EmptyLists.g;
    }

    @Override
    public Collection<fv0> R(rl0<? super hi1, Boolean> nameFilter) {
        lb0.m(nameFilter, "nameFilter");
        return EmptyLists.g;
    }

    /**
     * Equality and the hash code depend only on fqName, so two descriptors with the same name are
     * interchangeable as map or set keys.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof PackageDescriptor) && lb0.i(this.fqName, ((PackageDescriptor) obj).fqName);
    }

    @Override
    public int hashCode() {
        return this.fqName.hashCode();
    }

    @Override
    public String toString() {
        return PackageDescriptor.class.getName() + ": " + this.fqName;
    }
}
