/*
 * Style for a TextView holding an optional text colour, bold flag, size, typeface and four
 * compound drawables. Every field starts null until it is assigned, and the view is passed on to
 * ViewStyle.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.TextView;
import kotlin.jvm.internal.Intrinsics;

public final class TextViewStyle extends ViewStyle<TextViewStyle, TextView> {
    public Integer textColor;
    public Boolean bold;
    public Integer textSize;
    public Typeface typeface;
    public Drawable drawableLeft;
    public Drawable drawableTop;
    public Drawable drawableRight;
    public Drawable drawableBottom;

    public TextViewStyle(TextView textView) {
        super(textView);
        Intrinsics.checkParameterIsNotNull(textView, "view");
    }

}
