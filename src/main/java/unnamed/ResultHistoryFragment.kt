package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.healthy.dip.history.ResultsHistoryViewFactoryMinuteful

/**
 * The root screen of ResultHistoryActivity: the last stored results as the history view factory draws them.
 */
class ResultHistoryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val component = AppContainer.component
        val factory = ResultsHistoryViewFactoryMinuteful(
            component.model.get(), component.analytics.get(), requireContext(),
            component.appUtils.get(), component.preferences.get(), component.historyStoreProvider.get()
        )
        return factory.createView(requireActivity())
    }
}
