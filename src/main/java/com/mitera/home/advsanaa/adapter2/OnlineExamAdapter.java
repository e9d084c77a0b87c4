package com.mitera.home.advsanaa.adapter2;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.mitera.home.advsanaa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows Lesson items as online exams. allExams is the full set that the filter copies from, and it
 * must be a separate list from exams.
 */
public class OnlineExamAdapter extends RecyclerView.Adapter {

    private OnlineExamFilter filter;
    private List<Lesson> exams,allExams;
    private Context context;

    /**
     * The filter is created once here and keeps a reference to this adapter for redraws.
     */
    public OnlineExamAdapter(List<Lesson> exams, List<Lesson> allExams, Context context) {
        this.exams = exams;
        this.allExams = allExams;
        filter = new OnlineExamFilter(this);
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return exams.size();
    }

    /**
     * The parent supplies the layout params but the view is not attached, because RecyclerView
     * adds the item view itself.
     */
    @Override
    public OnlineExamHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This method inflates the layout for each item in the list
        // by inflating it and returning a "holder"
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_examonlie, parent, false);

        return new OnlineExamHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This method takes a holder as a parameter and bind it to the data at position
        bindHolder((OnlineExamHolder) holder, position);
    }

    /**
     * The id and the name both show the title, the end date shows the grade, and the description
     * shows the code. Adding "" turns any value into text, and a null value shows as "null".
     */
    public void bindHolder(final OnlineExamHolder holder, int position) {
        // This is where you "bind" your data to the holder.
        // setting its id, end date, name and description


        holder.idText.setText(exams.get(position).getTitle()+"");
        holder.endDateText.setText(exams.get(position).getGrade()+"");
        holder.nameText.setText(exams.get(position).getTitle()+"");
        holder.descriptionText.setText(exams.get(position).getCode()+"");


    }

    public OnlineExamFilter getFilter() {
        return filter;
    }

    public class OnlineExamFilter extends Filter {

        private OnlineExamAdapter adapter;

        private OnlineExamFilter(OnlineExamAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        /**
         * Fills a new list for publishResults. An empty constraint restores every item, and a null
         * constraint throws. The trimmed, lower-cased pattern must be a prefix of the teacher, so
         * "ah" matches "Ahmed".
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final List<Lesson> filtered = new ArrayList<>();
            final FilterResults results = new FilterResults();
            if (constraint.length() == 0) {
                filtered.addAll(allExams);
            } else {
                final String filterPattern = constraint.toString().toLowerCase().trim();
                for (final Lesson exam : allExams) {
                    if (exam.getTeacher().toLowerCase().startsWith(filterPattern)) {
                        filtered.add(exam);
                    }
                }
            }
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        /**
         * Refills exams (the same list object) with the result on the UI thread and requests a redraw.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            exams.clear();
            exams.addAll((List<Lesson>) results.values);
            adapter.notifyDataSetChanged();
        }
    }

    public class OnlineExamHolder extends RecyclerView.ViewHolder {

        // This is your ViewHolder class that helps to populate data to the view	
        public View rootView;
        private CardView cardView;
        private TextView idText;
        private TextView nameText;
        private TextView descriptionText;

        private TextView endDateText;


        public OnlineExamHolder(View v) {
            super(v);
            rootView = v;

            cardView = (CardView) itemView.findViewById(R.id.cv_ExamOnline);
            idText = (TextView) itemView.findViewById(R.id.ExamOnlie_id);
            nameText = (TextView) itemView.findViewById(R.id.name_ExamOnlie);
            descriptionText = (TextView) itemView.findViewById(R.id.description_ExamOnlie);
            endDateText = (TextView) itemView.findViewById(R.id.Enddate_ExamOnlie);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameText.getText() + "'";
        }
    }
}
