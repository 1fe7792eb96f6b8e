/*
 * Adapts a Kotlin no-argument function to Runnable: kind 0 invokes the target directly, and any
 * other kind reads InitGuard.value first and then invokes it. The invoke result is discarded.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class BoundRunnable implements Runnable {
    public final int kind;
    public final Function0 target;

    public BoundRunnable(Function0 target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                target.invoke();
                return;
            default:
                Function0 target = this.target;
                // reading the field makes sure InitGuard is initialized first
                int i = InitGuard.value;
                target.invoke();
                return;
        }
    }
}
