/*
 * RecyclerView adapter that shows a list of Grade objects as cards. onCreateViewHolder inflates
 * cardview_grade and caches its text views in a GradeViewHolder. onBindViewHolder copies the five
 * fields of the Grade at the given position into those views. getItemCount reports the list size.
 */
package com.mitera.home.advsanaa.adapter2;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitera.home.advsanaa.R;

import java.util.List;

public class GradeAdapter extends RecyclerView.Adapter<GradeAdapter.GradeViewHolder> {
    /**
     * The list is stored by reference, so changes made to it outside appear only after the caller
     * notifies the adapter.
     */
    private List<Grade> grades;
    private Context context;

    public GradeAdapter(List<Grade> grades, Context context) {
        this.grades = grades;
        this.context = context;
    }

    @Override
    public GradeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the item view itself. Passing the
        // parent still lets the layout's parameters apply.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_grade, viewGroup, false);
        return new GradeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(GradeViewHolder holder, int i) {
        // All five views are set on every bind because holders are recycled. Skipping one would
        // leave text from an earlier row.
        holder.nameText.setText(grades.get(i).getGradeName());
        holder.descriptionText.setText(grades.get(i).getGradeDescription());
        holder.pointsText.setText(grades.get(i).getGradePoints());
        holder.fromText.setText(grades.get(i).getGradeFrom());
        holder.toText.setText(grades.get(i).getGradeTo());
    }

    @Override
    public int getItemCount() {
        // Reads the current size on each call. A null list would throw here.
        return grades.size();
    }

    public class GradeViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private TextView nameText, descriptionText, pointsText, fromText, toText;

        /**
         * Looks up each view once per holder, so binding avoids repeated findViewById calls.
         */
        public GradeViewHolder(View rootView) {
            super(rootView);
            cardView = (CardView) rootView.findViewById(R.id.cv_Grade);
            nameText = (TextView) rootView.findViewById(R.id.text_gradeName);
            descriptionText = (TextView) rootView.findViewById(R.id.text_gradeDescription);
            pointsText = (TextView) rootView.findViewById(R.id.text_gradePoints);
            fromText = (TextView) rootView.findViewById(R.id.text_gradeFrom);
            toText = (TextView) rootView.findViewById(R.id.text_gradeTo);
        }
    }
}
