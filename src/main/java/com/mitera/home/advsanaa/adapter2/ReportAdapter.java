/*
 * A list adapter that shows AttendanceRecord objects as rows, with date, student name, subject and
 * attendance each placed in its own TextView. The row views are cached in a holder stored as the
 * view's tag.
 */
package com.mitera.home.advsanaa.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitera.home.advsanaa.R;

import java.util.ArrayList;

public class ReportAdapter extends BaseAdapter {
    private ArrayList<AttendanceRecord> records;
    private Context context;
    public ReportAdapter(ArrayList<AttendanceRecord> records, Context context) {
        this.records = records;
        this.context = context;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override

    public Object getItem(int position) {
        return getRecord(position);
    }

    public AttendanceRecord getRecord(int position){
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so no row has a distinct stable id.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final AttendanceRecord record = getRecord(position) ;
        ReportHolder holder = null;
        // Only a fresh row is inflated and searched; recycled rows take their holder from the tag.
        if(view==null){
            holder= new ReportHolder();
            view = View.inflate(context, R.layout.des_report_student, null);
            holder.dateView= (TextView)view.findViewById(R.id.txt_dateSR);
            holder.studentNameView= (TextView)view.findViewById(R.id.txt_StudentNameR);
            holder.subjectView= (TextView)view.findViewById(R.id.txt_SubjectNameSR);
            holder.attendanceView= (TextView)view.findViewById(R.id.txt_AttendencSR);
            view.setTag(holder);
        }else{
            holder = (ReportHolder) view.getTag();
        }
        // All four fields are rewritten on each call, so a recycled row shows only the current
        // record.
        holder.dateView.setText(record.getDate());
        holder.studentNameView.setText(record.getStudentName());
        holder.subjectView.setText(record.getSubject());
        holder.attendanceView.setText(record.getAttendance());

        return view;
    }

    /**
     * Caches the row's four TextViews, looked up once when the row is inflated.
     */
    public class ReportHolder {
        TextView dateView;
        TextView studentNameView;
        TextView subjectView;
        TextView attendanceView;
    }

}
