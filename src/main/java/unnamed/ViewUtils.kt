package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView

/** View helpers of the screens: keyboard, dp, the Lottie loader, the error shake of the code input and a text's width. */
object ViewUtils {
    @JvmStatic
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    @JvmStatic
    fun showLoader(loader: LottieAnimationView, layout: FrameLayout) {
        layout.visibility = View.VISIBLE
        loader.playAnimation()
    }

    @JvmStatic
    fun hideLoader(loader: LottieAnimationView, layout: FrameLayout) {
        loader.cancelAnimation()
        layout.visibility = View.GONE
    }

    /** Stops a shake still running, so the next one starts from rest. */
    @JvmStatic
    fun prepare(view: LinearLayout) {
        view.animate().cancel()
        view.translationX = 0f
    }

    /** A chosen button's text turns bold. */
    @JvmStatic
    fun highlight(button: Button, highlighted: Boolean) = button.setTypeface(null, if (highlighted) Typeface.BOLD else Typeface.NORMAL)

    /** Shakes the view sideways once. */
    @JvmStatic
    fun highlight(view: LinearLayout) {
        view.translationX = dpToPx(8).toFloat()
        view.animate().translationX(0f).setDuration(300).start()
    }

    @JvmStatic
    fun gone(view: View) {
        view.visibility = View.GONE
    }

    @JvmStatic
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    /** Enables the button, dimming it while disabled. */
    @JvmStatic
    fun setButtonEnabled(button: View, enabled: Boolean) {
        button.isEnabled = enabled
        button.alpha = if (enabled) 1f else 0.5f
    }

    /** Moves the focus to the view (when there is one). */
    @JvmStatic
    fun focus(view: View?) {
        view?.requestFocus()
    }

    /** The width left to [textView] on the screen once [padding] is taken off. */
    @JvmStatic
    fun availableWidth(textView: TextView, padding: Int): Int =
        textView.resources.displayMetrics.widthPixels - padding
}
