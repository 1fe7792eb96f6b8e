package unnamed

import androidx.fragment.app.Fragment

/**
 * The phone-verification consent screen; its back button (DispatchingClickListener kind 4) logs the click and
 * tells the parent fragment to dismiss it. Only what that click reads is here.
 */
open class ConsentPresenter : Fragment() {
    lateinit var viewModel: ConsentViewModel

    companion object
}
