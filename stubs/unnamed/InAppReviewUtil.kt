package unnamed

import android.app.Activity

/**
 * Stand-in for the app's in-app review helper. The review card is Google Play's in-app review service, which needs
 * the Play Store app on the phone; here a request is logged and counted instead of showing it.
 */
class InAppReviewUtil(private val activity: Activity) {
    var requests = 0
        private set

    fun requestReview() {
        requests++
        Logger.i("In-app review requested on ${activity.localClassName}")
    }
}
