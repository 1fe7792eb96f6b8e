package unnamed

import androidx.fragment.app.Fragment

/**
 * How a flow asks its screen to move on.
 */
interface NavigationContract {
    interface FragmentNavigator {
        fun showFragment(fragment: Fragment)
    }
}
