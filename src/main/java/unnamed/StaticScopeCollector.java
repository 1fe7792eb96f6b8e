/*
 * Serves as the node handler for a DFS over class descriptors and gathers declarations from the
 * static scopes of classes other than the starting one. For each node, beforeChildren checks
 * whether the node's static scope is a LazyJavaStaticClassScope. If it is, the handler adds the
 * mapper's results to the caller's set and stops descent below that node; otherwise the walk
 * continues into the node's children.
 */
package unnamed;

import java.util.Collection;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaStaticClassScope;
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope;
import kotlin.reflect.jvm.internal.impl.utils.DFS;

public final class StaticScopeCollector extends DFS.AbstractNodeHandler {
    public final ClassDescriptor scope;
    public final Set<Object> collected;
    public final Function1<MemberScope, Collection<Object>> mapper;

    public StaticScopeCollector(ClassDescriptor scope, Set<Object> contributedDeclarations, Function1<? super MemberScope, ? extends Collection<Object>> mapper) {
        this.scope = scope;
        this.collected = contributedDeclarations;
        // The unchecked cast narrows the wildcard type so that invoke can be called with a
        // MemberScope and returns Collection<Object>.
        this.mapper = (Function1<MemberScope, Collection<Object>>) mapper;
    }

    @Override
    public Object result() {
        // The real output is what beforeChildren adds to the caller's collected set.
        return Unit.INSTANCE;
    }

    // Returns false once the node's static scope has been collected, true otherwise.
    @Override
    public boolean beforeChildren(Object o) {
        ClassDescriptor current = (ClassDescriptor) o;
        Intrinsics.checkNotNullParameter(current, "current");
        // The starting class is never collected from, but returning true lets the walk still reach
        // its children.
        if (current != scope) {
            MemberScope staticScope = current.getStaticScope();
            Intrinsics.checkNotNullExpressionValue(staticScope, "current.staticScope");
            // A static scope of any other kind adds nothing, and the walk still visits that node's
            // children.
            if (!(staticScope instanceof LazyJavaStaticClassScope)) return true;
            // Because collected is a Set, a declaration that several nodes contribute is kept only
            // once, as decided by its equals.
            collected.addAll(mapper.invoke(staticScope));
            return false;
        }
        return true;
    }

}
