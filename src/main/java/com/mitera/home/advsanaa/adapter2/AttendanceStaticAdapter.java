/*
 * Lists attendance records held as StringTriple values, one row per triple, with the name, status
 * and date in separate TextViews of dialog_static_attendance. Views are looked up by id once per
 * inflated row and kept in a holder in the view's tag. Every call rewrites all three texts, so a
 * reused row never keeps old values.
 */
package com.mitera.home.advsanaa.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitera.home.advsanaa.R;

import java.util.ArrayList;

public class AttendanceStaticAdapter extends BaseAdapter {

    /**
     * Package-visible and kept by reference, so the caller's list is what the adapter counts and
     * shows.
     */
    ArrayList<StringTriple> records;
    private Context context;

    public AttendanceStaticAdapter(ArrayList<StringTriple> records, Context context) {
        this.records = records;
        this.context=context;
    }

    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return getRecord(i);
    }

    public StringTriple getRecord(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AttendanceStaticViewHolder holder;

        if (convertView == null) {

            holder = new AttendanceStaticViewHolder();

            convertView = View.inflate(context, R.layout.dialog_static_attendance, null);

            holder.nameText = (TextView) convertView.findViewById(R.id.text_Name_AttendanceStatic);
            holder.dateText = (TextView) convertView.findViewById(R.id.text_Date_AttendanceStatic);
            holder.statusText = (TextView) convertView.findViewById(R.id.text_Status_AttendanceStatic);

            convertView.setTag(holder);

        }else {
            holder =(AttendanceStaticViewHolder)convertView.getTag();
        }
        StringTriple record = getRecord(position);

        // The triple is read out of order: first is the name, second the status and third the
        // date.
        holder.nameText.setText(record.getFirst());
        holder.dateText.setText(record.getThird());
        holder.statusText.setText(record.getSecond());

        return convertView;
    }

    public class AttendanceStaticViewHolder{

        TextView nameText,dateText,statusText;
    }

}
