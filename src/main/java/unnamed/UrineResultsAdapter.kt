package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.healthy.urine.model.Model

/**
 * The urine results list of the history screen: shows the footer line (the test date) once set.
 */
class UrineResultsAdapter(
    val model: Model,
    val appUtils: AppUtils,
    val hasAllResultsInfo: Boolean,
    val resultId: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var footerDate: Long? = null
    var footerText: String? = null

    override fun getItemCount(): Int = if (footerText != null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = footerText
    }
}
