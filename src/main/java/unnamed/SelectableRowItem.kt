package unnamed

import android.view.View
import androidx.recyclerview.widget.DiffUtil

/** One row of a SelectableRowAdapter; an [exclusive] row is valid alone and clears the others. */
data class SelectableRowItem(
    val id: String,
    val text: String,
    var selected: Boolean = false,
    val backgroundColor: Number? = null,
    val textColor: Number? = null,
    val exclusive: Boolean = false
) : java.io.Serializable

enum class SelectStyle { CHECKMARK_LIST, BUTTON_LIST, BULLET_LIST }

/** Rows are the same row when their ids match. */
class RowDiffCallback(@Suppress("UNUSED_PARAMETER") flags: Int) : DiffUtil.ItemCallback<SelectableRowItem>() {
    override fun areItemsTheSame(oldItem: SelectableRowItem, newItem: SelectableRowItem) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: SelectableRowItem, newItem: SelectableRowItem) = oldItem == newItem
}

/** Makes [item] the only selected row and reports the change. */
private fun selectOnly(adapter: SelectableRowAdapter, item: SelectableRowItem) {
    adapter.currentList.forEach { it.selected = it === item }
    adapter.notifyDataSetChanged()
    adapter.onSelectionChanged?.invoke()
}

/**
 * A row's click: [kind] 1 (single-select bullets) selects only this row; 0 toggles it, an
 * exclusive row clearing the others and any other row clearing the exclusive ones.
 */
class RowClickListener(
    private val item: SelectableRowItem,
    private val adapter: SelectableRowAdapter,
    private val position: Int,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (kind == 1) return selectOnly(adapter, item)
        item.selected = !item.selected
        if (item.selected) adapter.currentList.forEach { if (it !== item && (item.exclusive || it.exclusive)) it.selected = false }
        adapter.notifyDataSetChanged()
        adapter.onSelectionChanged?.invoke()
    }
}

/** A single-select button row's click: selects only this row. */
class SingleButtonClickListener(private val adapter: SelectableRowAdapter, private val item: SelectableRowItem) : View.OnClickListener {
    override fun onClick(view: View) = selectOnly(adapter, item)
}
