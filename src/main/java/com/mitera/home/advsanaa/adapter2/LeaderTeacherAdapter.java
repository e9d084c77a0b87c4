/*
 * ListView adapter that renders a list of Tuple pairs as leader rows. getView inflates
 * des_leader_item only when no recycled view is offered. It caches the row's views in a
 * LeaderViewHolder stored as the view tag, then fills the name and status text from the pair's
 * first and second values.
 */
package com.mitera.home.advsanaa.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitera.home.advsanaa.R;

import java.util.ArrayList;

public class LeaderTeacherAdapter extends BaseAdapter {

    private ArrayList<Tuple> leaders;
    private Context context;

    public LeaderTeacherAdapter(Context context, ArrayList<Tuple> leaders) {
        this.leaders = leaders;
        this.context = context;
    }

    @Override
    public int getCount() {
        return leaders.size();
    }

    @Override
    public Object getItem(int i) {
        return leaders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0. This adapter does not override hasStableIds, so BaseAdapter
        // reports false and ListView does not rely on these ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LeaderViewHolder holder;

        Tuple leader = leaders.get(position);

        // A null convertView means no row can be reused, so a new row is inflated and its holder
        // is attached as the tag. Otherwise the holder comes back from the tag.
        if (convertView == null) {

            holder = new LeaderViewHolder();

            convertView = View.inflate(context, R.layout.des_leader_item, null);

            holder.pictureView = (ImageView) convertView.findViewById(R.id.img_Leader);
            holder.nameText = (TextView) convertView.findViewById(R.id.txt_LeaderName);
            holder.leaderText = (TextView) convertView.findViewById(R.id.txt_LeaderActive);

            convertView.setTag(holder);

        } else {
            holder = (LeaderViewHolder) convertView.getTag();
        }
        // The picture is reset to the same placeholder on every call, so a recycled row never
        // keeps another image.
        holder.pictureView.setImageResource(R.drawable.ic_person);
        // getFirst feeds the name view and getSecond the status view, so the tuple order decides
        // what each line shows.
        holder.nameText.setText(leader.getFirst());
        holder.leaderText.setText(leader.getSecond());

        return convertView;
    }

    public class LeaderViewHolder {

        ImageView pictureView;
        TextView nameText, leaderText;
    }
}
