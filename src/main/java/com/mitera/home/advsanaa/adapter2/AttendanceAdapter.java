/*
 * Shows a list of Notice records as attendance rows, each row giving the notice body as its status
 * and the notice date. getView inflates des_attend_student only when no recycled view is passed
 * in. It keeps the two TextViews in a holder stored as the view's tag and refills both texts on
 * every call. The list is kept by reference, so changes the caller makes appear after
 * notifyDataSetChanged.
 */
package com.mitera.home.advsanaa.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitera.home.advsanaa.R;

import java.util.ArrayList;

public class AttendanceAdapter extends BaseAdapter {

    private ArrayList<Notice> attendances;
    private Context context;

    public AttendanceAdapter(ArrayList<Notice> attendances, Context context) {
        this.attendances = attendances;
        this.context=context;
    }

    public int getCount() {
        return attendances.size();
    }

    @Override
    public Object getItem(int i) {
        return getAttendance(i);
    }

    public Notice getAttendance(int position) {
        return attendances.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AttendanceViewHolder holder;

        // Looked up before the view branch, so a position outside the list throws before any view
        // is inflated.
        Notice attendance = getAttendance(position);

        if (convertView == null) {

            holder = new AttendanceViewHolder();

            convertView = View.inflate(context, R.layout.des_attend_student, null);

            holder.statusText = (TextView) convertView.findViewById(R.id.txt_Status);
            holder.dateText = (TextView) convertView.findViewById(R.id.txt_date);

            convertView.setTag(holder);

        }else {
            holder =(AttendanceViewHolder)convertView.getTag();
        }
        holder.statusText.setText(attendance.getBody());
        holder.dateText.setText(attendance.getDate());

        return convertView;
    }

    public class AttendanceViewHolder {

        TextView statusText,dateText;
    }
}
