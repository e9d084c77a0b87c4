/*
 * Shows parent records as cards in a RecyclerView and lets the user open, edit, delete or filter
 * them. The adapter renders displayedParents, while ParentsFilter rebuilds that same list in place
 * from allParents and then calls notifyDataSetChanged. A card tap runs an AsyncTask that posts to
 * a server script, stores the reply in the shared jsonResponse field and then calls
 * showParentsDialog, which parses that field into Report rows for a dialog list. Delete posts a
 * request whose reply only appears as a toast, and edit casts context to a FragmentActivity to
 * swap in EditParentFragment.
 */
package com.mitera.home.advsanaa.adapter2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter.ParentDetailsAdapter;
import com.mitera.home.advsanaa.fragments.EditParentFragment;
import com.mitera.home.advsanaa.fragments.ParentsFragment;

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
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentsAdapter extends RecyclerView.Adapter<ParentsAdapter.ParentViewHolder> {

    /**
     * Re-read from the "loginAndLogout" preferences on every bind; the card listener reads
     * BranchName from it at click time, falling back to an empty string.
     */
    private SharedPreferences preferences;
    /**
     * Overwritten by each call to showParentsDialog with the "result" array of the latest reply.
     */
    JSONArray resultArray = null;
    private Context context;
    /**
     * Rebuilt from scratch on each showParentsDialog call and handed to the details dialog's
     * adapter.
     */
    ArrayList<Report> parents;
    private ParentsFilter filter;
    /**
     * Full source list; the filter only reads it, so matches are always taken from every parent,
     * not from the current view.
     */
    private List<Attendance> allParents;
    /**
     * The list the adapter shows; the filter clears and refills this same object, so whoever
     * passed it in sees the changes.
     */
    private List<Attendance> displayedParents;

    public ParentsAdapter(List<Attendance> displayedParents, List<Attendance> allParents,Context context) {
        this.displayedParents = displayedParents;
        this.allParents = allParents;
        // One filter is created per adapter, and getFilter hands back this same instance every
        // time.
        this.filter = new ParentsFilter(this);
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return displayedParents.size();
    }

    public ParentsFilter getFilter() {
        return filter;
    }

    // Posts the parent id and row code to the given script and shows the reply as a toast.
    private void requestParentInfo(String parentId, final String fileName, String rowFor) {
        // The background step runs off the UI thread, while onPreExecute and onPostExecute run on
        // it, so the progress dialog and toast are touched only there.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private Dialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }

            @Override
            protected String doInBackground(String... params) {

                // Read in the same order as execute(parentId, rowFor) below; fileName reaches the
                // task through the enclosing final parameter instead.
                String parentId = params[0];
                String rowFor = params[1];

                List<NameValuePair> nameValuePairs = new ArrayList<>(1);

                nameValuePairs.add(new BasicNameValuePair("ParentID", parentId));
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));


                String link = null;
                InputStream inputStream = null;
                String result = null;
                try {
                    // The script name is appended to a fixed path on MainActivity.domain, e.g.
                    // "Delete.php" for the delete button.
                    link = "https://"+MainActivity.domain+"/advsanaa/schoolphp/"+fileName;
                    HttpClient httpClient = new DefaultHttpClient();

                    HttpPost httpPost = new HttpPost(link);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();

                    inputStream = entity.getContent();

                    // Each line read gets a "\n" appended, so even a one-line reply ends with a
                    // newline.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    // Only reached when the whole body was read; any exception leaves result as
                    // null.
                    result = sb.toString();

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ignored) {
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception ignored) {

                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // The progress dialog is dismissed first so it never stays up, whatever the
                // outcome.
                dialog.dismiss();
                // A null result means the request or read failed, and the NetworkError string is
                // shown instead of a reply.
                if (result == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }

                // Trimming drops the newline added while reading: a body "OK" becomes "OK\n" and
                // is shown as "OK".
                result = result.trim();
                Toast.makeText(context, result + "", Toast.LENGTH_LONG).show();

            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(parentId, rowFor);
    }



    /**
     * Needs jsonResponse to be set first; it is called only from the load task's onPostExecute,
     * right after that field is assigned.
     */
    protected void showParentsDialog() {
        try {

            JSONObject jsonObject = new JSONObject(jsonResponse);
            // getJSONArray throws JSONException when "result" is missing, which skips the dialog
            // entirely.
            resultArray = jsonObject.getJSONArray("result");
            parents = new ArrayList<>();
            int count = 0;
            // Every array element must carry all seven keys; getString throws on a missing one,
            // and the dialog is then not shown for any row.
            while (count < resultArray.length()) {
                JSONObject jo = resultArray.getJSONObject(count);
                String username = jo.getString("username");
                String fullName = jo.getString("fullName");
                String email = jo.getString("email");
                String birthday = jo.getString("birthday");
                String address = jo.getString("address");
                String phoneNo = jo.getString("phoneNo");
                String mobileNo = jo.getString("mobileNo");
                // Each JSON key is stored through a fixed Report setter (username via
                // setNationalCode, fullName via setFatherName, and so on), so ParentDetailsAdapter
                // must read them back through the matching getters.
                Report parent = new Report();
                parent.setNationalCode(username);
                parent.setFatherName(fullName);
                // setAge receives a drawable resource id for the person icon, not a value from the
                // reply.
                parent.setAge(R.drawable.ic_person);
                parent.setBirthDate(email);
                parent.setEducation(birthday);
                parent.setUniversity(address);
                parent.setMajor(phoneNo);
                parent.setMinor(mobileNo);
                parents.add(parent);
                count++;
            }
            final Dialog dialog = new Dialog(context);
            dialog.setTitle(context.getString(R.string.ParentDetials));
            dialog.setContentView(R.layout.lv_view_table);

            Button btnClse = dialog.findViewById(R.id.btn_table);
            ListView lv = dialog.findViewById(R.id.lv_table);
            ParentDetailsAdapter tableAdapter = new ParentDetailsAdapter(parents, context);
            lv.setAdapter(tableAdapter);
            // The close button is the only shown way to dismiss the dialog from its own layout.
            btnClse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (JSONException e) {
            // Malformed JSON ends here with only a stack trace; a NullPointerException in the
            // block is also caught and dropped, so in both cases no dialog appears.
            e.printStackTrace();
        }catch (NullPointerException ignored){
        }
    }


    /**
     * Shared between the load task and showParentsDialog; it holds the raw reply, or null after a
     * failed request.
     */
    String jsonResponse;

    // Loads the details of one parent from the given script and shows them in a dialog.
    private void loadParentsFromServer(String id, String rowFor, String branchName, final String fileName) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private Dialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    dialog = ProgressDialog.show(context, "Please wait", "Loading...");
                }catch (Exception ignored){}
            }

            @Override
            public String doInBackground(String... params) {
                // Matches the order of execute(id, rowFor, branchName) below.
                String id = params[0];
                String rowFor = params[1];
                String branchName = params[2];

                List<NameValuePair> nameValuePairs = new ArrayList<>(1);

                // Sends three form fields, against the two sent by requestParentInfo.
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("id", id));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));


                String link = null;
                InputStream inputStream = null;
                String result = null;
                try {
                    link = "https://"+MainActivity.domain+"/advsanaa/schoolphp/"+fileName;

                    HttpClient httpClient = new DefaultHttpClient();

                    HttpPost httpPost = new HttpPost(link);

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse response = httpClient.execute(httpPost);

                    HttpEntity entity = response.getEntity();

                    inputStream = entity.getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (HttpHostConnectException ignored) {
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException ignored) {
                } catch (Exception ignored) {
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception ignored) {

                    }
                }

                // Returns null on any failure, as every exception branch leaves result unset.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                dialog.dismiss();
                // The field must be assigned before showParentsDialog runs, because that method
                // reads it rather than taking a parameter.
                jsonResponse = result;
                showParentsDialog();

            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(id, rowFor, branchName);
    }



    @Override
    public ParentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because the RecyclerView adds the item view to its parent itself.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.cardview_parents, viewGroup, false);

        return new ParentViewHolder(itemView);
    }

    /**
     * Looks up each child view once per inflated card so binding only sets values.
     */
    public class ParentViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        private TextView parentIdText;
        private TextView fullNameText;
        private TextView usernameText;
        private TextView emailText;
        private CardView cardView;
        private ImageView profileImage;
        private ImageButton editButton;
        private ImageButton deleteButton;

        public ParentViewHolder(View view) {
            super(view);
            rootView = view;
            cardView = rootView.findViewById(R.id.cv_parents);
            parentIdText = rootView.findViewById(R.id.parent_id);
            fullNameText = rootView.findViewById(R.id.fall_name_parents);
            usernameText = rootView.findViewById(R.id.username_parents);
            emailText = rootView.findViewById(R.id.email_parents);
            profileImage = rootView.findViewById(R.id.profile_pic_parents);
            editButton = rootView.findViewById(R.id.btn_edit_parents);
            deleteButton = rootView.findViewById(R.id.btn_delete_parents);
        }

        @Override
        public String toString() {
            // Adds the displayed username to the default text for debugging output.
            return super.toString() + " '" + usernameText.getText() + "'";
        }
    }

    @Override
    public void onBindViewHolder(ParentViewHolder holder, final int position) {


        // The same id is later used for both the details request and the delete request.
        holder.parentIdText.setText(displayedParents.get(position).getId() + "");
        holder.fullNameText.setText(displayedParents.get(position).getFullName());
        holder.usernameText.setText(displayedParents.get(position).getUsername());
        holder.emailText.setText(displayedParents.get(position).getEmail());
        holder.profileImage.setImageResource(displayedParents.get(position).getImage());
        preferences = context.getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);

        // Listeners are set again on each bind and use the position given at that bind to pick the
        // item.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the item id, the fixed row code "73S", the stored branch name and the
                // "Select.php" script.
                loadParentsFromServer(displayedParents.get(position).getId(),"73S",preferences.getString("BranchName", ""),"Select.php");
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Requires context to be a support FragmentActivity; the edit screen replaces
                // whatever is in R.id.frame.
                android.support.v4.app.FragmentTransaction fragmentTransaction =((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.replace(R.id.frame, new EditParentFragment());
                fragmentTransaction.commit();
                // Hides the search and add items on the shared static menu while the edit screen
                // is shown.
                MainActivity.parentsMenu.findItem(R.id.search_parents).setVisible(false);
                MainActivity.parentsMenu.findItem(R.id.Add_parents).setVisible(false);

            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
                // The dialog asks, in Arabic, to confirm the deletion, with yes and no buttons.
                alertDialogBuilder.setTitle("تأكيد الحذف")
                        .setMessage("هل أنت متأكد أنك تريد حذف هذه الإضافة؟")
                        .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The argument order is id, script name, row code, unlike the
                                // task's own parameter order.
                                requestParentInfo(displayedParents.get(position).getId(), "Delete.php","5D" );
                                // The row is removed locally straight away, without waiting for
                                // the server's reply, which only appears as a toast.
                                ParentsFragment.removeItem(position);
                            }
                        })
                        .setNegativeButton("لا", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Choosing no does nothing; the dialog closes on its own.
                                return;
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }
        });

    }

    /**
     * Filters on username prefix and writes the matches back into the adapter's displayed list.
     */
    public class ParentsFilter extends Filter {

        private ParentsAdapter adapter;

        private ParentsFilter(ParentsAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            final List<Attendance> filtered = new ArrayList<>();
            final Filter.FilterResults results = new Filter.FilterResults();

            // An empty query copies every parent, which restores the full list.
            if (charSequence.length() == 0) {
                filtered.addAll(allParents);
            } else {
                // Lowercased and trimmed, so " Ab" becomes "ab"; a query of spaces only becomes
                // "", and startsWith("") then matches every parent.
                final String filterPattern = charSequence.toString().toLowerCase().trim();

                for (Attendance user : allParents) {
                    // Matches only at the start of the username, ignoring case: "ab" keeps "abc1"
                    // but not "xab".
                    if (user.getUsername().toLowerCase().startsWith(filterPattern)) {
                        filtered.add(user);
                    }
                }
            }
            results.values = filtered;
            results.count = filtered.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread; clearing and refilling the same list object keeps the adapter
            // pointing at it.
            displayedParents.clear();
            // The cast holds because performFiltering always stores a List of Attendance in
            // values.
            displayedParents.addAll((List<Attendance>) filterResults.values);
            adapter.notifyDataSetChanged();
        }
    }
}
