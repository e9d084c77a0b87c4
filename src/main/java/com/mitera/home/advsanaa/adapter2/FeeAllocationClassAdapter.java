/*
 * Lists class records in a RecyclerView with a delete action behind a confirmation dialog and a
 * name-prefix filter. bindItem draws from displayedItems; FeeAllocationClassFilter reads allItems
 * and overwrites displayedItems in place, then notifies the adapter. On confirmation, a local
 * AsyncTask posts the record id to a server script and toasts the reply, while
 * FeeAllocationFragment.removeClass removes the row at once, without waiting for the server. The
 * request URL is formed from MainActivity.domain at send time.
 */
package com.mitera.home.advsanaa.adapter2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.fragments.FeeAllocationFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class FeeAllocationClassAdapter extends RecyclerView.Adapter<FeeAllocationClassAdapter.FeeAllocationClassViewHolder> {
    /**
     * displayedItems backs getItemCount and bindItem and is cleared and refilled by
     * publishResults; allItems is only read, as the full source, so giving the same list for both
     * would cut the source down to each new match set.
     */
    private List<StudentRecord> allItems, displayedItems;
    private Context context;
    private FeeAllocationClassFilter filter;

    /**
     * The displayed list comes first here, then the full list, unlike the field order.
     */
    public FeeAllocationClassAdapter(List<StudentRecord> displayedItems, List<StudentRecord> allItems, Context context) {
        this.allItems = allItems;
        this.context = context;
        this.displayedItems = displayedItems;
        // The single filter instance lives with the adapter and is handed out by getFilter.
        filter = new FeeAllocationClassFilter(this);
    }


    @Override
    public void onBindViewHolder(FeeAllocationClassViewHolder holder, int i) {
        // setting the items;
        bindItem(holder, i);

    }

    @Override
    public FeeAllocationClassViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //return the view holder (custom)
        return inflateViewHolder(viewGroup, i);
    }

    public void bindItem(final FeeAllocationClassViewHolder holder, int i) {
        // The class name is shown after a fixed Arabic label; only this one field of the record is
        // displayed.
        holder.classNameText.setText("الصف: " + displayedItems.get(i).getName());
        // Captured for the listeners, which look up displayedItems at this index when tapped, so
        // it names the row at that index at click time.
        final int position = i;
        // An empty listener, so the edit button has no effect.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button deletes; the negative listener does nothing, leaving
                // the dialog to close by itself.
                new AlertDialog.Builder(context)
                        .setTitle("تأكيد الحذف")
                        .setMessage("هل أنت متأكد أنك تريد حذف هذه الإضافة؟")
                        .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses getId as the key; the script and row code are forwarded
                                // unchanged to the POST.
                                sendDeleteRequest(displayedItems.get(position).getId(), "Delete.php", "14D");
                                // Called as soon as the task starts, so the local list loses the
                                // row whatever the server replies.
                                FeeAllocationFragment.removeClass(position);

                            }
                        }).setNegativeButton("لا", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });
    }

    // inflates the view (inflate here means the process by which we take the xml design and create an object out of it)
    public FeeAllocationClassViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        // The parent gives layout params from the card XML, and attachToRoot is false because
        // RecyclerView attaches the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_feeallocationclass, viewGroup, false);
        return new FeeAllocationClassViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }


    public FeeAllocationClassFilter getFilter() {
        return this.filter;
    }
    /**
     * The task class reads scriptName from the enclosing method, while id and rowFor are execute
     * arguments that become params[0] and params[1].
     */
    private void sendDeleteRequest(final String id, final String scriptName, final String rowFor){
        class DeleteFeeAllocationClassTask extends AsyncTask<String ,Void ,String>{
            private Dialog progressDialog;
            /**
             * Shows the dialog on the UI thread before the background work starts; showResult
             * later dismisses it.
             */
            protected void onPreExecute(){
                super.onPreExecute();
                // showing the progress dialog
                progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }
            @Override
            protected String doInBackground(String... params) {
                // Executes on a background thread; a null return means the request or the read
                // failed.
                return fetchResponse(params);
            }
            @Override
            protected void onPostExecute(String result){
                showResult(result);
            }
            protected String fetchResponse(String... params) {
                String id = params[0];
                String rowFor = params[1];
                // posting the data to the server (as arguments)
                List nameValuePairs = new ArrayList(1);
                // The id goes in field FeeloID and the code in RowFor of the form body.
                nameValuePairs.add(new BasicNameValuePair("FeeloID", id));
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));

                // Set only after the full body has been read; any earlier exception leaves it
                // null.
                String result = null;
                InputStream is = null;

                // Checked exceptions and, through the final catch, runtime ones all end here, so a
                // failure turns into a null result rather than a crash.
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost("https://"
                            + MainActivity.domain + "/advsanaa/schoolphp/"
                            + scriptName);
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = client.execute(post);
                    //get the response entity
                    HttpEntity entity = response.getEntity();

                    //construct a string from the stream
                    is = entity.getContent();

                    //constructing a buffered reader

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(is, "UTF-8"), 8
                    );
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    try {

                        // A newline follows every line read, so the text always ends with one when
                        // the body is not empty; trimming later removes it.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        result = sb.toString();
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e2) {
                        e2.printStackTrace();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                } catch (IOException e3) {
                    e3.printStackTrace();
                } catch (Exception ignored) {
                } finally {
                    // The stream is closed whether or not the read succeeded, and errors from
                    // close are ignored.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                return result;
            }

            //on post execution
            protected void showResult(String result){

                // Dismissing before the null check closes the dialog in both outcomes.
                progressDialog.dismiss();
                // A null result shows the app's network error string instead of server text.
                if (result == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }

                //showing the result
                Toast.makeText(context, "" + result.trim(), Toast.LENGTH_LONG).show();
            }
        }
        // Started from the dialog's click handler, which is on the UI thread as execute requires.
        new DeleteFeeAllocationClassTask().execute(id, rowFor);
    }
    /**
     * Filter builds the matching list off the UI thread in performFiltering, then applies it on
     * the UI thread in publishResults.
     */
    public class FeeAllocationClassFilter extends Filter {

        private FeeAllocationClassAdapter parentAdapter;

        private FeeAllocationClassFilter(FeeAllocationClassAdapter parentAdapter) {
            super();
            this.parentAdapter = parentAdapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            final List<StudentRecord> filtered = new ArrayList<>();

            final FilterResults filteredResults = new FilterResults();
            // An empty query puts back every record from allItems.
            if (constraint.length() == 0) {
                filtered.addAll(allItems);
            } else {

                // The query is lowercased and trimmed; each name is only lowercased, then tested
                // as a prefix. So "ma " becomes "ma" and matches "Math" but not "Grade Ma".
                final String filterPattern = constraint.toString().toLowerCase().trim();
                for (final StudentRecord item : allItems) {
                    if (item.getName().toLowerCase().startsWith(filterPattern)) {
                        filtered.add(item);
                    }
                }
            }
            // Only values is used by publishResults; count fills the Filter result contract.
            filteredResults.values = filtered;
            filteredResults.count = filtered.size();


            return filteredResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Clearing and refilling keeps the same list object, so other references to it see the
            // filtered rows.
            displayedItems.clear();
            displayedItems.addAll((List<StudentRecord>) results.values);
            // The whole list is redrawn since individual changes are not tracked.
            parentAdapter.notifyDataSetChanged();
        }
    }
    public class FeeAllocationClassViewHolder extends RecyclerView.ViewHolder {
        //card view container
        private CardView cardView;

        public View rootView;
        private ImageButton editButton, deleteButton;

        private TextView classNameText;

        /**
         * Each view is found once here and reused on every rebind of this holder.
         */
        public FeeAllocationClassViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            cardView = (CardView) rootView.findViewById(R.id.cv_FeeAllocationClass);
            classNameText = (TextView) rootView.findViewById(R.id.text_ClassName_FeeAllocationClass);

            editButton = (ImageButton) rootView.findViewById(R.id.btn_edit_FeeAllocationClass);
            deleteButton = (ImageButton) rootView.findViewById(R.id.btn_delete_FeeAllocationClass);
        }

        @Override
        public String toString() {
            // Adds the shown class label, quoted, to the default holder text.
            return super.toString() + " '" + classNameText.getText() + "'";
        }

    }
}
