/*
 * Adapters that BubbleItemAnimator's animations call back into. AnimatorListener turns each
 * Animator callback into an optional lambda, and the action classes are those lambdas for each
 * kind of animation: moves, alpha, translate and size changes. End actions go through finish,
 * which takes the holder off the matching running list (runningMoves, runningAdds or
 * runningChanges), reports the holder finished, then lets the animator report that it is idle. The
 * relay actions forward a ValueAnimator's events to another AnimatorListener, and
 * SizeUpdateListener resizes the outline on each frame.
 */
package unnamed

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewPropertyAnimator

/**
 * The listeners and actions BubbleItemAnimator hangs on its animations. Start actions report the
 * start; cancel actions put the holder in its end state; end actions take it off its running
 * list and report it finished.
 */
class AnimatorListener(
    private val onRepeat: (() -> Unit)? = null,
    private val onStart: (() -> Unit)? = null,
    private val onEnd: (() -> Unit)? = null,
    private val onCancel: (() -> Unit)? = null
) : Animator.AnimatorListener {
    /** Bit 1 of [mask] leaves [onRepeat] out. */
    constructor(onRepeat: (() -> Unit)?, onStart: () -> Unit, onEnd: () -> Unit, onCancel: () -> Unit, mask: Int) :
        this(if (mask and 1 != 0) null else onRepeat, onStart, onEnd, onCancel)

    /**
     * None of the callbacks reads its Animator argument, which is why the relay actions can pass
     * null.
     */
    override fun onAnimationRepeat(animation: Animator?) { onRepeat?.invoke() }
    override fun onAnimationStart(animation: Animator?) { onStart?.invoke() }
    override fun onAnimationEnd(animation: Animator?) { onEnd?.invoke() }
    override fun onAnimationCancel(animation: Animator?) { onCancel?.invoke() }
}

/**
 * The holder is removed before anything is reported, so when dispatchFinishedIfIdle runs, this
 * holder is no longer in its running list.
 */
fun finish(animator: BubbleItemAnimator, running: MutableList<AnimatedHolder>, holder: AnimatedHolder) {
    running.remove(holder)
    animator.dispatchAnimationFinished(holder)
    BubbleItemAnimator.dispatchFinishedIfIdle(animator)
}

class MoveStartAction(private val animator: ViewPropertyAnimator, private val owner: BubbleItemAnimator, private val holder: AnimatedHolder) : () -> Unit {
    /**
     * Reports only the start; the ViewPropertyAnimator passed in is kept but not read here.
     */
    override fun invoke() = owner.dispatchMoveStarting(holder)
}

class MoveEndAction(private val owner: BubbleItemAnimator, private val holder: AnimatedHolder) : () -> Unit {
    override fun invoke() = finish(owner, owner.runningMoves, holder)
}

class MoveCancelAction(private val owner: BubbleItemAnimator, private val holder: AnimatedHolder) : () -> Unit {
    /**
     * On cancel the holder's Y translation is reset; taking it off runningMoves is left to
     * MoveEndAction.
     */
    override fun invoke() = BubbleItemAnimator.resetTranslationY(owner, holder)
}

class AlphaStartAction(private val holder: AnimatedHolder, private val owner: BubbleItemAnimator) : () -> Unit {
    override fun invoke() = owner.dispatchAddStarting(holder)
}

class AlphaCancelAction(private val owner: BubbleItemAnimator, private val holder: AnimatedHolder) : () -> Unit {
    override fun invoke() = BubbleItemAnimator.resetScaleX(owner, holder)
}

/**
 * A translate start is reported to the owner as an add starting, just like an alpha start.
 */
class TranslateStartAction(private val holder: AnimatedHolder, private val owner: BubbleItemAnimator) : () -> Unit {
    override fun invoke() = owner.dispatchAddStarting(holder)
}

class TranslateEndAction(private val owner: BubbleItemAnimator, private val holder: AnimatedHolder) : () -> Unit {
    override fun invoke() = finish(owner, owner.runningAdds, holder)
}

class TranslateCancelAction(private val owner: BubbleItemAnimator, private val holder: AnimatedHolder) : () -> Unit {
    /**
     * Resets both alpha and translation, putting the holder in its end state before any end action
     * removes it.
     */
    override fun invoke() = BubbleItemAnimator.resetAlphaAndTranslation(owner, holder)
}

class SizeStartAction(private val owner: BubbleItemAnimator, private val outline: View, private val holder: AnimatedHolder) : () -> Unit {
    override fun invoke() = owner.dispatchAddStarting(holder)
}

class SizeEndAction(private val owner: BubbleItemAnimator, private val holder: AnimatedHolder) : () -> Unit {
    override fun invoke() {
        // The content alpha is restored before the holder is taken off runningChanges and reported
        // finished.
        BubbleItemAnimator.restoreContentAlpha(owner, holder)
        finish(owner, owner.runningChanges, holder)
    }
}

class SizeCancelAction(private val owner: BubbleItemAnimator, private val holder: AnimatedHolder) : () -> Unit {
    /**
     * Cancel only restores the content alpha; taking the holder off runningChanges is left to
     * SizeEndAction.
     */
    override fun invoke() = BubbleItemAnimator.restoreContentAlpha(owner, holder)
}

/** The grow's ValueAnimator passes its repeat, start, end and cancel on to the outline's [listener]. */
class RelayRepeatAction(private val listener: AnimatorListener) : () -> Unit {
    override fun invoke() = listener.onAnimationRepeat(null)
}

class RelayStartAction(
    private val owner: BubbleItemAnimator,
    private val holder: AnimatedHolder,
    private val animator: ValueAnimator,
    private val listener: AnimatorListener
) : () -> Unit {
    /**
     * Unlike the other relays, this one passes the real ValueAnimator, though AnimatorListener
     * ignores it.
     */
    override fun invoke() = listener.onAnimationStart(animator)
}

class RelayEndAction(private val listener: AnimatorListener) : () -> Unit {
    override fun invoke() = listener.onAnimationEnd(null)
}

class RelayCancelAction(private val listener: AnimatorListener) : () -> Unit {
    override fun invoke() = listener.onAnimationCancel(null)
}

/** Sizes the outline from its start size toward start + difference as the grow runs. */
class SizeUpdateListener(
    private val widthDiff: Int,
    private val heightDiff: Int,
    private val view: View,
    private val startWidth: Int,
    private val startHeight: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The cast requires a ValueAnimator that animates Float values; any other value type
        // throws ClassCastException. Example: start 100x40 with diffs 60 and 20 at fraction 0.5
        // gives 130x50. A width of 100 + 15 * 0.5 = 107.5 becomes 107, because toInt truncates.
        val fraction = animation.animatedValue as Float
        view.updateLayoutSize((startWidth + widthDiff * fraction).toInt(), (startHeight + heightDiff * fraction).toInt())
    }
}
