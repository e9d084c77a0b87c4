package com.mitera.home.advsanaa.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.b.Settings;

import java.util.List;

/**
 * Shows chat messages in two row layouts: items whose type is 1 use the left layout, and every
 * other type uses the right one.
 */
public class ChatAdapter extends BaseAdapter {

    private static final String TAG = ChatAdapter.class.getSimpleName();
    private Context context;
    private List<Settings> messages;
    private String userName;
    private LayoutInflater inflater;
    private SharedPreferences preferences;

    public ChatAdapter(Context context, List<Settings> messages, String userName) {
        super();
        this.context = context;
        this.messages = messages;
        this.inflater = LayoutInflater.from(context);
        // The "fullName" shown on rows whose type is not 1 is
        // read from this preferences file.
        this.preferences = context.getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        this.userName = userName;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two recycle pools, one per layout, so getView only receives a convertView inflated for the
     * same side as the item.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the type test in getView: type 1 maps to view type 0, and anything else to
        // type 1.
        return messages.get(position).getType() == 1 ? 0 : 1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Settings item = messages.get(position);

        int type = item.getType();
        ChatViewHolder vh = null;

        if (convertView == null) {
            if (type == 1) {
                convertView = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
                vh = new ChatViewHolder();
                vh.timeView = (TextView) convertView.findViewById(R.id.tv_sendtime);
                vh.nameView = (TextView) convertView.findViewById(R.id.tv_username);
                vh.contentView = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                vh.viewType = type;
                convertView.setTag(vh);
            } else {
                convertView = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
                vh = new ChatViewHolder();
                vh.timeView = (TextView) convertView.findViewById(R.id.tv_sendtime);
                vh.nameView = (TextView) convertView.findViewById(R.id.tv_username);
                vh.contentView = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                vh.viewType = type;
                convertView.setTag(vh);
            }

        } else {
            // The holder was attached by setTag when this view was inflated. The view type ensures
            // it belongs to this item's layout.
            vh = (ChatViewHolder) convertView.getTag();
        }

        // Type 1 rows show the userName given to the constructor. Other rows read "fullName" on
        // every bind and show an empty string when it is missing.
        if (type == 1) {
            vh.timeView.setText( item.getDate());
            vh.nameView.setText(userName );
            vh.contentView.setText(item.getMessage());
        } else {
            vh.timeView.setText( item.getDate());
            vh.nameView.setText(preferences.getString("fullName", ""));
            vh.contentView.setText(item.getMessage());
        }

        return convertView;
    }


    static class ChatViewHolder {
        public TextView timeView;
        public TextView nameView;
        public TextView contentView;
        public int viewType = 1;
    }
}
