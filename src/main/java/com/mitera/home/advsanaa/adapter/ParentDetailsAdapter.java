/*
 * Lists reports one per row and fills seven text views from each report. getView inflates a row
 * only when the list has no view to reuse. It keeps that row's seven TextViews in a holder set as
 * the view's tag, so reused rows skip the lookups.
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

public class ParentDetailsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Report> items;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ParentDetailsAdapter(ArrayList<Report> items, Context context) {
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
        ParentViewHolder vh = null;

        if (convertView == null) {
            vh = new ParentViewHolder();
            convertView = View.inflate(context, R.layout.deslv_parent_detials, null);
            vh.usernameView = (TextView) convertView.findViewById(R.id.txt_username);
            vh.fullNameView = (TextView) convertView.findViewById(R.id.txt_fullName);
            vh.emailView = (TextView) convertView.findViewById(R.id.txt_email);
            vh.birthdayView = (TextView) convertView.findViewById(R.id.txt_birthday);
            vh.addressView = (TextView) convertView.findViewById(R.id.txt_address);
            vh.phoneView = (TextView) convertView.findViewById(R.id.txt_phoneNo);
            vh.mobileView = (TextView) convertView.findViewById(R.id.txt_mobileNo);
            convertView.setTag(vh);
        } else {
            // Rows made above are tagged with a ParentViewHolder, so this cast needs convertView
            // to be a row from this adapter.
            vh = (ParentViewHolder) convertView.getTag();
        }

        // Which report field goes to which view is set only here, for example txt_username gets
        // getNationalCode and txt_birthday gets getEducation; all seven are set on every bind, so
        // a reused row keeps no text from its previous report.
        vh.usernameView.setText(item.getNationalCode());
        vh.fullNameView.setText(item.getFatherName());
        vh.emailView.setText(item.getBirthDate());
        vh.birthdayView.setText(item.getEducation());
        vh.addressView.setText(item.getUniversity());
        vh.phoneView.setText(item.getMajor());
        vh.mobileView.setText(item.getMinor());

        return convertView;
    }

    public class ParentViewHolder {
        TextView usernameView;
        TextView fullNameView;
        TextView emailView;
        TextView birthdayView;
        TextView addressView;
        TextView phoneView;
        TextView mobileView;
    }
}
