/*
 * Subclass of ImageGridAdapter that adds no behaviour. Its constructor passes the attachment list
 * and context unchanged to the parent.
 */
package com.mitera.home.advsanaa.adapter2;

import android.content.Context;

import com.mitera.home.advsanaa.adapter.ImageGridAdapter;
import com.mitera.home.advsanaa.b.Attachment;

import java.util.ArrayList;

public class AlbumAdapter extends ImageGridAdapter {

    public AlbumAdapter(ArrayList<Attachment> items, Context context) {
        super(items, context);
    }
}
