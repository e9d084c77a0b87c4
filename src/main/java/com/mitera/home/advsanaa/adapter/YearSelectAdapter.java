package com.mitera.home.advsanaa.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.adapter2.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists Account roles with a radio button each. The click handler keeps at most one remembered
 * selection and copies the checked state into each Account's active flag.
 */
public class YearSelectAdapter extends RecyclerView.Adapter<YearSelectAdapter.YearSelectViewHolder> {

    @Override
    public void onBindViewHolder(YearSelectViewHolder viewHolder, int pos) {
        bindItem(viewHolder, pos);
    }

    @Override
    public YearSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public class YearSelectFilter extends Filter {
        private YearSelectAdapter owner;

        private YearSelectFilter(YearSelectAdapter owner) {
            this.owner = owner;
        }

        /**
         * Builds the matches from allItems into a new list, which publishResults copies into items
         * on the UI thread. An empty constraint restores all; otherwise a role is kept on a
         * case-insensitive prefix match with the trimmed constraint, so "ad" keeps "Admin" but not
         * "Head". The constraint and every role must be non-null.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final List<Account> filtered = new ArrayList<>();
            final FilterResults results = new FilterResults();
            if (constraint.length() == 0) {
                filtered.addAll(allItems);
            } else {
                final String filterString = constraint.toString().toLowerCase().trim();

                for (Account b : allItems) {
                    final String filterableString = b.getRole();
                    if (filterableString.toLowerCase().startsWith(filterString)) {
                        filtered.add(b);
                    }
                }
            }

            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence contraint, final FilterResults results) {
            items.clear();
            items.addAll((List<Account>) results.values);
            owner.notifyDataSetChanged();
        }
    }

    private List<Account> items;
    private List<Account> allItems;
    private YearSelectFilter filter;
    private Context context;

    /**
     * items and allItems must be different lists, because filtering clears items before refilling
     * it from allItems.
     */
    public YearSelectAdapter(List<Account> data, List<Account> allItems, Context context) {
        this.items = data;
        this.allItems = allItems;
        this.filter = new YearSelectFilter(this);
        this.context = context;
    }

    /**
     * These fields belong to this adapter, so a closed dialog's button is not kept by the next
     * one. selectedItem is the chosen item itself (not its index), so it stays right when items
     * is filtered or rebuilt.
     */
    private RadioButton selectedButton = null;
    private Account selectedItem = null;

    /**
     * Bind a view respectively the position in the adapter
     *
     * @param root the view to bind
     * @param pos  the position of the view
     */
    public void bindItem(YearSelectViewHolder root, final int pos) {
        // Bind the view with the data
        root.titleText.setText(items.get(pos).getRole());
        // The checked state is restored from getActive on each bind. setChecked does not fire the
        // click listener.
        root.radioButton.setChecked(items.get(pos).getActive());
        // An active item (also one given already active) is the remembered selection, on the
        // button that shows it now, so clicking another item clears it.
        if (items.get(pos).getActive()) {
            selectedButton = root.radioButton;
            selectedItem = items.get(pos);
        }
        // The bind position is stored on the button and read back on click to find the item.
        root.radioButton.setTag(new Integer(pos));
        root.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton cb = (RadioButton) v;
                int clickedPos = ((Integer) cb.getTag()).intValue();
                // Unchecks the remembered button and clears its item before remembering this one.
                // For example, clicking row 2 and then row 5 leaves item 2 inactive, item 5 active
                // and that one's item remembered.
                if (cb.isChecked()) {
                    if (selectedButton != null) {
                        // after a filter, the remembered button may be this row's own button
                        if (selectedButton != cb) selectedButton.setChecked(false);
                        selectedItem.setActive(false);
                    }
                    selectedButton = cb;
                    selectedItem = items.get(clickedPos);
                } else {
                    // Only the button is forgotten; selectedItem keeps its last value.
                    selectedButton = null;
                }

                // The clicked item's active flag always follows the button's final checked state.
                items.get(clickedPos).setActive(cb.isChecked());
            }
        });

    }

    /**
     * Creates the view for an item.
     *
     * @param parent   the parent view for this view.
     * @param viewType support multiple viewtype for on item.
     * @return an view holder
     */
    public YearSelectViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflate the item layout from xml
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_year, parent, false);
        // The viewHolder will be returning
        return new YearSelectViewHolder(root);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public YearSelectFilter getFilter() {
        return filter;
    }

    public List<Account> getItems() {
        return items;
    }

    // Holder Class
    public class YearSelectViewHolder extends RecyclerView.ViewHolder {
        // Text
        private TextView titleText;
        RadioButton radioButton;
        // Click View
        public View rootView;
        // Card view
        private CardView cardView;

        public YearSelectViewHolder(View root) {
            super(root);
            rootView = root;
            // Get Cardview
            cardView = (CardView) root.findViewById(R.id.cv_year);
            // Get Text
            titleText = (TextView) root.findViewById(R.id.txt_yearTitle);

            radioButton = (RadioButton) root.findViewById(R.id.rd_SelectYear);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleText.getText() + "'";
        }
    }
}
