package unnamed

import android.animation.TimeInterpolator
import android.view.animation.LinearInterpolator

/** Interpolators shared by the app's view animations. */
object AnimationInterpolators {
    @JvmField
    val LINEAR_INTERPOLATOR: TimeInterpolator = LinearInterpolator()
}
