package unnamed

import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View

/** A style given as the XML attributes a view was inflated with. */
class AttrsSource(val attrs: AttributeSet)

/** The style being applied (its attribute source). */
class StyleContext(val source: AttrsSource)

/** The values of a view's styleable attributes, by index. */
class StyleAttributes(private val array: TypedArray) {
    fun hasValue(index: Int) = array.hasValue(index)
    fun getInt(index: Int) = array.getInt(index, 0)
    fun getString(index: Int) = array.getString(index) ?: ""
    fun getBoolean(index: Int) = array.getBoolean(index, false)
}

/** Applies a style to a view. */
interface ViewStyleHolder<P, V> {
    fun applyStyle(source: AttrsSource)
}

/** Applies a style's attributes to a view through its own styleable attributes, after its parent's (View) ones. */
abstract class StyleHolder<P : View, V : View>(@JvmField val container: P) : ViewStyleHolder<P, V> {
    @Suppress("UNCHECKED_CAST")
    @JvmField val view: V = container as V
    @JvmField var parentStyle: Any? = null

    abstract fun bindStyle(styleContext: StyleContext)
    abstract fun getStyleableAttrs(): IntArray
    abstract fun applyAttributes(styleContext: StyleContext, styleAttributes: StyleAttributes)
    abstract fun applyDefaults(styleContext: StyleContext, styleAttributes: StyleAttributes)

    override fun applyStyle(source: AttrsSource) {
        val styleContext = StyleContext(source)
        bindStyle(styleContext)
        val array = container.context.obtainStyledAttributes(source.attrs, getStyleableAttrs())
        val attributes = StyleAttributes(array)
        applyAttributes(styleContext, attributes)
        applyDefaults(styleContext, attributes)
        array.recycle()
    }
}

/** The plain View part of a style: the view's constructor has already read those attributes. */
class DefaultStyleHolder(@JvmField val container: View) {
    @JvmField var parentStyle: Any? = null

    fun bind(@Suppress("UNUSED_PARAMETER") styleContext: StyleContext) {}
}

/** A style built in code for one view; S is the style's own type. */
abstract class ViewStyle<S : ViewStyle<S, V>, V : View>(@JvmField val view: V)
