/*
 * Creates keyframe animations for a group's x position, y position and rotation, hands them to the
 * layer to drive, and relays their value changes to its own listeners. It draws nothing itself:
 * setContents ignores its inputs and getName returns null.
 */
package unnamed;

import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.ArrayList;
import java.util.List;

public class GroupAnimator implements Content, BaseKeyframeAnimation.AnimationListener {
    public final boolean hidden;
    public final int index;
    public final BaseKeyframeAnimation<?, Float> xAnimation;
    public final BaseKeyframeAnimation<?, Float> yAnimation;
    public final BaseKeyframeAnimation<?, Float> rotationAnimation;
    public final List<BaseKeyframeAnimation.AnimationListener> listeners = new ArrayList<>();

    public GroupAnimator(BaseLayer layer, TransformData transformData) {
        hidden = transformData.hidden;
        index = transformData.index;
        xAnimation = transformData.xPosition.createAnimation();
        yAnimation = transformData.yPosition.createAnimation();
        rotationAnimation = transformData.rotation.createAnimation();
        // Registering with the layer lets the layer advance these animations as its progress
        // changes.
        layer.addAnimation(xAnimation);
        layer.addAnimation(yAnimation);
        layer.addAnimation(rotationAnimation);
        // This object listens to all three animations, so a change in any of them triggers
        // onValueChanged.
        xAnimation.addUpdateListener(this);
        yAnimation.addUpdateListener(this);
        rotationAnimation.addUpdateListener(this);
    }

    @Override
    public void onValueChanged() {
        // Every registered listener is told once for each change of any of the three animations.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {}

    @Override
    public String getName() {
        return null;
    }
}
