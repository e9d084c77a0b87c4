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
import com.mitera.home.advsanaa.b.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists Book authors with a radio button each, using the same row layout as YearSelectAdapter. The
 * click handler keeps at most one remembered selection and copies the checked state into each
 * Book's published flag.
 */
public class YearChoiceAdapter extends RecyclerView.Adapter<YearChoiceAdapter.YearChoiceViewHolder> {

    @Override
    public void onBindViewHolder(YearChoiceViewHolder viewHolder, int pos) {
        bindItem(viewHolder, pos);
    }

    @Override
    public YearChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public class YearChoiceFilter extends Filter {
        private YearChoiceAdapter owner;

        private YearChoiceFilter(YearChoiceAdapter owner) {
            this.owner = owner;
        }

        /**
         * Builds the matches from allItems into a new list, which publishResults copies into items
         * on the UI thread. An empty constraint restores all; otherwise an author is kept on a
         * case-insensitive prefix match with the trimmed constraint, so "jo" keeps "John" but not
         * "Bjorn". The constraint and every author must be non-null.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final List<Book> filtered = new ArrayList<>();
            final FilterResults results = new FilterResults();
            if (constraint.length() == 0) {
                filtered.addAll(allItems);
            } else {
                final String filterString = constraint.toString().toLowerCase().trim();

                for (Book b : allItems) {
                    final String filterableString = b.getAuthor();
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
            items.addAll((List<Book>) results.values);
            owner.notifyDataSetChanged();
        }
    }

    private List<Book> items;
    private List<Book> allItems;
    private YearChoiceFilter filter;
    private Context context;

    /**
     * items and allItems must be different lists, because filtering clears items before refilling
     * it from allItems.
     */
    public YearChoiceAdapter(List<Book> data, List<Book> allItems, Context context) {
        this.items = data;
        this.allItems = allItems;
        this.filter = new YearChoiceFilter(this);
        this.context = context;
        // a book given already published is the remembered one, drawn or not
        for (Book b : allItems) {
            if (b.getPublished()) selectedItem = b;
        }
    }

    /**
     * These fields belong to this adapter, so a closed dialog's button is not kept by the next
     * one. selectedItem is the chosen book itself (not its index), so it stays right when items
     * is filtered or rebuilt.
     */
    private RadioButton selectedButton = null;
    private Book selectedItem = null;

    /**
     * Bind a view respectively the position in the adapter
     *
     * @param root the view to bind
     * @param pos  the position of the view
     */
    public void bindItem(YearChoiceViewHolder root, final int pos) {
        // Bind the view with the data
        root.titleText.setText(items.get(pos).getAuthor());
        // The checked state is restored from getPublished on each bind. setChecked does not fire
        // the click listener.
        root.radioButton.setChecked(items.get(pos).getPublished());
        // A published book (also one given already published) is the remembered selection, on the
        // button that shows it now, so clicking another book clears it.
        if (items.get(pos).getPublished()) {
            selectedButton = root.radioButton;
            selectedItem = items.get(pos);
        }
        // The bind position is stored on the button and read back on click to find the book.
        root.radioButton.setTag(new Integer(pos));
        root.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton cb = (RadioButton) v;
                int clickedPos = ((Integer) cb.getTag()).intValue();
                // Unchecks the remembered button and clears its book before remembering this one.
                // For example, clicking row 1 and then row 3 leaves book 1 unpublished, book 3
                // published and that one's item remembered.
                if (cb.isChecked()) {
                    // after a filter, the remembered button may be this row's own button
                    if (selectedButton != null && selectedButton != cb) selectedButton.setChecked(false);
                    if (selectedItem != null) selectedItem.setPublished(false);
                    selectedButton = cb;
                    selectedItem = items.get(clickedPos);
                } else {
                    // Only the button is forgotten; selectedItem keeps its last value.
                    selectedButton = null;
                }

                // The clicked book's published flag always follows the button's final checked
                // state.
                items.get(clickedPos).setPublished(cb.isChecked());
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
    public YearChoiceViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflate the item layout from xml
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_year, parent, false);
        // The viewHolder will be returning
        return new YearChoiceViewHolder(root);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public YearChoiceFilter getFilter() {
        return filter;
    }

    public List<Book> getItems() {
        return items;
    }

    // Holder Class
    public class YearChoiceViewHolder extends RecyclerView.ViewHolder {
        // Text
        private TextView titleText;
        RadioButton radioButton;
        // Click View
        public View rootView;
        // Card view
        private CardView cardView;

        public YearChoiceViewHolder(View root) {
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
