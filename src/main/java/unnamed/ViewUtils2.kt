package unnamed

import android.widget.TextView

/**
 * Measures for laying out text.
 */
object ViewUtils2 {
    /** The width left to [textView] on the screen once [padding] is taken off. */
    @JvmStatic
    fun calculateOffset(textView: TextView, padding: Int): Int =
        textView.resources.displayMetrics.widthPixels - padding
}
