package unnamed;

public final class BindingCallback extends Lambda implements Function0 {
    @Override
    public Object invoke() {
        BubbleItemAnimator.resetScaleX(owner, params);
        return Unit.INSTANCE;
    }

    public final BubbleItemAnimator owner;
    public final AnimatedHolder params;

    public BindingCallback(BubbleItemAnimator resetScaleX, AnimatedHolder reset) {
        super(0);
        owner = resetScaleX;
        params = reset;
    }
}
