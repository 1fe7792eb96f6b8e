/*
 * Inflates the about layout and writes this app's version name into the about_version text view,
 * looking the version up through the package manager for the app's own package.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.healthy.dip.R

/**
 * The about screen's content: the app's name and version.
 */
class AboutFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_about, container, false)
        val context = requireContext()
        // A null versionName leaves the text view empty.
        view.findViewById<android.widget.TextView>(R.id.about_version).text =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        return view
    }
}
