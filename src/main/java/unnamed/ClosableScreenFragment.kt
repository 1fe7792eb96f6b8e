package unnamed

import androidx.fragment.app.Fragment

/**
 * A screen fragment whose close button (DispatchingClickListener kind 7) goes back in its activity.
 */
open class ClosableScreenFragment : Fragment() {
    companion object
}
