/*
 * A list adapter that shows Event objects as rows, inflating one row layout and caching its four
 * TextViews in a holder kept as the row view's tag. The subject field shows the event's start
 * time, the deadline field its end time, the title field its place, and the description field its
 * description.
 */
package com.mitera.home.advsanaa.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitera.home.advsanaa.R;

import java.util.ArrayList;

public class AssignmentAdapter2 extends BaseAdapter {

    private ArrayList<Event> assignments;
    private Context context;
    public AssignmentAdapter2(ArrayList<Event> assignments, Context context) {
        this.assignments = assignments;
        this.context = context;
    }

    @Override
    public int getCount() {
        return assignments.size();
    }

    @Override
    public Object getItem(int position) {
        return getAssignment(position);
    }

    public Event getAssignment(int position){
        return assignments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows have no distinct stable ids.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Event assignment = getAssignment(position) ;
        AssignmentHolder holder = null;
        // Only a fresh row is inflated and searched with findViewById; the holder is stored as the
        // view's tag, so a recycled row reuses its lookups.
        if(view==null){
            holder= new AssignmentHolder();
            view = View.inflate(context, R.layout.deslv_student_assignment, null);
            holder.subjectView= (TextView)view.findViewById(R.id.txt_SubjectTitle);
            holder.deadlineView= (TextView)view.findViewById(R.id.txt_assignmentDeadline);
            holder.titleView= (TextView)view.findViewById(R.id.txt_assignmentTitle);
            holder.descriptionView= (TextView)view.findViewById(R.id.txt_AssignDescription);
            view.setTag(holder);
        }else{
            holder = (AssignmentHolder) view.getTag();
        }
        // All four texts are set on every call, recycled rows included, so no text is left over
        // from the row's earlier item.
        holder.subjectView.setText(assignment.getStartTime());
        holder.deadlineView.setText(assignment.getEndTime());
        holder.titleView.setText(assignment.getPlace());
        holder.descriptionView.setText(assignment.getDescription());
        return view;
    }
    /**
     * Holds the row's TextViews between calls, filled once when the row is inflated.
     */
    public class AssignmentHolder {
        TextView subjectView;
        TextView deadlineView;
        TextView titleView;
        TextView descriptionView;
    }
}
