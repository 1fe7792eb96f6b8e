package unnamed;

import com.airbnb.lottie.model.animatable.AnimatableFloatValue;

/** Stand-in for the Lottie shape model the copied GroupAnimator reads as fields: its flags and three animatable values. */
public class TransformData {
    public boolean hidden;
    public int index;
    public AnimatableFloatValue xPosition;
    public AnimatableFloatValue yPosition;
    public AnimatableFloatValue rotation;
}
