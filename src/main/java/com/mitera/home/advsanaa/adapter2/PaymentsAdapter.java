/*
 * Shows Exam entries as payment cards in a RecyclerView, filters them by the start of their room
 * text, and lets admins delete one through an HTTP POST. The adapter renders the live items list,
 * and PaymentsFilter rebuilds that same list from allItems and then notifies the adapter. Binding
 * each row also checks the login state in the "loginAndLogout" preferences. It hides the action
 * buttons for non-admins and sends logged-out users to Login. Deleting posts the row's subject to
 * a server page on a background task, shows the trimmed reply or a network error as a toast, and
 * asks PaymentsFragment to drop the row at once.
 */
package com.mitera.home.advsanaa.adapter2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.Login;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.fragments.PaymentsFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class PaymentsAdapter extends RecyclerView.Adapter<PaymentsAdapter.PaymentsViewHolder> {

    /**
     * Rows currently shown. The filter clears and refills this list in place, so it must be a
     * mutable list.
     */
    private List<Exam> items;
    /**
     * Full, unfiltered source the filter reads from; an empty constraint copies all of it back
     * into items.
     */
    private List<Exam> allItems;

    private Context context;
    private Activity activity;

    private PaymentsFilter filter;
    private SharedPreferences prefs;


    public PaymentsAdapter(List<Exam> items, List<Exam> allItems, Context context) {
        this.items = items;
        this.allItems = allItems;
        filter = new PaymentsFilter(this);
        this.context = context;
        // The cast requires the context to be an Activity, or it throws ClassCastException here.
        // The activity is finished when binding finds the user logged out.
        this.activity = (Activity) context;
    }

    @Override
    public void onBindViewHolder(final PaymentsViewHolder viewHolder, final int position) {
        // Card fields map to Exam getters: subject in the id text, room in the title (the field
        // the filter matches on), grade in unpaid, time in description, teacher in full name and
        // notes in paid.
        viewHolder.idText.setText(items.get(position).getSubject());
        viewHolder.titleText.setText(items.get(position).getRoom());

        viewHolder.unpaidText.setText(items.get(position).getGrade());
        viewHolder.descriptionText.setText(items.get(position).getTime());
        viewHolder.fullNameText.setText(items.get(position).getTeacher());
        viewHolder.paidText.setText(items.get(position).getNotes());

        // Login state is re-read on every bind. A missing "log" or "role" value reads as empty
        // text, which counts as logged out or non-admin.
        prefs = context.getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        if (prefs.getString("log","").equals("login")){
            if (!prefs.getString("role","").equals("admin")){
                viewHolder.editButton.setVisibility(View.GONE);
                viewHolder.deleteButton.setVisibility(View.GONE);
                viewHolder.viewButton.setVisibility(View.GONE);
            }
        }else {
            // Logged-out users are sent to Login and the hosting activity is closed.
            Intent intent = new Intent(context, Login.class );
            context.startActivity(intent);
            activity.finish();
        }

        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button acts; the negative one just closes the dialog.
                new AlertDialog.Builder(context)
                        .setTitle("تأكيد الحذف")
                        .setMessage("هل أنت متأكد أنك تريد حذف هذه الإضافة؟")
                        .setPositiveButton("نعم", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // The row's subject is sent as the id. The position used is the
                                // one captured when this row was bound.
                                postRequest(items.get(position).getSubject(),"Delete.php","15D");

                                // Removal runs right after the request is started, without waiting
                                // for the server reply, so the list changes before any result
                                // toast appears.
                                PaymentsFragment.removePayment(position);

                            }
                        })
                        .setNegativeButton("لا",new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();


            }
        });
        viewHolder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context,"leader_students",Toast.LENGTH_LONG).show();
            }
        });

    }


    @Override
    public PaymentsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false, because RecyclerView attaches the card itself.
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_payments, viewGroup, false);
        return new PaymentsViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // Counts the filtered items, not allItems.
        return items.size();
    }


    public PaymentsFilter getFilter() {
        return filter;
    }

    public class PaymentsViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        private CardView cardView;
        private TextView idText;
        private TextView unpaidText;
        private TextView paidText;
        private TextView titleText;
        private TextView descriptionText;
        private TextView fullNameText;
        private ImageButton editButton;
        private ImageButton deleteButton;
        private ImageButton viewButton;


        public PaymentsViewHolder(View v) {
            super(v);
            itemView = v;

            cardView = (CardView) v.findViewById(R.id.cv_Payments);
            idText = (TextView) v.findViewById(R.id.text_id_Payments);
            titleText = (TextView) v.findViewById(R.id.text_title_Payments);
            descriptionText = (TextView) v.findViewById(R.id.text_paymentDescription);
            fullNameText = (TextView) v.findViewById(R.id.text_fullName_Payments);
            paidText = (TextView) v.findViewById(R.id.text_totalPaid);
            unpaidText = (TextView) v.findViewById(R.id.text_totalUnPaid);
            editButton = (ImageButton) v.findViewById(R.id.btn_edit_Payments);
            deleteButton = (ImageButton) v.findViewById(R.id.btn_delete_Payments);
            viewButton = (ImageButton) v.findViewById(R.id.btn_view_Payments);

        }


        @Override
        public String toString() {
            // Adds the card's title text to the default holder description for debugging output.
            return super.toString() + " '" + titleText.getText() + "'";
        }
    }

    /**
     * Per the Filter contract, performFiltering runs off the UI thread and publishResults runs
     * back on it.
     */
    public class PaymentsFilter extends Filter {
        private PaymentsAdapter adapter;

        private PaymentsFilter(PaymentsAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final List<Exam> filtered = new ArrayList<>();
            final FilterResults results = new FilterResults();
            if (constraint.length() == 0) {
                filtered.addAll(allItems);
            } else {
                // Case-insensitive prefix match on the room text. The constraint is lowercased and
                // trimmed, but the room is only lowercased. Example: "  Ro" becomes "ro" and keeps
                // rooms "Room 5" and "roof", but not "A Room".
                final String filterPattern = constraint.toString().toLowerCase().trim();
                for (final Exam payment : allItems) {
                    if (payment.getRoom().toLowerCase().startsWith(filterPattern)) {
                        filtered.add(payment);
                    }
                }
            }
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces items in place, so the adapter, which reads this same list, sees the new
            // rows after the notify.
            items.clear();
            items.addAll((List<Exam>) results.values);
            adapter.notifyDataSetChanged();
        }
    }





    /**
     * Starts a one-shot background POST to the given page under MainActivity.domain. paymentsId
     * and rowFor become the form fields PaymentsID and RowFor.
     */
    private void postRequest (final String paymentsId,final String page,final String rowFor){

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private Dialog progressDialog;

            protected void onPreExecute() {
                super.onPreExecute();
                // Shows a progress dialog on the UI thread before the request; showResult
                // dismisses it.
                progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }

            @Override
            protected String doInBackground(String... params) {

                // Arguments arrive in the order passed to execute: id first, then rowFor.
                String PaymentsID = params[0];
                String rowFor = params[1];
                // The page comes from the enclosing method's parameter, not from params.
                String uri = "https://"+ MainActivity.domain+"/advsanaa/schoolphp/"+page;
                String getServerResponse = null;

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("PaymentsID", PaymentsID));
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));


                InputStream in = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(uri);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    in = entity.getContent();
                    // Reads the reply as UTF-8, line by line, with a newline appended after each
                    // line. A one-line reply "ok" becomes "ok\n", and showResult trims it back.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    // Any exception skips this assignment and leaves the response null, which
                    // showResult reports as a network error.
                    getServerResponse = sb.toString();

                } catch (ClientProtocolException e) {
                    e.printStackTrace();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
                finally {
                    // Closes the stream whether or not reading succeeded; errors from close are
                    // ignored.
                    try{
                        if(in != null)
                            in.close();}catch(Exception squish){}
                }

                return getServerResponse;
            }

            @Override
            protected void onPostExecute(String result) {

                showResult(result);
            }

            protected void showResult(String result) {
                // Dismissal comes first so the dialog closes on both the error and the success
                // path.
                progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(context, "" + result.trim(), Toast.LENGTH_LONG).show();

            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(paymentsId, rowFor);

    }


}
