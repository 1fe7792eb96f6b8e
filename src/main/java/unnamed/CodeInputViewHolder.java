/*
 * Style holder for CodeInputView: bindStyle hands the base view styling to a default holder, and
 * applyAttributes copies the view-specific attributes onto the view.
 */
package unnamed;

import io.healthy.dip.R;
import io.healthy.dip.view.CodeInputView;

public final class CodeInputViewHolder extends StyleHolder<CodeInputView, CodeInputView> {

    public CodeInputViewHolder(CodeInputView codeInputView) {
        super(codeInputView);
    }

    @Override
    public final void bindStyle(StyleContext styleContext) {
        DefaultStyleHolder defaultStyleHolder = new DefaultStyleHolder(container);
        // The parent style is copied over so that inherited attributes still resolve in the
        // default holder.
        defaultStyleHolder.parentStyle = this.parentStyle;
        defaultStyleHolder.bind(styleContext);
    }

    @Override
    public final int[] getStyleableAttrs() {
        return R.styleable.CodeInputView;
    }

    @Override
    public void applyAttributes(StyleContext styleContext, StyleAttributes styleAttributes) {
        // Indices into the CodeInputView styleable attributes.
        if (styleAttributes.hasValue(2)) {
            // Each setter runs only when its attribute is present, so an unset attribute leaves
            // the view's current value.
            view.setMaxCodeLength(styleAttributes.getInt(2));
        }
        if (styleAttributes.hasValue(1)) {
            view.setErrorMessage(styleAttributes.getString(1));
        }
        if (styleAttributes.hasValue(0)) {
            view.setAutoFillEnabled(styleAttributes.getBoolean(0));
        }
    }

    /**
     * Nothing is applied as defaults; values come only from attributes that are set.
     */
    @Override
    public void applyDefaults(StyleContext styleContext, StyleAttributes styleAttributes) {
    }
}
