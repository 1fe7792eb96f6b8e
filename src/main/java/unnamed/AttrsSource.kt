package unnamed

import android.util.AttributeSet

/** The XML attributes a view was inflated with, as a source of style values. */
class AttrsSource(@JvmField val attrs: AttributeSet)
