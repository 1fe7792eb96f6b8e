package unnamed;

import java.util.Collection;
import java.util.Set;

public final class StaticScopeCollector extends GraphSearch.NodeHandler {
    public final DeclaredClass scope;
    public final Set<Object> collected;
    public final Mapper<StaticScope, Collection<Object>> mapper;

    public StaticScopeCollector(DeclaredClass scope, Set<Object> contributedDeclarations, Mapper<? super StaticScope, ? extends Collection<Object>> mapper) {
        this.scope = scope;
        this.collected = contributedDeclarations;
        this.mapper = (Mapper<StaticScope, Collection<Object>>) mapper;
    }

    @Override
    public Object result() {
        // The real output is what visit adds to the caller's collected set.
        return UnitValue.INSTANCE;
    }

    // Returns false once the node's static scope has been collected, true otherwise.
    @Override
    public boolean visit(Object o) {
        DeclaredClass current = (DeclaredClass) o;
        NullChecks.checkParameter(current, "current");
        // The starting scope node never contributes its own declarations.
        if (current != scope) {
            StaticScope staticScope = current.getStaticScope();
            NullChecks.checkExpression(staticScope, "current.staticScope");
            // Static scopes of other kinds are passed over without adding anything.
            if (!(staticScope instanceof CollectableStaticScope)) return true;
            // Adds into the caller's set, so duplicates collapse and the caller sees the additions
            // directly.
            collected.addAll(mapper.invoke(staticScope));
            return false;
        }
        return true;
    }

}
