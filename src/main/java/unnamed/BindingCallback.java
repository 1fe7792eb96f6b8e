/*
 * Zero-argument lambda run when a bubble item animation ends; it resets the holder's horizontal
 * scale and then finishes the holder.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class BindingCallback extends Lambda<Unit> implements Function0<Unit> {
    @Override
    public Unit invoke() {
        BubbleItemAnimator.resetScaleX(owner, params);
        // finish receives the animator's runningAppearances alongside the holder.
        BubbleAnimatorActionsKt.finish(owner, owner.runningAppearances, params);
        return Unit.INSTANCE;
    }

    public final BubbleItemAnimator owner;
    public final AnimatedHolder params;

    public BindingCallback(BubbleItemAnimator owner, AnimatedHolder params) {
        super(0);
        this.owner = owner;
        this.params = params;
    }
}
