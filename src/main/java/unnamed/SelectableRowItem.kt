package unnamed

import android.view.View
import androidx.recyclerview.widget.DiffUtil
import java.io.Serializable

/** One choice of a select question, as SelectableRowAdapter shows it; null colours keep the row's own. */
data class SelectableRowItem(
    val id: String,
    val text: String,
    var selected: Boolean = false,
    val exclusive: Boolean = false,
    val backgroundColor: Number? = null,
    val textColor: Number? = null,
) : Serializable

/** How SelectableRowAdapter draws its rows. */
enum class SelectStyle { CHECKMARK_LIST, BUTTON_LIST, BULLET_LIST }

/** Rows are the same row when their ids match. */
class RowDiffCallback(@Suppress("UNUSED_PARAMETER") kind: Int) : DiffUtil.ItemCallback<SelectableRowItem>() {
    override fun areItemsTheSame(oldItem: SelectableRowItem, newItem: SelectableRowItem) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: SelectableRowItem, newItem: SelectableRowItem) = oldItem == newItem
}

/**
 * A tap on a row: kind 1 (bullets) always selects, kind 0 toggles. A single-select list or an exclusive row keeps
 * only this row selected; any other row drops the exclusive ones.
 */
class RowClickListener(
    private val item: SelectableRowItem,
    private val adapter: SelectableRowAdapter,
    private val position: Int,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val select = kind == 1 || !item.selected
        adapter.currentList.filter { select && (adapter.isSingleSelect || item.exclusive || it.exclusive) }
            .forEach { it.selected = false }
        item.selected = select
        adapter.notifyDataSetChanged()
        adapter.onSelectionChanged.invoke()
    }
}

/** A tap on a button of a single-select list selects it alone. */
class SingleButtonClickListener(private val adapter: SelectableRowAdapter, private val item: SelectableRowItem) :
    View.OnClickListener {
    override fun onClick(v: View?) = RowClickListener(item, adapter, 0, 1).onClick(v)
}
