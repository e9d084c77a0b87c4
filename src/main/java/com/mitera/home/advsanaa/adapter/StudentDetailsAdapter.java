/*
 * Lists reports one per row and fills eight text views from each report, including its class name.
 * getView inflates a row only when the list has no view to reuse. It keeps that row's eight
 * TextViews in a holder set as the view's tag, so reused rows skip the lookups.
 */
package com.mitera.home.advsanaa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.adapter2.Report;

import java.util.ArrayList;

public class StudentDetailsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Report> items;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public StudentDetailsAdapter(ArrayList<Report> items, Context context) {
        // Kept by reference, so the caller's later changes to the list are what getCount and
        // getView read.
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public Report getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Report item = getItemAt(position);
        StudentViewHolder vh = null;

        if (convertView == null) {
            vh = new StudentViewHolder();
            convertView = View.inflate(context, R.layout.deslv_student_detials, null);
            vh.usernameView = (TextView) convertView.findViewById(R.id.txt_username);
            vh.fullNameView = (TextView) convertView.findViewById(R.id.txt_fullName);
            vh.emailView = (TextView) convertView.findViewById(R.id.txt_email);
            vh.birthdayView = (TextView) convertView.findViewById(R.id.txt_birthday);
            vh.addressView = (TextView) convertView.findViewById(R.id.txt_address);
            vh.phoneView = (TextView) convertView.findViewById(R.id.txt_phoneNo);
            vh.mobileView = (TextView) convertView.findViewById(R.id.txt_mobileNo);
            vh.classNameView = (TextView) convertView.findViewById(R.id.txt_className);
            convertView.setTag(vh);
        } else {
            // Rows made above are tagged with a StudentViewHolder, so this cast needs convertView
            // to be a row from this adapter.
            vh = (StudentViewHolder) convertView.getTag();
        }

        // All eight views are set on every bind, so a reused row never keeps text from the report
        // it showed before; each view gets the getter of the same field, such as getEmail for
        // txt_email.
        vh.usernameView.setText(item.getUsername());
        vh.fullNameView.setText(item.getFullName());
        vh.emailView.setText(item.getEmail());
        vh.birthdayView.setText(item.getBirthday());
        vh.addressView.setText(item.getAddress());
        vh.phoneView.setText(item.getPhoneNo());
        vh.mobileView.setText(item.getMobileNo());
        vh.classNameView.setText(item.getClassName());

        return convertView;
    }

    public class StudentViewHolder {
        TextView usernameView;
        TextView fullNameView;
        TextView emailView;
        TextView birthdayView;
        TextView addressView;
        TextView phoneView;
        TextView mobileView;
        TextView classNameView;
    }
}
