/*
 * A RecyclerView adapter for study-material cards built from Contact items. It supports search and
 * per-card delete and download actions. Two caller-owned lists are kept: items is the full source,
 * and visibleItems is what is shown; the filter rebuilds visibleItems from items in place. Each
 * bind reads the login preferences. Non-admins lose the edit and delete buttons, and a logged-out
 * user is sent to Login. Delete and download each ask for confirmation first and then run as
 * background tasks: delete posts to Delete.php and removes the row through ScholasticBagFragment,
 * and download fetches the file with FileDownloader.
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
import com.mitera.home.advsanaa.fragments.ScholasticBagFragment;
import com.mitera.home.advsanaa.b.FileDownloader;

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

public class ScholasticBagAdapter extends RecyclerView.Adapter<ScholasticBagAdapter.ItemHolder> {

    /**
     * The full unfiltered list; the filter reads from it and never changes it.
     */
    private List<Contact> items;
    /**
     * The list actually shown. The filter clears and refills it in place, so the caller's list
     * object changes too.
     */
    private List<Contact> visibleItems;
    private Context context;
    private ScholasticBagFilter searchFilter;
    private SharedPreferences prefs;
    private Activity activity;


    /**
     * The context must be an Activity, because it is cast for finish() and used for dialogs.
     */
    public ScholasticBagAdapter(List<Contact> visibleItems, List<Contact> items, Context context) {
        this.items = items;
        this.context = context;
        this.visibleItems = visibleItems;
        searchFilter = new ScholasticBagFilter(this);
        this.activity = (Activity) context;
    }

    /**
     * The card shows the item's role as its title and its phone as its description. The click
     * listeners capture position at bind time and use it to index visibleItems when clicked.
     */
    public void bindItem(ItemHolder holder, final int position) {
        holder.titleView.setText(visibleItems.get(position).getRole());
        holder.descriptionView.setText(visibleItems.get(position).getPhone());

        // The preferences are read again on every bind.
        prefs = context.getSharedPreferences("loginAndLogout",
                Context.MODE_PRIVATE);
        if (prefs.getString("log", "").equals("login")) {
            // Admins keep the edit and delete buttons; every other logged-in role has both hidden.
            if(prefs.getString("role", "").equals("admin")){
            }else{
                holder.editButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
            }
        }else{
            // A logged-out user is sent to Login, and the hosting activity is finished from inside
            // binding.
            Intent intent = new Intent(context, Login.class);
            context.startActivity(intent);
            activity.finish();

        }

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A confirmation dialog; only the positive button acts, and the negative one just
                // closes it.
                new AlertDialog.Builder(context)
                        .setTitle("تأكيد الحذف")
                        .setMessage("هل أنت متأكد أنك تريد حذف هذه الإضافة؟")
                        .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whatButton) {
                                // The item's name is what is sent as SBID to identify it on the
                                // server; a toast shows it prefixed with "f=".
                                Toast.makeText(context, "f=" + visibleItems.get(position).getName(), Toast.LENGTH_LONG).show();
                                deleteItem(visibleItems.get(position).getName(), "Delete.php", "7D");
                                // The row is removed locally right after the delete request
                                // starts, without waiting for the server's reply.
                                ScholasticBagFragment.removeItem(position);
                            }
                        })
                        .setNegativeButton("لا", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
         });

        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(context)
                        .setTitle("تاكيد التحميل")
                        .setMessage("تحميل الكتاب قد يستغرق وقت طويل هل تريد التحميل؟ اذا كانت الاجابة نعم الكتاب سوف تجده في ملف المدرسة")
                        .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whatButton) {
                                // The item's email field is used as the file path under the
                                // study-material folder, with "studyMaterial" as the destination.
                                downloadMaterial(visibleItems.get(position).getEmail(),"studyMaterial");
                            }
                        })
                        .setNegativeButton("لا", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    /**
     * The parent is passed for layout parameters with attachToRoot false, because the RecyclerView
     * attaches the card itself.
     */
    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_scholasticbag, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ScholasticBagFilter getSearchFilter() {
        return searchFilter;
    }


    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread, so only publishResults touches the shown list.
     */
    public class ScholasticBagFilter extends Filter {
        private ScholasticBagAdapter adapter;

        private ScholasticBagFilter(ScholasticBagAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            final List<Contact> filtered = new ArrayList<>();
            final FilterResults results = new FilterResults();

            // An empty query restores every item. Otherwise the query is lower-cased and trimmed
            // and matched as a prefix of the lower-cased role: "ma" keeps "Math" but not
            // "Algebra".
            if (constraint.length() == 0) {
                filtered.addAll(items);
            } else {
                final String filterPattern = constraint.toString().toLowerCase().trim();

                for (Contact item : items) {
                    if (item.getRole().toLowerCase().startsWith(filterPattern)) {
                        filtered.add(item);
                    }
                }
            }
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list is replaced in place rather than swapped, and notifyDataSetChanged
            // then redraws every card.
            visibleItems.clear();
            visibleItems.addAll((List<Contact>) results.values);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the card's views, looked up once when the holder is created.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public View itemView;
        private CardView card;
        private TextView titleView;
        private TextView descriptionView;
        private ImageButton editButton;
        private ImageButton deleteButton;
        private ImageButton downloadButton;

        public ItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            card = (CardView)itemView.findViewById(R.id.cv_ScholasticBag);
            titleView = (TextView) itemView.findViewById(R.id.text_material_title);
            descriptionView = (TextView)itemView.findViewById(R.id.text_material_description);
            editButton = (ImageButton) itemView.findViewById(R.id.btn_edit_ScholasticBag);
            deleteButton = (ImageButton)itemView.findViewById(R.id.btn_delete_ScholasticBag);
            downloadButton = (ImageButton)itemView.findViewById(R.id.btn_download_ScholasticBag);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    //delete the item
    private void deleteItem(String id,String script,String rowFor) {
        // The progress dialog is shown in onPreExecute on the UI thread, before the request
        // starts, and closed in onPostExecute.
        class Delete extends AsyncTask<String, Void, String> {
            private Dialog pd;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = ProgressDialog.show(context, "Please wait", "Loading...");
            }
            @Override
            protected String doInBackground(String... params) {
                String id = params[0];
                String  rowFor = params[1];
                String result = null;
                // Posts the item id as SBID together with the row code. The script name comes from
                // the enclosing method.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("SBID", id));
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                InputStream is = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();// creating client object .. to communicate with server
                    HttpPost httpPost = new HttpPost("https://"+ MainActivity.domain+"/portal/schoolphp/"+script);// creating post request
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));// passing parameters with post request usint the pairs
                    HttpResponse response = httpClient.execute(httpPost);// fetching response from server
                    HttpEntity entity = response.getEntity();// getting the entity from the fetched response
                    is = entity.getContent();// getting the content from entity
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n") ;
                    }
                    result = sb.toString();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (Exception e){
                }
                finally {
                    // is is still null when the request failed before a stream was obtained; the
                    // resulting exception is swallowed.
                    try{is.close();}catch(Exception squish){}
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                pd.dismiss();
                // A null result means some exception was caught during the request, so a generic
                // network error is shown. Otherwise the server's reply is trimmed of its trailing
                // newline and shown.
                if (result == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                result = result.trim();
                Toast.makeText(context, ""+result,Toast.LENGTH_LONG).show();
            }
        }
        new Delete().execute(id, rowFor);
    }

    /**
     * The path is appended to the base URL as is, and also passed on as the second argument.
     */
    private void downloadMaterial(String path,String destinationPath){
        DownloadTask download = new DownloadTask();
        download.execute("http://files.example/app/uploads/studyMaterial/"+path,path,destinationPath);
    }

    private class DownloadTask extends AsyncTask<String,String,String> {
        private Dialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Any failure while creating the dialog is ignored.
                progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }catch (Exception e ){}
        }

        @Override
        protected String doInBackground(String... urls) {
            return downloadFile(urls);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        /**
         * Passes the full URL, the relative path and the destination folder, in that order. The
         * string FileDownloader returns is what gets shown in the toast.
         */
        protected String downloadFile(String... urls){
            return FileDownloader.downloadFile(urls[0],urls[1],urls[2]) ;

        }

        protected void showResult(String result){
            super.onPostExecute(result);
            progressDialog.dismiss();
            Toast.makeText(context, ""+result, Toast.LENGTH_LONG).show();
        }
    }
}
