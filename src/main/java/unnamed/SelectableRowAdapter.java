/*
 * Backs a RecyclerView list of selectable rows in single- or multi-select mode, each drawn in one
 * of three styles chosen once for the whole adapter. Items hold their own selected flag, which the
 * adapter reads to report the selected ids and whether the selection meets its limits.
 * onCreateViewHolder picks a holder class from mode and style, and each holder binds text, colors
 * and selected state, then installs a click listener that gets the adapter and the item.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import io.healthy.dip.R;

import io.healthy.shared.views.StyledTextView;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SelectableRowAdapter extends ListAdapter<SelectableRowItem, SelectableRowAdapter.BaseViewHolder> {

    public final boolean isSingleSelect;
    /**
     * Inclusive bounds used only in multi-select mode; public and mutable, so they can change
     * after construction.
     */
    public int minSelection;
    public int maxSelection;
    public final SelectStyle style;
    public final Function0<Unit> onSelectionChanged;

    public SelectableRowAdapter(boolean isSingleSelect, int minSelection, int maxSelection, SelectStyle selectStyle, Function0<Unit> onSelectionChanged) {
        // Changes between submitted lists are diffed through this callback.
        super((DiffUtil.ItemCallback<SelectableRowItem>) new RowDiffCallback(1));
        this.isSingleSelect = isSingleSelect;
        this.minSelection = minSelection;
        this.maxSelection = maxSelection;
        this.style = selectStyle;
        this.onSelectionChanged = onSelectionChanged;
    }

    /**
     * Collects the ids of selected items in list order; an empty list means nothing is selected.
     */
    public final List<String> getSelectedItems() {
        List<String> itemIds = new ArrayList<>();
        for (SelectableRowItem item : getCurrentList()) {
            if (item.getSelected()) {
                itemIds.add(item.getId());
            }
        }
        return itemIds;
    }

    public final boolean isSelectionValid() {
        if (isSingleSelect) {
            // In single-select mode any selected row is enough and the bounds are ignored.
            return getCurrentList().stream().anyMatch(SelectableRowItem::getSelected);
        } else {
            int selectedCount = 0;
            for (SelectableRowItem item : getCurrentList()) {
                // Counts selected rows, failing with ArithmeticException if the count wraps past
                // Integer.MAX_VALUE.
                if (item.getSelected() && ++selectedCount < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
            // Valid when the count lies within the bounds, or when any selected row is exclusive;
            // for example with bounds 1 to 2, three selections fail unless one of them is
            // exclusive, and zero selections fail.
            return selectedCount >= minSelection && selectedCount <= maxSelection ||
                    getCurrentList().stream().anyMatch(item -> item.getSelected() && item.getExclusive());
        }
    }

    public final void clearSelection() {
        // Flags change in place on the current items, so the list itself is unchanged and each
        // position is notified one by one to rebind.
        int i = 0;
        for (SelectableRowItem item : getCurrentList()) {
            item.setSelected(false);
            notifyItemChanged(i);
            i++;
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Holders get the position too, which their click listeners keep.
        holder.bindItem(getCurrentList().get(position), position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;

        // viewType is not consulted; mode and style alone pick the holder, so every row in one
        // adapter uses the same layout and holder class.
        if (isSingleSelect) {
            // Single selection can only use the button or radio style
            switch (style) {
                case CHECKMARK_LIST:
                    // Unsupported mode and style pairs fail the first time a holder is created,
                    // not at construction.
                    throw new IllegalStateException("SingleSelect should only use Radio/Buttons style");
                case BUTTON_LIST:
                    View baseView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.selectable_button_row_layout, parent, false);
                    viewHolder = new SingleButtonViewHolder(baseView);
                    break;
                case BULLET_LIST:
                    baseView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.selectable_row_layout, parent, false);
                    // The bullet style reuses the checkmark row layout with a different bullet
                    // background applied once per holder.
                    baseView.<AppCompatImageButton>findViewById(R.id.selectableRowBullet)
                            .setBackgroundResource(2131231172);
                    viewHolder = new BulletViewHolder(baseView);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            // Multiple selection can only use the checkmark or button style
            switch (style) {
                case CHECKMARK_LIST:
                    View baseView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.selectable_row_layout, parent, false);
                    viewHolder = new CheckmarkViewHolder(baseView);
                    break;
                case BUTTON_LIST:
                    baseView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.selectable_button_row_layout, parent, false);
                    viewHolder = new ButtonViewHolder(baseView);
                    break;
                case BULLET_LIST:
                    throw new IllegalStateException("MultiSelect should only use Checkmark/Buttons style");
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }

        return viewHolder;
    }

    /**
     * Style #1: Selectable list with check marks.
     */
    public final class CheckmarkViewHolder extends BaseViewHolder {

        public CheckmarkViewHolder(View holderView) {
            super(holderView);
        }

        @Override
        public void bindItem(SelectableRowItem item, int position) {
            // The unselected branch resets background, text color, bullet and divider because a
            // recycled view keeps what the previous row set.
            View holderView = itemView;
            SelectableRowAdapter adapter = SelectableRowAdapter.this;
            holderView.<StyledTextView>findViewById(R.id.selectableRowText).setText(item.getText());
            if (item.getSelected()) {
                // Item colors are optional; a null color leaves that property as the view
                // currently has it.
                Number color = item.getBackgroundColor();
                if (color != null) {
                    holderView.<ConstraintLayout>findViewById(R.id.selectableRowLayout)
                            .setBackgroundColor(color.intValue());
                }
                Number textColor = item.getTextColor();
                if (textColor != null) {
                    holderView.<StyledTextView>findViewById(R.id.selectableRowText)
                            .setTextColor(textColor.intValue());
                }
                holderView.<AppCompatImageButton>findViewById(R.id.selectableRowBullet).setBackgroundResource(2131231040);
                holderView.findViewById(R.id.selectableRowDivider).setVisibility(View.INVISIBLE);
            } else {
                holderView.<ConstraintLayout>findViewById(R.id.selectableRowLayout).setBackgroundColor(whiteColor);
                holderView.<StyledTextView>findViewById(R.id.selectableRowText).setTextColor(textColor);
                holderView.<AppCompatImageButton>findViewById(R.id.selectableRowBullet).setBackgroundResource(2131231163);
                holderView.findViewById(R.id.selectableRowDivider).setVisibility(View.VISIBLE);
            }
            // The listener is rebuilt on each bind so it holds this row's item and position.
            holderView.setOnClickListener(new RowClickListener(item, adapter, position, 0));
        }
    }

    /**
     * Style #2: Button style selectable lists.
     */
    public final class ButtonViewHolder extends BaseViewHolder {

        public ButtonViewHolder(View holderView) {
            super(holderView);
        }

        @Override
        public void bindItem(SelectableRowItem item, int position) {
            View holderView = itemView;
            SelectableRowAdapter adapter = SelectableRowAdapter.this;

            holderView.<Button>findViewById(R.id.selectableButtonRow).setText(item.getText());
            // Selected rows get white text; the variable holds a color resource, resolved to a
            // color int below.
            int background = item.getSelected() ? android.R.color.white : 2131099673;
            // set the new text color
            holderView.<Button>findViewById(R.id.selectableButtonRow).setTextColor(ContextCompat.getColor(itemView.getContext(), background));
            holderView.<Button>findViewById(R.id.selectableButtonRow).setSelected(item.getSelected());
            Button button = holderView.findViewById(R.id.selectableButtonRow);
            // The listener sits on the button, not the whole row.
            button.setOnClickListener(new RowClickListener(item, adapter, position, 0));
        }
    }

    /**
     * Style #3: Bullet point/radio button style single-selectable list.
     */
    public final class BulletViewHolder extends BaseViewHolder {

        public BulletViewHolder(View holderView) {
            super(holderView);
        }

        @Override
        public void bindItem(SelectableRowItem item, int position) {
            View holderView = itemView;
            SelectableRowAdapter adapter = SelectableRowAdapter.this;

            // Text color is the holder's default in both states; only the bullet's selected state
            // follows the item.
            TextView textView = holderView.<StyledTextView>findViewById(R.id.selectableRowText);
            textView.setText(item.getText());
            textView.setTextColor(textColor);

            holderView.<AppCompatImageButton>findViewById(R.id.selectableRowBullet).setSelected(item.getSelected());
            // Bullet rows pass 1 as the last listener argument where the other holders pass 0.
            holderView.setOnClickListener(new RowClickListener(item, adapter, position, 1));
        }
    }

    /**
     * Style #4: Button selected style for single-selection-only styles.
     */
    public final class SingleButtonViewHolder extends BaseViewHolder {

        public SingleButtonViewHolder(View holderView) {
            super(holderView);
        }

        @Override
        public void bindItem(SelectableRowItem item, int position) {
            View holderView = itemView;
            SelectableRowAdapter adapter = SelectableRowAdapter.this;

            Button button = holderView.<Button>findViewById(R.id.selectableButtonRow);
            button.setText(item.getText());
            // highlight runs only for selected rows; every row's selected state still mirrors the
            // item.
            if (item.getSelected()) {
                ViewUtils.highlight(button, item.getSelected());
            }
            button.setSelected(item.getSelected());
            Button selectButton = holderView.findViewById(R.id.selectableButtonRow);
            // Unlike the other holders, this listener gets no position.
            selectButton.setOnClickListener(new SingleButtonClickListener(adapter, item));
        }
    }

    /**
     * Common view holder superclass used by all possible styles/view types used by this adapter.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Resolved once per holder from its context at creation and reused on every bind.
         */
        public final int whiteColor;
        public final int textColor;

        public BaseViewHolder(View holderView) {
            super(holderView);
            whiteColor = ContextCompat.getColor(itemView.getContext(), android.R.color.white);
            textColor = ContextCompat.getColor(itemView.getContext(), 2131100010);
        }

        /**
         * Called from onBindViewHolder with the item at that position in the current list.
         */
        public abstract void bindItem(SelectableRowItem item, int position);
    }
}
