package unnamed

import io.healthy.dip.R

/** The app's padding dimensions by screen part. */
object Paddings {
    object Results {
        object Content {
            val standard = R.dimen.results_content_padding
        }
    }
}
