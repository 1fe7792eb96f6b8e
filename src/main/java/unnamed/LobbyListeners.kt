package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.lifecycle.Observer
import com.google.android.material.appbar.AppBarLayout
import io.healthy.dip.R
import io.healthy.dip.lobby_container.BaseLobbyContainerFragment
import io.healthy.dip.lobby_container.LobbyContainerFragment

/** Redraws the lobby's menu when the info state changes, so the info icon follows it. */
class InfoVisibilityObserver(private val fragment: LobbyContainerFragment) : Observer<Boolean> {
    override fun onChanged(visible: Boolean?) {
        fragment.activity?.invalidateOptionsMenu()
    }
}

/** Shows the lobby's app bar when the first splash segment ends. */
class SplashAnimationListener(private val fragment: BaseLobbyContainerFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        fragment.view?.findViewById<AppBarLayout>(R.id.app_bar)?.visibility = View.VISIBLE
    }
}

/** The toolbar's navigation icon: opens the lobby's drawer. */
class NavigationIconClickListener(private val fragment: BaseLobbyContainerFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.requireView().findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer_layout)
            .openDrawer(android.view.Gravity.START)
    }
}

object DimensionUtils {
    fun getDimension(activity: android.app.Activity?, res: Int): Float = activity?.resources?.getDimension(res) ?: 0f
}

object DrawableLoader {
    fun load(resources: android.content.res.Resources, res: Int, theme: android.content.res.Resources.Theme?) =
        androidx.core.content.res.ResourcesCompat.getDrawable(resources, res, theme)
}
