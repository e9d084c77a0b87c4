/*
 * Feeds a ListView of message summaries, one recycled row per Message, each showing names, the
 * last message text and the date. Tapping the message text opens its full text in a dialog.
 * Tapping the row, when logged in, opens a ChatFragment with whichever party is not the current
 * user, and when logged out it redirects to Login and finishes the host activity. Login state and
 * the current user's id come from the loginAndLogout preferences.
 */
package com.mitera.home.advsanaa.adapter2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.Login;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.fragments.ChatFragment;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
    private ArrayList<Message> messages;
    private Context context;
    private SharedPreferences preferences;
    private android.app.Activity activity;

    public MessageAdapter(Context context, ArrayList<Message> messages) {
        this.messages = messages;
        this.context = context;
        // The cast throws ClassCastException if the context is not an Activity. The activity is
        // finished after a redirect to Login.
        activity = (android.app.Activity) context;
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    public Message getMessage(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means no recycled row is available. A new one is inflated, and its subviews
        // are stored as the view's tag for later reuse.
        if (view == null) {
            holder = new ViewHolder();
            view=View.inflate(context, R.layout.messages_list_item, null);
            holder.senderNameView = (TextView) view.findViewById(R.id.txt_SenderFullName_massage);
            holder.lastMessageView = (TextView) view.findViewById(R.id.txtlastmassage);
            holder.dateView = (TextView) view.findViewById(R.id.txtlastMessageDate);
            // Looks up the same view id as senderNameView, so both fields point at one TextView.
            holder.nameView = (TextView) view.findViewById(R.id.txt_SenderFullName_massage);
            holder.receiverNameView = (TextView) view.findViewById(R.id.txt_RecieverFullName_massage);
            holder.chatLayout =(LinearLayout) view.findViewById(R.id.lLastMessages);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

        }

        final Message message  = getMessage(position);

        holder.senderNameView.setText(message.getUserName());
        holder.lastMessageView.setText(message.getMessage());
        holder.dateView.setText(message.getDate());

        // Because nameView is the same TextView as senderNameView, this sender name replaces the
        // text set from getUserName above.
        holder.nameView.setText(message.getSenderName());
        holder.receiverNameView.setText(message.getReceiverName());

        // Listeners are reattached on every getView so a recycled row always acts on the message
        // bound to it now.
        holder.lastMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v7.app.AlertDialog.Builder popup = new android.support.v7.app.AlertDialog.Builder(context);
                popup.setTitle(R.string.TextMessage);
                popup.setMessage(message.getMessage());
                popup.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                popup.show();
            }
        });

        holder.chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v4.app.FragmentTransaction transaction = ((android.support.v4.app.FragmentActivity) context)
                        .getSupportFragmentManager().beginTransaction();
                ChatFragment chatFragment =new ChatFragment();
                Bundle bundle=new Bundle();

                // Read at click time, so a login or logout after the row was drawn is still
                // respected.
                preferences = context.getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);

                if(preferences.getString("log","").equals("login")){
                    // The chat partner is whoever is not the current user. For example, with
                    // stored id "7", a message from 7 to 9 opens the chat with 9 and the
                    // receiver's name, while a message from 9 to 7 opens it with 9 and the
                    // sender's name. A null sender id throws here.
                    if(message.getSenderId().equals(preferences.getString("id",""))){
                        bundle.putString("OtherId",message.getReceiverId());
                        bundle.putString("FullName",message.getReceiverName());
                    }
                    else{
                        bundle.putString("OtherId",message.getSenderId());
                        bundle.putString("FullName",message.getSenderName());
                    }
                    chatFragment.setArguments(bundle);
                    transaction.replace(R.id.frame,chatFragment);
                    transaction.commit();
                    // Hides the add-user action on the shared static message menu while the chat
                    // is showing.
                    MainActivity.messageMenu.findItem(R.id.Add_NewUserToChat).setVisible(false);
                }
                else {
                    Intent loginActivity=new Intent(context,Login.class);
                    context.startActivity(loginActivity);
                    activity.finish();
                }
            }

        });

        return view;
    }

    public class ViewHolder {
        TextView senderNameView;
        TextView lastMessageView;
        TextView dateView;
        TextView nameView;
        TextView receiverNameView;
        LinearLayout chatLayout;
    }
}
