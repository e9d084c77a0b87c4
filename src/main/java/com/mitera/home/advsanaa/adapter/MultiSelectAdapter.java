package com.mitera.home.advsanaa.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.b.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists Session tokens with a checkbox each. items is the displayed list narrowed by SearchFilter,
 * and allItems is the full source it is rebuilt from.
 */
public class MultiSelectAdapter extends RecyclerView.Adapter<MultiSelectAdapter.ItemViewHolder> {

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int pos) {
        bindItem(viewHolder, pos);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public class SearchFilter extends Filter {
        private MultiSelectAdapter owner;

        private SearchFilter(MultiSelectAdapter owner) {
            this.owner = owner;
        }

        /**
         * Builds the matches into a new list; publishResults copies them into items on the UI
         * thread and notifies. An empty constraint restores all of allItems. Otherwise a token is kept when it starts with
         * the lower-cased, trimmed constraint, ignoring case, so " Ab" keeps "abc" and "ABd" but
         * not "cab". The constraint and every token must be non-null.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final List<Session> filtered = new ArrayList<>();
            final FilterResults results = new FilterResults();
            if (constraint.length() == 0) {
                filtered.addAll(allItems);
            } else {
                final String filterString = constraint.toString().toLowerCase().trim();

                for (Session b : allItems) {
                    final String filterableString = b.getToken();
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
            items.addAll((List<Session>) results.values);
            owner.notifyDataSetChanged();
        }
    }

    private static String selectedName = null;
    private List<Session> items = new ArrayList<>();
    private List<Session> allItems = new ArrayList<>();
    private SearchFilter filter;
    private Context context;

    /**
     * Both lists are kept by reference and must be different objects. If they were the same list,
     * items.clear() would also empty allItems, leaving it only the last filter's matches.
     */
    public MultiSelectAdapter(List<Session> data, List<Session> allItems, Context context) {
        this.items = data;
        this.allItems = allItems;
        this.filter = new SearchFilter(this);
        this.context = context;
    }


    /**
     * Bind a view respectively the position in the adapter
     *
     * @param root the view to bind
     * @param pos  the position of the view
     */
    public void bindItem(ItemViewHolder root, final int pos) {
        // Bind the view with the data
        root.nameText.setText(items.get(pos).getToken());
        // The checked state is reset from the item on every bind, so a recycled holder never keeps
        // another row's tick.
        root.checkBox.setChecked(items.get(pos).getActive());
        // The tag carries the Session itself, so a click updates the object this row was bound to.
        root.checkBox.setTag(items.get(pos));
        // setOnClickListener replaces the previous listener, so a recycled holder only writes to
        // its current row.
        root.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                Session contact = (Session) cb.getTag();
                contact.setActive(cb.isChecked());
                items.get(pos).setActive(cb.isChecked());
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
    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflate the item layout from xml
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_multiselect, parent, false);
        // The viewHolder will be returning
        return new ItemViewHolder(root);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public SearchFilter getFilter() {
        return filter;
    }

    /**
     * Returns the live list, whose contents change whenever the filter runs.
     */
    public List<Session> getItems() {
        return items;
    }

    // Holder Class
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        // Text
        private TextView nameText;

        CheckBox checkBox;
        // Click View
        public View rootView;
        // Card view
        private CardView cardView;

        public ItemViewHolder(View root) {
            super(root);
            rootView = root;
            // Get Cardview
            cardView = (CardView) root.findViewById(R.id.cv);
            // Get Text
            nameText = (TextView) root.findViewById(R.id.txt_Name);

            checkBox = (CheckBox) root.findViewById(R.id.ck_Name);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameText.getText() + "'";
        }
    }
}
