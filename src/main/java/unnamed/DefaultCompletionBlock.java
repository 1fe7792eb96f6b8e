/*
 * Shared no-argument function that does nothing and returns Unit; resetAppState$default passes it
 * when mask bit 0x10 is set.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DefaultCompletionBlock extends Lambda implements Function0 {
    public static final DefaultCompletionBlock INSTANCE = new DefaultCompletionBlock();

    public DefaultCompletionBlock() {
        super(0);
    }

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
