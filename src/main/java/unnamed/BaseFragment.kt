package unnamed

import androidx.fragment.app.Fragment

/** Base of the app's fragments: the reporting manager, analytics and preferences they share. */
abstract class BaseFragment : Fragment() {
    lateinit var reportingManager: ReportingManager
    lateinit var analytics: Analytics
    lateinit var preferences: Dependencies
}

/** Reports what a screen shows to analytics. */
class ReportingManager(val analytics: Analytics)
