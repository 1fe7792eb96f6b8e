package unnamed

import androidx.fragment.app.Fragment

/**
 * A screen fragment whose back button (DispatchingClickListener kind 3) goes back in its activity.
 */
open class BackNavigatingFragment : Fragment() {
    companion object {
        const val DEFAULT_VALUE = 0
    }
}
