/*
 * Binds a video chat bubble. The constructor looks up six views once. applyStyle sizes and colours
 * them from a bubble style, and bindItem fills them from a VideoChatItem. The shared player
 * decides which picture shows. When it is playing, the still image is made transparent and the
 * player is attached to the surface, with AnimateImageAction as the callback. Otherwise the still
 * image stays opaque and the surface is taken out of layout. updateAvatarVisibility changes only
 * the avatar, leaving the rest of the binding as it is.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.exoplayer2.ui.PlayerView;

import io.healthy.dip.R;
import io.healthy.shared.views.StyledTextView;

import com.google.android.exoplayer2.ExoPlayer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import unnamed.ChatBubble.BubbleStyle;

public final class VideoChatViewHolder extends AnimatedHolder {
    public static final int DEFAULT_STATE = 0;
    /**
     * Assigned from outside this class; when it is null or not playing, bindItem falls back to the
     * still image.
     */
    public ExoPlayer player;
    /**
     * The view fields are public and non-final. Each is filled in the constructor, and every later
     * read checks for null and throws the uninitialized-property exception naming the field if it
     * has since been cleared.
     */
    public RelativeLayout contents;
    public PlayerView playerView;
    public AppCompatImageView image;
    public AppCompatImageView avatar;
    public StyledTextView text;
    public View outline;

    public VideoChatViewHolder(View view) {
        super(view);
        // Each lookup is null-checked before its cast, so a layout missing any of the six ids
        // fails here, with the id in the message, rather than later during binding.
        View findViewById = view.findViewById(R.id.contents);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.contents)");
        this.contents = (RelativeLayout) findViewById;
        View findViewById2 = view.findViewById(R.id.playerView);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.playerView)");
        this.playerView = (PlayerView) findViewById2;
        View findViewById3 = view.findViewById(R.id.image);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.image)");
        this.image = (AppCompatImageView) findViewById3;
        View findViewById4 = view.findViewById(R.id.avatar);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.avatar)");
        this.avatar = (AppCompatImageView) findViewById4;
        View findViewById5 = view.findViewById(R.id.text);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "view.findViewById(R.id.text)");
        this.text = (StyledTextView) findViewById5;
        View findViewById6 = view.findViewById(R.id.outline);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "view.findViewById(R.id.outline)");
        this.outline = findViewById6;
    }

    @Override
    public void applyStyle(BubbleStyle bubbleStyle) {
        BubbleStyle.Appearance appearance = bubbleStyle.appearance;
        // Computed once and reused, so the container and both media views follow one size. For
        // example, a size of 240 is passed to the container as its first size and as both sizes of
        // the player and image.
        int bubbleSize = ChatLayoutUtils.computeBubbleSize(this.itemView, bubbleStyle);
        ViewUtilsKt.setItemMargins(this.itemView, bubbleStyle);
        AppCompatImageView appCompatImageView = this.avatar;
        if (appCompatImageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("avatar");
            throw null;
        }
        appCompatImageView.setImageResource(appearance.avatarResId);
        View view = this.outline;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("outline");
            throw null;
        }
        ViewUtilsKt.setBubbleBackground(view, appearance.background);
        StyledTextView styledTextView = this.text;
        if (styledTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("text");
            throw null;
        }
        TextStyleUtils.applyTextColor(styledTextView, appearance.textColor);
        TextStyleUtils.applyTextSize(styledTextView, appearance.textSize);
        TextStyleUtils.applyFont(styledTextView, appearance.fontFamily, appearance.fontWeight);
        RelativeLayout relativeLayout = this.contents;
        if (relativeLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("contents");
            throw null;
        }
        ViewUtilsKt.setRoundedBackground(relativeLayout, appearance.background);
        // The container gets bubbleSize with null as the second size, while the player and image
        // below get bubbleSize for both arguments.
        ViewUtilsKt.updateLayoutSize(relativeLayout, bubbleSize, null);
        PlayerView playerView = this.playerView;
        if (playerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playerView");
            throw null;
        }
        ViewUtilsKt.updateLayoutSize(playerView, bubbleSize, Integer.valueOf(bubbleSize));
        AppCompatImageView appCompatImageView2 = this.image;
        if (appCompatImageView2 != null) {
            ViewUtilsKt.updateLayoutSize(appCompatImageView2, bubbleSize, Integer.valueOf(bubbleSize));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("image");
            throw null;
        }
    }

    // Fades the placeholder image back in once the player view reports back
    public final class AnimateImageAction extends Lambda<Unit> implements Function0<Unit> {
        /**
         * super(0) gives the lambda an arity of zero, matching Function0.
         */
        public AnimateImageAction() {
            super(0);
        }

        @Override
        public Unit invoke() {
            final AppCompatImageView appCompatImageView = VideoChatViewHolder.this.image;
            if (appCompatImageView != null) {
                // Animates from the alpha of 0 set in bindItem up to fully opaque over 350 ms. The
                // start action wraps the image and the end action wraps the holder, each as a
                // VisibilityRunnable.
                appCompatImageView.animate().alpha(1.0f).setDuration(350L)
                        .withStartAction(new VisibilityRunnable(appCompatImageView))
                        .withEndAction(new VisibilityRunnable(VideoChatViewHolder.this))
                        .start();
                return Unit.INSTANCE;
            }
            Intrinsics.throwUninitializedPropertyAccessException("image");
            throw null;
        }
    }

    @Override
    public void bindItem(ChatItem chatItem) {
        Intrinsics.checkNotNullParameter(chatItem, "chatItem");
        super.bindItem(chatItem);
        // Unchecked cast: binding any other ChatItem type throws ClassCastException here, after
        // the superclass has already bound the item.
        VideoChatItem videoChatItem = (VideoChatItem) chatItem;
        View view = this.itemView;
        AppCompatImageView appCompatImageView = this.avatar;
        boolean playing = false;
        if (appCompatImageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("avatar");
            throw null;
        }
        // 0 and 8 are View.VISIBLE and View.GONE, so a hidden avatar also gives up its space in
        // the layout.
        appCompatImageView.setVisibility(videoChatItem.showAvatar ? 0 : 8);
        StyledTextView styledTextView = this.text;
        if (styledTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("text");
            throw null;
        }
        // The caption and the drawable below are resolved by resource name taken from the item,
        // through helpers on the item view.
        styledTextView.setText(ViewUtilsKt.getStringByName(this.itemView, videoChatItem.textName));
        AppCompatImageView appCompatImageView2 = this.image;
        if (appCompatImageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("image");
            throw null;
        }
        Intrinsics.checkNotNullExpressionValue(view, "");
        appCompatImageView2.setImageResource(ViewUtilsKt.getDrawableId(view, videoChatItem.imageName));
        // A null player counts as idle; playing is true only when a player exists and
        // VideoPlayerUtils reports it as playing.
        ExoPlayer currentPlayer = this.player;
        if (currentPlayer != null && VideoPlayerUtils.isPlaying(currentPlayer)) {
            playing = true;
        }
        if (playing) {
            AppCompatImageView appCompatImageView3 = this.image;
            if (appCompatImageView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("image");
                throw null;
            }
            // The image is made transparent before the player is attached, so the video surface
            // shows through until the callback fades the image back in.
            appCompatImageView3.setAlpha(0.0f);
            ExoPlayer currentPlayer2 = this.player;
            if (currentPlayer2 != null) {
                PlayerView playerView = this.playerView;
                if (playerView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("playerView");
                    throw null;
                }
                VideoPlayerUtils.attachPlayer(playerView, currentPlayer2, new AnimateImageAction());
            }
            // The early return leaves the player view's visibility unchanged in this branch.
            return;
        }
        AppCompatImageView appCompatImageView5 = this.image;
        if (appCompatImageView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("image");
            throw null;
        }
        // Restoring full opacity covers a recycled holder that was last bound while playing; the
        // surface is then set to GONE so it takes no space.
        appCompatImageView5.setAlpha(1.0f);
        PlayerView playerView2 = this.playerView;
        if (playerView2 != null) {
            playerView2.setVisibility(8);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("playerView");
            throw null;
        }
    }

    @Override
    public void updateAvatarVisibility(ChatItem chatItem) {
        Intrinsics.checkNotNullParameter(chatItem, "chatItem");
        // Same unchecked cast and same visibility rule as bindItem, but nothing else about the
        // holder is rebound.
        VideoChatItem videoChatItem = (VideoChatItem) chatItem;
        AppCompatImageView appCompatImageView = this.avatar;
        if (appCompatImageView != null) {
            appCompatImageView.setVisibility(videoChatItem.showAvatar ? 0 : 8);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("avatar");
            throw null;
        }
    }
}
