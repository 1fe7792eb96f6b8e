/*
 * Animates chat bubble rows in a RecyclerView. animateAdd, animateMove and animateRemove queue
 * holders, and runPendingAnimations then starts all their animations together. Each added holder
 * takes one of three paths: a grow that resizes the outline from typing-bubble dimensions to its
 * measured size, a change that fades content and outline and slides the avatar down, or a plain
 * fade-in with the divider lines scaling out. Pending lists hold holders between the animate calls
 * and runPendingAnimations, running lists hold them while animations play, and isRunning reads
 * only the running lists. After animateMove sets useDelay, later appearance and outline fades
 * start 350 ms late.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import io.healthy.dip.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class BubbleItemAnimator extends SimpleItemAnimator {
    /**
     * Only animateMove writes this field in this class, and it only ever sets it to true. While it
     * is true, appearance and outline fades wait 350 ms, removed rows are shifted up by the
     * default bubble spacing, and grow outlines anchor to the bottom of the contents instead of
     * the top.
     */
    public boolean useDelay;
    /**
     * Holds the outline size measured in animateAdd before the outline is shrunk to typing-bubble
     * size. runPendingAnimations grows the outline toward it and restoreContentAlpha snaps to it.
     * A missing entry reads as 0 by 0.
     */
    public final Map<AnimatedHolder, GrowData> growData = new LinkedHashMap<>();
    /**
     * Holds the ValueAnimators started for each holder so cancelAnimations can reach them.
     * Cancelling empties a holder's list, but its key stays in the map.
     */
    public final Map<AnimatedHolder, List<ValueAnimator>> runningAnimators = new LinkedHashMap<>();
    /**
     * The pending lists are filled by animateAdd, animateMove and animateRemove and emptied by
     * runPendingAnimations. pendingChanges feeds runningAdds and pendingGrows feeds
     * runningChanges, so the names do not pair one to one.
     */
    public final List<AnimatedHolder> pendingRemovals = new ArrayList<>();
    public final List<AnimatedHolder> pendingMoves = new ArrayList<>();
    public final List<AnimatedHolder> pendingAppearances = new ArrayList<>();
    public final List<AnimatedHolder> pendingChanges = new ArrayList<>();
    public final List<AnimatedHolder> pendingGrows = new ArrayList<>();
    /**
     * A holder enters one of these lists when runPendingAnimations starts its animation. isRunning
     * is true while any of the four has an entry, and endAnimations cancels the holders listed in
     * each.
     */
    public final List<AnimatedHolder> runningMoves = new ArrayList<>();
    public final List<AnimatedHolder> runningAppearances = new ArrayList<>();
    public final List<AnimatedHolder> runningAdds = new ArrayList<>();
    public final List<AnimatedHolder> runningChanges = new ArrayList<>();

    /**
     * Calls dispatchAnimationsFinished only when every running list is empty. Holders that are
     * still pending do not block it, since isRunning ignores them.
     */
    public static final void dispatchFinishedIfIdle(BubbleItemAnimator itemAnimator) {
        if (!itemAnimator.isRunning()) {
            itemAnimator.dispatchAnimationsFinished();
        }
    }

    /**
     * Puts a change-path holder back at rest: content and outline opaque again and the avatar at
     * zero offset, undoing what animateAdd set up. Each view is optional and is skipped when the
     * row lacks it.
     */
    public static final void resetAlphaAndTranslation(BubbleItemAnimator itemAnimator, AnimatedHolder it) {
        View contentView = itemAnimator.getContentView(it);
        if (contentView != null) {
            contentView.setAlpha(1F);
        }
        View outlineView = itemAnimator.getOutlineView(it);
        if (outlineView != null) {
            outlineView.setAlpha(1F);
        }
        View avatarView = itemAnimator.getAvatarView(it);
        if (avatarView != null) {
            avatarView.setTranslationY(0.0F);
        }
    }

    /**
     * findViewById returns null when the row layout has no such view, so every caller null-checks
     * the result. The lookup runs again on each call rather than being cached.
     */
    public final View getAvatarView(AnimatedHolder holder) {
        View avatar = holder.itemView.findViewById(R.id.avatar);
        return avatar;
    }

    /**
     * Start and end dividers exist only in some row layouts. A null result means there is nothing
     * to scale or cancel.
     */
    public final View getDividerEndView(AnimatedHolder holder) {
        View dividerEnd = holder.itemView.findViewById(R.id.dividerEnd);
        return dividerEnd;
    }

    public final View getDividerStartView(AnimatedHolder holder) {
        View dividerStart = holder.itemView.findViewById(R.id.dividerStart);
        return dividerStart;
    }

    public final View getOutlineView(AnimatedHolder holder) {
        View outline = holder.itemView.findViewById(R.id.outline);
        return outline;
    }

    /**
     * Replaces the view's layout params with WRAP_CONTENT ones whose ALIGN_TOP, ALIGN_BOTTOM,
     * ALIGN_START and ALIGN_END rules pin all four edges to the contents view. This drops the
     * single-edge anchoring animateAdd set for the grow, along with any margins or rules the old
     * params carried.
     */
    public final void alignToContent(View view) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        int contents = R.id.contents;
        layoutParams.addRule(6, contents);
        layoutParams.addRule(8, contents);
        layoutParams.addRule(18, contents);
        layoutParams.addRule(19, contents);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Ends the appearance path by making the whole row opaque again and restoring both dividers to
     * full width, whether or not the row is a FadeHolder.
     */
    public static final void resetScaleX(BubbleItemAnimator itemAnimator, AnimatedHolder it) {
        View view = it.itemView;
        view.setAlpha(1.0F);
        View dividerViewStart = itemAnimator.getDividerStartView(it);
        if (dividerViewStart != null) {
            dividerViewStart.setScaleX(1.0f);
        }
        View dividerViewEnd = itemAnimator.getDividerEndView(it);
        if (dividerViewEnd != null) {
            dividerViewEnd.setScaleX(1.0f);
        }
    }

    /**
     * Ends the move path by dropping the offset animateMove applied, which leaves the row at its
     * laid-out position.
     */
    public static final void resetTranslationY(BubbleItemAnimator itemAnimator, AnimatedHolder it) {
        View view = it.itemView;
        view.setTranslationY(0.0F);
    }

    /**
     * Ends the grow path: the content becomes visible, then the outline is re-anchored and sized
     * to the GrowData target. The size is set after alignToContent because that call installs
     * fresh WRAP_CONTENT params, which would discard a size set earlier. Without a GrowData entry
     * the outline ends at 0 by 0.
     */
    public static final void restoreContentAlpha(BubbleItemAnimator itemAnimator, AnimatedHolder it) {
        View contentView = itemAnimator.getContentView(it);
        if (contentView != null) {
            contentView.setAlpha(1F);
        }
        View outlineView = itemAnimator.getOutlineView(it);
        if (outlineView != null) {
            itemAnimator.alignToContent(outlineView);
            GrowData growData1 = itemAnimator.growData.get(it);
            Integer width = growData1 == null ? 0 : growData1.targetWidth;
            GrowData growData = itemAnimator.growData.get(it);
            ViewUtilsKt.updateLayoutSize(outlineView, width, growData == null ? 0 : growData.targetHeight);
        }
    }

    public final View getContentView(AnimatedHolder holder) {
        View contents = holder.itemView.findViewById(R.id.contents);
        return contents;
    }

    /**
     * Runs the action on each element in order, then empties the list. The action must not add to
     * or remove from the same list, since the for-each iterator would throw
     * ConcurrentModificationException.
     */
    public final <E> void forEachAndClear(List<E> list, Function1<? super E, Unit> action) {
        for (E element : list) {
            action.invoke(element);
        }
        list.clear();
    }

    /**
     * Cancels running animations for the holder first, then drops it from each pending list where
     * it sits. It is put into its end state and reported finished. pendingRemovals is left as it
     * is.
     */
    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {

        AnimatedHolder holder = (AnimatedHolder) item;
        // Cancelling first keeps a still-running ViewPropertyAnimator on the same views from
        // overwriting the end states the reset helpers below apply.
        cancelAnimations(holder);

        // findAndRemove stops at the first match, so a holder queued twice in one list keeps its
        // second entry. Each match is reset with the same helper endAnimations uses for that list
        // before it is reported finished.
        findAndRemove(this.pendingMoves, new Function1<AnimatedHolder, Boolean>() {
            @Override
            public Boolean invoke(AnimatedHolder it) {
                return Intrinsics.areEqual(it, item);
            }
        }, new Function1<AnimatedHolder, Unit>() {
            @Override
            public Unit invoke(AnimatedHolder it) {
                BubbleItemAnimator.resetTranslationY(BubbleItemAnimator.this, it);
                dispatchAnimationFinished(item);
                return Unit.INSTANCE;
            }
        });
        findAndRemove(this.pendingAppearances, new Function1<AnimatedHolder, Boolean>() {
            @Override
            public Boolean invoke(AnimatedHolder it) {
                return Intrinsics.areEqual(it, item);
            }
        }, new Function1<AnimatedHolder, Unit>() {
            @Override
            public Unit invoke(AnimatedHolder it) {
                BubbleItemAnimator.resetScaleX(BubbleItemAnimator.this, it);
                dispatchAnimationFinished(item);
                return Unit.INSTANCE;
            }
        });

        findAndRemove(this.pendingGrows, new Function1<AnimatedHolder, Boolean>() {
            @Override
            public Boolean invoke(AnimatedHolder it) {
                return Intrinsics.areEqual(it, item);
            }
        }, new Function1<AnimatedHolder, Unit>() {
            @Override
            public Unit invoke(AnimatedHolder it) {
                BubbleItemAnimator.restoreContentAlpha(BubbleItemAnimator.this, it);
                dispatchAnimationFinished(item);
                return Unit.INSTANCE;
            }
        });

        findAndRemove(this.pendingChanges, new Function1<AnimatedHolder, Boolean>() {
            @Override
            public Boolean invoke(AnimatedHolder it) {
                return Intrinsics.areEqual(it, item);
            }
        }, new Function1<AnimatedHolder, Unit>() {
            @Override
            public Unit invoke(AnimatedHolder it) {
                BubbleItemAnimator.resetAlphaAndTranslation(BubbleItemAnimator.this, it);
                dispatchAnimationFinished(item);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void endAnimations() {

        // Drains the pending lists first in the order moves, appearances, grows, changes, putting
        // each holder into its end state and reporting it finished. pendingRemovals is left
        // untouched here.
        forEachAndClear(this.pendingMoves, new Function1<AnimatedHolder, Unit>() {
            @Override
            public Unit invoke(AnimatedHolder it) {
                BubbleItemAnimator.resetTranslationY(BubbleItemAnimator.this, it);
                dispatchAnimationFinished(it);
                return Unit.INSTANCE;
            }
        });

        forEachAndClear(this.pendingAppearances, new Function1<AnimatedHolder, Unit>() {
            @Override
            public Unit invoke(AnimatedHolder it) {
                BubbleItemAnimator.resetScaleX(BubbleItemAnimator.this, it);
                dispatchAnimationFinished(it);
                return Unit.INSTANCE;
            }
        });

        forEachAndClear(this.pendingGrows, new Function1<AnimatedHolder, Unit>() {
            @Override
            public Unit invoke(AnimatedHolder it) {
                BubbleItemAnimator.restoreContentAlpha(BubbleItemAnimator.this, it);
                dispatchAnimationFinished(it);
                return Unit.INSTANCE;
            }
        });
        forEachAndClear(this.pendingChanges, new Function1<AnimatedHolder, Unit>() {
            @Override
            public Unit invoke(AnimatedHolder it) {
                BubbleItemAnimator.resetAlphaAndTranslation(BubbleItemAnimator.this, it);
                dispatchAnimationFinished(it);
                return Unit.INSTANCE;
            }
        });

        // Iterate over copies: cancelling may remove holders from the running lists.
        Iterator movesIterator = CollectionsKt.toList(this.runningMoves).iterator();
        while (movesIterator.hasNext()) {
            cancelAnimations((AnimatedHolder) movesIterator.next());
        }
        Iterator appearancesIterator = CollectionsKt.toList(this.runningAppearances).iterator();
        while (appearancesIterator.hasNext()) {
            cancelAnimations((AnimatedHolder) appearancesIterator.next());
        }
        Iterator addsIterator = CollectionsKt.toList(this.runningAdds).iterator();
        while (addsIterator.hasNext()) {
            cancelAnimations((AnimatedHolder) addsIterator.next());
        }
        Iterator changesIterator = CollectionsKt.toList(this.runningChanges).iterator();
        while (changesIterator.hasNext()) {
            cancelAnimations((AnimatedHolder) changesIterator.next());
        }
    }

    @Override
    public boolean isRunning() {
        // Only the running lists count, and runningAnimators is not consulted. A holder that is
        // still pending leaves this false until runPendingAnimations moves it across.
        return !this.runningMoves.isEmpty() || !this.runningAppearances.isEmpty() || !this.runningAdds.isEmpty() || !this.runningChanges.isEmpty();
    }


    @Override
    public void runPendingAnimations() {

        // Holders queued by animateRemove are not animated. They are reported finished straight
        // away, with the translation animateRemove applied reset, since the view may be reused.
        forEachAndClear(this.pendingRemovals, new Function1<AnimatedHolder, Unit>() {
            @Override
            public Unit invoke(AnimatedHolder it) {
                it.itemView.setTranslationY(0F);
                dispatchAnimationFinished(it);
                return Unit.INSTANCE;
            }
        });

        // Each move starts from the negative offset animateMove set and animates translationY back
        // to 0 over 350 ms. Example: a row laid out 60 px lower than before starts at -60 and
        // reaches 0 at 350 ms.
        forEachAndClear(this.pendingMoves, new Function1<AnimatedHolder, Unit>() {

            @Override
            public Unit invoke(AnimatedHolder it) {
                // animate() returns the view's single ViewPropertyAnimator, whose duration, delay
                // and listener persist between uses. Setting the delay to 0 here clears one left
                // by an earlier appearance fade on the same itemView.
                ViewPropertyAnimator animator = it.itemView.animate();
                // Added before start() so isRunning reports the move from the moment it is
                // scheduled.
                BubbleItemAnimator.this.runningMoves.add(it);
                animator.translationY(0.0F).setDuration(350).setStartDelay(0).setListener(new AnimatorListener(
                        null,
                        new MoveStartAction(animator, BubbleItemAnimator.this, it),
                        new MoveEndAction(BubbleItemAnimator.this, it),
                        new MoveCancelAction(BubbleItemAnimator.this, it),
                        1))
                        .start();
                return Unit.INSTANCE;
            }

        });

        forEachAndClear(this.pendingAppearances, new Function1<AnimatedHolder, Unit>() {

            @Override
            public Unit invoke(AnimatedHolder it) {
                // Appearances count as running as soon as they are scheduled, even while their
                // start delay is still elapsing.
                BubbleItemAnimator.this.runningAppearances.add(it);

                // Example: with useDelay the dividers scale from 350 ms to 950 ms and the row
                // alpha rises from 350 ms to 700 ms. Without it they run from 0 to 600 ms and from
                // 0 to 350 ms.
                long dividerAnimationDelay = useDelay ? 350 : 0;

                // No listener is set on the divider animators here, so only the row's alpha
                // animation is tracked.
                View dividerStartView = getDividerStartView(it);
                if (dividerStartView != null) {
                    ViewPropertyAnimator animator = dividerStartView.animate();
                    if (animator != null) {
                        ViewPropertyAnimator animator1 = animator.scaleX(1f);
                        if (animator1 != null) {
                            ViewPropertyAnimator duration = animator1.setDuration(600);
                            if (duration != null) {
                                ViewPropertyAnimator startDelay = duration.setStartDelay(dividerAnimationDelay);
                                if (startDelay != null) {
                                    startDelay.start();
                                }
                            }
                        }
                    }
                }

                View dividerEndView = getDividerEndView(it);
                if (dividerEndView != null) {
                    ViewPropertyAnimator animator = dividerEndView.animate();
                    if (animator != null) {
                        ViewPropertyAnimator animator1 = animator.scaleX(1f);
                        if (animator1 != null) {
                            ViewPropertyAnimator duration = animator1.setDuration(600);
                            if (duration != null) {
                                ViewPropertyAnimator startDelay = duration.setStartDelay(dividerAnimationDelay);
                                if (startDelay != null) {
                                    startDelay.start();
                                }
                            }
                        }
                    }
                }

                // The appearance's lifecycle follows this 350 ms row fade, even though the
                // dividers may keep scaling for another 250 ms after it ends.
                it.itemView.animate().alpha(1F).setDuration(350).setStartDelay(dividerAnimationDelay).setListener(new AnimatorListener(
                        null,
                        new AlphaStartAction(it, BubbleItemAnimator.this),
                        new BindingCallback(BubbleItemAnimator.this, it),
                        new AlphaCancelAction(BubbleItemAnimator.this, it),
                        1))
                        .start();
                return Unit.INSTANCE;
            }
        });

        forEachAndClear(this.pendingChanges, new Function1<AnimatedHolder, Unit>() {

            @Override
            public Unit invoke(AnimatedHolder it) {
                runningAdds.add(it);

                // Content fades in at once over 350 ms, starting from the alpha of 0 that
                // animateAdd gave it.
                View contentView = getContentView(it);
                if (contentView != null) {
                    ViewPropertyAnimator animator = contentView.animate();
                    if (animator != null) {
                        ViewPropertyAnimator animator1 = animator.alpha(1F);
                        if (animator1 != null) {
                            ViewPropertyAnimator duration = animator1.setDuration(350);
                            if (duration != null) {
                                ViewPropertyAnimator startDelay = duration.setStartDelay(0);
                                if (startDelay != null) {
                                    startDelay.start();
                                }
                            }
                        }
                    }
                }

                View outlineView = getOutlineView(it);
                if (outlineView != null) {
                    ViewPropertyAnimator animator = outlineView.animate();
                    if (animator != null) {
                        ViewPropertyAnimator animator1 = animator.alpha(1F);
                        if (animator1 != null) {
                            // Only the outline fade honours useDelay here. With it, the outline
                            // appears from 350 ms to 700 ms, after the content fade has already
                            // finished.
                            ViewPropertyAnimator startDelay = animator1.setStartDelay(useDelay ? 350 : 0);
                            if (startDelay != null) {
                                ViewPropertyAnimator duration = startDelay.setDuration(350);
                                if (duration != null) {
                                    duration.start();
                                }
                            }
                        }
                    }
                }

                // The avatar slide carries the listener for this holder. Its translation starts at
                // minus the row height when animateAdd ran without useDelay; otherwise animateAdd
                // left its translation unchanged.
                View avatarView = getAvatarView(it);
                if (avatarView != null) {
                    avatarView.animate().setDuration(350).translationY(0f).setListener(new AnimatorListener(
                            null,
                            new TranslateStartAction(it, BubbleItemAnimator.this),
                            new TranslateEndAction(BubbleItemAnimator.this, it),
                            new TranslateCancelAction(BubbleItemAnimator.this, it),
                            1))
                            .start();
                } else {
                    // With no avatar to slide, nothing would take the holder off runningAdds.
                    BubbleAnimatorActionsKt.finish(BubbleItemAnimator.this, runningAdds, it);
                }
                return Unit.INSTANCE;
            }
        });

        // Grow path: the outline resizes during the first 350 ms while the content stays hidden,
        // and the content then fades in from 350 ms to 700 ms. The content therefore shows only
        // once the outline has reached its target size.
        forEachAndClear(this.pendingGrows, new Function1<AnimatedHolder, Unit>() {

            @Override
            public Unit invoke(AnimatedHolder it) {
                BubbleItemAnimator.this.runningChanges.add(it);

                View contentView = getContentView(it);
                if (contentView != null) {
                    ViewPropertyAnimator animator = contentView.animate();
                    if (animator != null) {
                        ViewPropertyAnimator animator1 = animator.alpha(1F);
                        if (animator1 != null) {
                            ViewPropertyAnimator duration = animator1.setDuration(350);
                            if (duration != null) {
                                ViewPropertyAnimator startDelay = duration.setStartDelay(350);
                                if (startDelay != null) {
                                    startDelay.start();
                                }
                            }
                        }
                    }
                }
                View outlineView = getOutlineView(it);
                if (outlineView != null) {
                    // Groups the start, end and cancel actions for the resize in viewsListener,
                    // which is then handed to each relay action on the ValueAnimator instead of
                    // being attached directly.
                    AnimatorListener viewsListener = new AnimatorListener(
                            null,
                            new SizeStartAction(BubbleItemAnimator.this, outlineView, it),
                            new SizeEndAction(BubbleItemAnimator.this, it),
                            new SizeCancelAction(BubbleItemAnimator.this, it),
                            1);

                    // The start size comes from the layout params, that is, the typing-bubble size
                    // animateAdd applied, not from the measured size. The target falls back to 0
                    // when the holder has no GrowData.
                    final int startWidth = outlineView.getLayoutParams().width;
                    Integer targetWidth = 0;
                    GrowData growData1 = BubbleItemAnimator.this.growData.get(it);
                    if (growData1 != null) {
                        targetWidth = growData1.targetWidth;
                    }
                    final Number width = targetWidth;

                    final int startHeight = outlineView.getLayoutParams().height;
                    Integer targetHeight = 0;
                    GrowData growData2 = BubbleItemAnimator.this.growData.get(it);
                    if (growData2 != null) {
                        targetHeight = growData2.targetHeight;
                    }
                    final Number height = targetHeight;

                    // A float animator from 0 to 1 drives the resize as a progress value.
                    // SizeUpdateListener receives that progress along with the start sizes and the
                    // differences.
                    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                    // Example: a start of 120 by 48 px and a target of 300 by 96 px give a
                    // widthDiff of 180 and a heightDiff of 48.
                    final int widthDiff = width.intValue() - startWidth;
                    final int heightDiff = height.intValue() - startHeight;

                    animator.addUpdateListener(new SizeUpdateListener(widthDiff, heightDiff, outlineView, startWidth, startHeight));
                    animator.setDuration(350);
                    animator.setStartDelay(0);
                    animator.addListener(new AnimatorListener(
                            new RelayRepeatAction(viewsListener),
                            new RelayStartAction(BubbleItemAnimator.this, it, animator, viewsListener),
                            new RelayEndAction(viewsListener),
                            new RelayCancelAction(viewsListener)));
                    // Registered before start() so cancelAnimations can reach it. A holder that
                    // already has a list gets the animator appended to it.
                    if (BubbleItemAnimator.this.runningAnimators.containsKey(it)) {
                        MapsKt.getValue(BubbleItemAnimator.this.runningAnimators, it).add(animator);
                    } else {
                        BubbleItemAnimator.this.runningAnimators.put(it, ViewUtilsKt.mutableListOfElements(new ValueAnimator[]{animator}));
                    }
                    animator.start();
                }
                return Unit.INSTANCE;
            }
        });

    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // The cast is unchecked, so every holder given to this animator must be an AnimatedHolder.
        AnimatedHolder item = (AnimatedHolder) holder;

        // Clears any earlier animation and pending entry for this holder before new start values
        // are set, so a reused view does not start from a stale, half-animated state.
        endAnimation(holder);

        // Rows in a MIDDLE_REPLACING or LAST_REPLACING position take the grow path. Other rows
        // take the change path when ChatLayoutUtils.shouldAnimateChange returns true, and the
        // fade-in path otherwise.
        BubbleGrouping.Position groupPosition = item.groupPosition;
        boolean isGrowAnimation = groupPosition == BubbleGrouping.Position.MIDDLE_REPLACING
                || groupPosition == BubbleGrouping.Position.LAST_REPLACING;
        if (isGrowAnimation) {
            View contentView = getContentView(item);
            if (contentView != null) {
                contentView.setAlpha(0.0F);
            }
            View outlineView = getOutlineView(item);
            if (outlineView != null) {
                // The measured size is saved first, because the next steps re-anchor and shrink
                // the outline. GrowData takes height before width, which matches the argument
                // order here.
                this.growData.put(item, new GrowData(
                        outlineView.getHeight(),
                        outlineView.getWidth()
                ));

                // New WRAP_CONTENT params anchor the outline to the start of the contents, and to
                // its bottom edge (rule 8) when useDelay is set or its top edge (rule 6)
                // otherwise. When anchored at the bottom, a taller target height grows the outline
                // upward.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                if (useDelay) {
                    layoutParams.addRule(8, R.id.contents);
                } else {
                    layoutParams.addRule(6, R.id.contents);
                }
                layoutParams.addRule(18, R.id.contents);
                outlineView.setLayoutParams(layoutParams);

                ViewUtilsKt.updateLayoutSizeRes(
                        outlineView,
                        R.dimen.chat_typing_bubble_width,
                        R.dimen.chat_typing_bubble_height);
            }
            // The holder is queued even when the row has no outline; runPendingAnimations then
            // only fades the content.
            this.pendingGrows.add(item);
        } else {
            boolean isDateAnimation = ChatLayoutUtils.shouldAnimateChange(item);
            if (isDateAnimation) {
                View contentView = getContentView(item);
                if (contentView != null) {
                    contentView.setAlpha(0.0F);
                }
                View outlineView = getOutlineView(item);
                if (outlineView != null) {
                    outlineView.setAlpha(0.0F);
                }
                // Without useDelay the avatar is lifted by the full row height, so the later slide
                // to 0 brings it down into place. Example: a 150 px row gives the avatar a
                // translationY of -150.
                if (!useDelay) {
                    View avatarView = getAvatarView(item);
                    if (avatarView != null) {
                        View itemView = holder.itemView;
                        avatarView.setTranslationY(-(float) itemView.getHeight());
                    }
                }
                this.pendingChanges.add(item);
            } else {
                View itemView = holder.itemView;
                // The whole row starts transparent, and runPendingAnimations fades it back to 1.
                itemView.setAlpha(0.0F);

                // Only FadeHolder rows get collapsed dividers. A pivot at the start divider's
                // width anchors its scaling at its right edge, and a pivot of 0 anchors the end
                // divider at its left edge, so the two grow in opposite directions.
                final boolean isItemAnimation = item instanceof FadeHolder;
                if (isItemAnimation) {
                    View dividerStartView = getDividerStartView(item);
                    if (dividerStartView != null) {
                        dividerStartView.setScaleX(0.0f);
                        dividerStartView.setPivotX(dividerStartView.getWidth());
                    }
                    View dividerEndView = getDividerEndView(item);
                    if (dividerEndView != null) {
                        dividerEndView.setScaleX(0.0f);
                        dividerEndView.setPivotX(0);
                    }
                }
                this.pendingAppearances.add(item);
            }
        }

        // Always returns true, so RecyclerView will call runPendingAnimations.
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // No change animation runs. Both holders are reported finished at once, with the new one
        // dispatched only when it is a different object so no holder is dispatched twice.
        // Returning false tells RecyclerView nothing was queued.
        dispatchAnimationFinished(oldHolder);
        if (!Intrinsics.areEqual(oldHolder, newHolder)) dispatchAnimationFinished(newHolder);
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        AnimatedHolder item = (AnimatedHolder) holder;
        // The offset is measured from where the view is drawn now, read before endAnimation can
        // reset its translation. Example: fromY 100 with a leftover translationY of 20.7
        // (truncated to 20) and toY 160 gives a deltaY of 40.
        int deltaY = toY - (fromY + ((int) holder.itemView.getTranslationY()));
        // Set before any early return, so even a zero-distance move turns useDelay on for later
        // adds and removals.
        this.useDelay = true;
        endAnimation(holder);
        // Zero distance means no animation: finished is dispatched at once, and returning false
        // keeps the holder out of pendingMoves.
        if (deltaY == 0) {
            dispatchAnimationFinished(holder);
            return false;
        }
        // The negative offset draws the row at its old place, and the move animation brings
        // translationY back to 0.
        holder.itemView.setTranslationY(-((float) deltaY));
        this.pendingMoves.add(item);
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder item) {
        // Removed holders go into pendingRemovals. Returning true means runPendingAnimations must
        // run to dispatch their finish.
        this.pendingRemovals.add((AnimatedHolder) item);
        // With useDelay the removed row is shifted up by the default bubble spacing.
        // runPendingAnimations resets it to 0 before reporting it finished.
        if (useDelay) {
            View view = item.itemView;
            view.setTranslationY(-ViewUtilsKt.getDimension(view, R.dimen.chat_bubble_vertical_space_default));
        }
        return true;
    }

    /**
     * Cancels each ViewPropertyAnimator on the row and on its optional subviews, then every
     * ValueAnimator registered for the holder in runningAnimators.
     */
    public final void cancelAnimations(AnimatedHolder holder) {
        holder.itemView.animate().cancel();
        View outlineView = getOutlineView(holder);
        if (outlineView != null) {
            ViewPropertyAnimator animator = outlineView.animate();
            if (animator != null) {
                animator.cancel();
            }
        }
        View contentView = getContentView(holder);
        if (contentView != null) {
            ViewPropertyAnimator animator = contentView.animate();
            if (animator != null) {
                animator.cancel();
            }
        }
        View avatarView = getAvatarView(holder);
        if (avatarView != null) {
            ViewPropertyAnimator animator = avatarView.animate();
            if (animator != null) {
                animator.cancel();
            }
        }
        View dividerStartView = getDividerStartView(holder);
        if (dividerStartView != null) {
            ViewPropertyAnimator animator = dividerStartView.animate();
            if (animator != null) {
                animator.cancel();
            }
        }
        View dividerEndView = getDividerEndView(holder);
        if (dividerEndView != null) {
            ViewPropertyAnimator animator = dividerEndView.animate();
            if (animator != null) {
                animator.cancel();
            }
        }
        List<ValueAnimator> list = this.runningAnimators.get(holder);
        if (list != null) {
            // Loops over a copy so that cancel callbacks which touch this list cannot break the
            // iteration. The list is emptied afterwards but stays in the map.
            Iterator iterator = CollectionsKt.toList(list).iterator();
            while (iterator.hasNext()) {
                ValueAnimator element = (ValueAnimator) iterator.next();
                element.cancel();
            }
            list.clear();
        }
    }

    /**
     * Finds the first element the matcher accepts, runs the action on it while it is still in the
     * list, then removes it. Nothing happens when no element matches, and a matching null element
     * counts as no match because found stays null.
     */
    public final <E> void findAndRemove(List<E> list, Function1<? super E, Boolean> matcher, Function1<? super E, Unit> action) {
        E found = null;
        Iterator<E> iterator = list.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            E element = iterator.next();
            if (matcher.invoke(element).booleanValue()) {
                found = element;
                break;
            }
        }
        E result = found;
        if (result != null) {
            action.invoke(result);
            // List.remove(Object) drops the first equal element, which is the one found, because
            // the search also stopped at the first match.
            list.remove(result);
        }
    }

    /**
     * Pairs the outline's measured height and width for a grow. growData is keyed on the holder,
     * so these equals and hashCode methods matter only where GrowData values themselves are
     * compared.
     */
    public static final class GrowData {
        public final int targetHeight;
        public final int targetWidth;

        public GrowData(int targetHeight, int targetWidth) {
            this.targetHeight = targetHeight;
            this.targetWidth = targetWidth;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof GrowData)) {
                return false;
            }
            GrowData grow = (GrowData) other;
            if (this.targetHeight != grow.targetHeight) {
                return false;
            }
            return this.targetWidth == grow.targetWidth;
        }

        @Override
        public int hashCode() {
            // Example: a height of 40 and a width of 200 hash to 40 * 31 + 200 = 1440.
            return this.targetHeight * 31 + this.targetWidth;
        }

        @Override
        public String toString() {
            return "GrowData(targetHeight=" + this.targetHeight + ", targetWidth=" + this.targetWidth + ")";
        }
    }

}
