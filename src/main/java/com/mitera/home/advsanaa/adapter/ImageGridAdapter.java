/*
 * Shows each attachment as a grid cell with its subject as the title and its image loaded from its
 * URI. getView reuses the holder tagged on a recycled cell, so the two child views are looked up
 * only when a cell is first inflated.
 */
package com.mitera.home.advsanaa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.b.Attachment;

import java.util.ArrayList;

/**
 * This class is an adapter for viewing images into GridView.
 */
public class ImageGridAdapter extends BaseAdapter {

    private ArrayList<Attachment> items;
    private Context context;

    public ImageGridAdapter(ArrayList<Attachment> items, Context context) {
        // Kept by reference, so the caller's later changes to the list are what getCount and
        // getView read.
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Attachment item = (Attachment) getItem(position);
        ImageViewHolder vh = null;

        if (convertView == null) {
            vh = new ImageViewHolder();
            convertView = View.inflate(context, R.layout.des_gridview_image_item, null);
            vh.titleView = (TextView) convertView.findViewById(R.id.txt_imageTitle);
            vh.imageView = (ImageView) convertView.findViewById(R.id.imgv_ImageItem);
            convertView.setTag(vh);
        } else {
            vh = (ImageViewHolder) convertView.getTag();
        }

        vh.titleView.setText(item.getSubject());
        // Set on every bind, so a reused cell shows the new item's image rather than the one it
        // held before.
        vh.imageView.setImageURI(item.getUri());

        return convertView;
    }

    /**
     * Holds the views of one grid item.
     */
    public class ImageViewHolder {
        TextView titleView;
        ImageView imageView;
    }
}
