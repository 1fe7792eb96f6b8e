package unnamed

import android.app.Activity
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Google Play's in-app review card over [activity]: the review flow is asked for and launched once it is given; a
 * failed request (no Play Store, no quota) is logged and nothing shows.
 */
class InAppReviewUtil(private val activity: Activity) {
    private val manager = ReviewManagerFactory.create(activity)

    fun requestReview() {
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) manager.launchReviewFlow(activity, request.result)
            else logError("In-app review not available", request.exception)
        }
    }
}
