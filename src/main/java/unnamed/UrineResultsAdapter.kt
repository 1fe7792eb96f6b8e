package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.healthy.core.exam.PatchResult
import io.healthy.urine.model.Model

/**
 * The urine results list of the history screen: a row per parameter's result, then the footer line
 * (the test date) once set.
 */
class UrineResultsAdapter(
    val model: Model,
    val appUtils: AppUtils,
    val hasAllResultsInfo: Boolean,
    val resultId: String,
    val results: List<PatchResult> = emptyList()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var footerDate: Long? = null
    var footerText: String? = null

    override fun getItemCount(): Int = results.size + if (footerText != null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text =
            results.getOrNull(position)?.let { "${it.parameter}: ${it.value}" } ?: footerText
    }
}
