package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.healthy.dip.history.ResultHistoryViewFactoryEmpty

/**
 * The root screen of ResultHistoryActivity: the stored urine results, listed by the history view factory.
 */
class ResultHistoryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val component = AppContainer.component
        val history = component.historyStoreProvider.get()
        val factory = ResultHistoryViewFactoryEmpty(
            component.model.get(), component.analytics.get(), requireContext(),
            component.appUtils.get(), component.preferences.get(), history
        )
        val recycler = RecyclerView(requireContext())
        recycler.layoutManager = LinearLayoutManager(requireContext())
        if (history.urineResults != null) {
            with(factory) { recycler.initUrineResultsRecycler() }
        }
        return recycler
    }
}
