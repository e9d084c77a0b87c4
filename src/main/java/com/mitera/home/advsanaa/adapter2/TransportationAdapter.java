package com.mitera.home.advsanaa.adapter2;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the transportations list. allTransportations is the full set that the filter copies from.
 */
public class TransportationAdapter extends RecyclerView.Adapter {

    private TransportationFilter filter;
    private List<Transportation> transportations,allTransportations;
    private Context context;

    /**
     * transportations must be a separate list from allTransportations. The filter replaces its
     * contents with the matches, so a shared list would lose the items that do not match.
     */
    public TransportationAdapter(List<Transportation> transportations, List<Transportation> allTransportations, Context context) {
        this.transportations = transportations;
        this.allTransportations = allTransportations;
        filter = new TransportationFilter(this);
        this.context= context;
    }

    @Override
    public int getItemCount() {
        return transportations.size();
    }

    /**
     * The parent supplies the layout params but the view is not attached (false), because
     * RecyclerView adds the item view itself.
     */
    @Override
    public TransportationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This method inflates the layout for each item in the list
        // by inflating it and returning a "holder"
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_transportation, parent, false);

        return new TransportationHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This method takes a holder as a parameter and bind it to the data at position
        bindHolder((TransportationHolder) holder, position);
    }

    /**
     * Each field gets a fixed Arabic label before its value. Setting a listener replaces the one
     * left from the row's earlier position, so recycled holders do not keep old handlers.
     */
    public void bindHolder(final TransportationHolder holder, int position) {
        // This is where you "bind" your data to the holder.
        // setting its title, description and onClick listener

        holder.titleText.setText("عنوان وسيله الانتقال: "+transportations.get(position).getTitle());
        holder.descriptionText.setText("وصف وسيله الانتقال: "+transportations.get(position).getDescription());
        holder.driverContactText.setText("بيانات الاتصال بالسائق: "+transportations.get(position).getDriverContact());
        holder.fareText.setText("الاجره: "+transportations.get(position).getFare());

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new android.support.v7.app.AlertDialog.Builder(context)
                        .setTitle("تأكيد الحذف")
                        .setMessage("هل أنت متأكد أنك تريد حذف هذه الإضافة؟")
                        .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNegativeButton("لا", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });

        holder.participantsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Add", Toast.LENGTH_LONG).show();
            }
        });


    }

    /**
     * Always returns the one filter made in the constructor.
     */
    public TransportationFilter getFilter() {
        return filter;
    }

    public class TransportationFilter extends Filter {

        private TransportationAdapter adapter;

        private TransportationFilter(TransportationAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        /**
         * Builds a new list of the matches. An empty constraint keeps every item, and a null
         * constraint throws. Matching is a case-insensitive prefix test on the trimmed pattern
         * against the title. For example, " bus" matches "Bus 12" but not "School bus".
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final List<Transportation> filtered = new ArrayList<>();
            final FilterResults results = new FilterResults();
            if (constraint.length() == 0) {
                filtered.addAll(allTransportations);
            } else {
                final String filterPattern = constraint.toString().toLowerCase().trim();
                for (final Transportation transportation : allTransportations) {
                    if (transportation.getTitle().toLowerCase().startsWith(filterPattern)) {
                        filtered.add(transportation);
                    }
                }
            }
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        /**
         * On the main thread, the shown list (the same list object) takes the matches in place of
         * its contents, and a redraw is requested.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            transportations.clear();
            transportations.addAll((List<Transportation>) results.values);
            adapter.notifyDataSetChanged();
        }
    }

    public class TransportationHolder extends RecyclerView.ViewHolder {

        // This is your ViewHolder class that helps to populate data to the view	
        public View rootView;
        private CardView cardView;
        private TextView titleText;
        private TextView descriptionText;
        private TextView driverContactText;
        private TextView fareText;
        private ImageButton editButton;
        private ImageButton deleteButton;
        private ImageButton participantsButton;


        public TransportationHolder(View v) {
            super(v);
            rootView = v;

            cardView = (CardView) itemView.findViewById(R.id.cv_Transportation);
            titleText = (TextView) itemView.findViewById(R.id.text_title_Transportation);
            descriptionText = (TextView) itemView.findViewById(R.id.text_Description_Transportation);
            driverContactText = (TextView) itemView.findViewById(R.id.text_DriverContact_Transportation);
            fareText = (TextView) itemView.findViewById(R.id.text_Fare_Transportation);
            editButton = (ImageButton) itemView.findViewById(R.id.btn_edit_Transportation);
            deleteButton = (ImageButton) itemView.findViewById(R.id.btn_delete_Transportation);
            participantsButton = (ImageButton) itemView.findViewById(R.id.btn_list_participants_Transportation);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleText.getText() + "'";
        }
    }
}
