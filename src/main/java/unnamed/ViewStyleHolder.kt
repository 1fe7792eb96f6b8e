package unnamed

/** Applies the style attributes of a source to view [view], whose proxy type is [P]. */
abstract class ViewStyleHolder<P, V>(@JvmField val view: V) {
    abstract fun applyStyle(src: AttrsSource)
}
