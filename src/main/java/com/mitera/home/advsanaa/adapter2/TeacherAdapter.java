/*
 * Backs a RecyclerView list of teacher cards and handles each card's edit, delete and
 * leader-message buttons by posting form requests to PHP scripts under MainActivity.domain. The
 * adapter shows displayedTeachers, and TeacherFilter rebuilds that list from allTeachers by
 * national-code prefix. Each network action runs in a local AsyncTask: onPreExecute opens a
 * progress dialog, doInBackground posts the form and reads the reply as text, and onPostExecute
 * closes the dialog and reports a null reply as a network error. Editing chains fetchTeacher into
 * showFirstTeacher through the shared responseJson and teachers fields, and ends by putting
 * EditTeacherFragment into R.id.frame.
 */
package com.mitera.home.advsanaa.adapter2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.fragments.EditTeacherFragment;
import com.mitera.home.advsanaa.fragments.TeachersFragment;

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

/**
 * Extends the raw RecyclerView.Adapter type, so onBindViewHolder has to cast each holder to
 * TeacherViewHolder; the cast holds because createHolder is the only place holders are made.
 */
public class TeacherAdapter extends RecyclerView.Adapter {

    /**
     * Must be a FragmentActivity: it builds dialogs, toasts and the inflater, and showFirstTeacher
     * also casts it to reach the support fragment manager.
     */
    private Context context;

    /**
     * Rows currently on screen. publishResults clears and refills this list in place, so it has to
     * be a separate object from allTeachers; otherwise publishing a result would also wipe the
     * full list.
     */
    private List<Report> displayedTeachers;
    /**
     * The unfiltered set that every filter pass starts from; code in this class only reads it.
     */
    private List<Report> allTeachers;
    private TeacherFilter filter;
    /**
     * Replaced by a new empty list on each edit click and filled by showFirstTeacher, which opens
     * only index zero.
     */
    ArrayList<Report> teachers;
    JSONArray resultArray = null;
    /**
     * Raw reply text of the last fetchTeacher call, stored by onResult just before
     * showFirstTeacher parses it.
     */
    String responseJson;


    /**
     * Looks up the card's views once per holder, so a recycled row only needs new text, image and
     * listeners in bindItem.
     */
    public class TeacherViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private TextView teacherIdView;
        private TextView nameView;
        private TextView usernameView;
        private ImageView photoView;
        private ImageButton editButton, deleteButton, leaderButton;
        public View itemView;

        public TeacherViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            cardView = (CardView) itemView.findViewById(R.id.cv);
            teacherIdView = (TextView) itemView.findViewById(R.id.teacher_id);
            nameView = (TextView) itemView.findViewById(R.id.fall_name_teachers);
            usernameView = (TextView) itemView.findViewById(R.id.username_teachers);
            photoView = (ImageView) itemView.findViewById(R.id.profile_pic_teachers);
            editButton = (ImageButton) itemView.findViewById(R.id.btn_edit_teacher);
            deleteButton = (ImageButton) itemView.findViewById(R.id.btn_delete_teacher);
            leaderButton = (ImageButton) itemView.findViewById(R.id.btn_leader_teacher);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + usernameView.getText() + "'";
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TeacherViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // Counts only the filtered rows, so the list shrinks as soon as a filter result is
        // published.
        return displayedTeachers.size();
    }

    /**
     * performFiltering runs on the Filter's worker thread and only reads allTeachers into a new
     * list. publishResults runs on the UI thread, and that is the only place the shown list
     * changes.
     */
    public class TeacherFilter extends Filter {

        private TeacherAdapter adapter;

        private TeacherFilter(TeacherAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            final List<Report> filtered = new ArrayList<>();
            final FilterResults results = new FilterResults();
            // An empty query copies every teacher back, which restores the full list after the
            // search text is cleared.
            if (charSequence.length() == 0) {
                filtered.addAll(allTeachers);
            } else {
                // The query is lower-cased and trimmed, and codes are compared from their start.
                // For example, " Ab " becomes "ab", which matches the national code "ABC12" but
                // not "XAB".
                final String filterPattern = charSequence.toString().toLowerCase().trim();
                for (final Report report : allTeachers) {
                    if (report.getNationalCode().toLowerCase().startsWith(filterPattern)) {
                        filtered.add(report);
                    }
                }
            }
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Clearing and then adding keeps the same list object that the adapter and its owner
            // share. notifyDataSetChanged then redraws every row, since no per-item changes are
            // tracked.
            displayedTeachers.clear();
            displayedTeachers.addAll((List<Report>) filterResults.values);
            adapter.notifyDataSetChanged();
        }
    }

    public TeacherAdapter(List<Report> displayedTeachers, List<Report> allTeachers, Context context) {
        this.displayedTeachers = displayedTeachers;
        this.allTeachers = allTeachers;
        // Made once and returned by getFilter on every call, so all searches share this one
        // Filter.
        filter = new TeacherFilter(this);
        this.context = context;
    }

    /**
     * Fills the card from the record at position and wires the three buttons. Each listener keeps
     * the position it was bound with and reads displayedTeachers again when clicked.
     */
    public void bindItem(final TeacherViewHolder teacherHolder, final int position) {
        // In the records showFirstTeacher builds, fullName carries the server id. That is what
        // this view shows and what each request below sends as the teacher key.
        teacherHolder.teacherIdView.setText("" + displayedTeachers.get(position).getFullName());
        teacherHolder.nameView.setText(displayedTeachers.get(position).getFatherName());
        teacherHolder.usernameView.setText(displayedTeachers.get(position).getNationalCode());
        // age holds a drawable resource id, not a number of years; showFirstTeacher stores
        // R.drawable.ic_person there.
        teacherHolder.photoView.setImageResource(displayedTeachers.get(position).getAge());

        teacherHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh list is needed before each fetch: showFirstTeacher appends to it and
                // opens index zero, so an old entry would otherwise be opened instead of this
                // teacher.
                teachers = new ArrayList<Report>();
                // Asks Select.php for this teacher by id, with RowFor "46S". LoadTeacherTask
                // handles the reply later, on the UI thread.
                fetchTeacher("46S" , displayedTeachers.get(position).getFullName(), "Select.php");
            }
        });

        teacherHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(context);
                // The title, message and two button labels are escaped string literals, not
                // resources.
                String title = "\u062a\u0623\u0643\u064a\u062f \u0627\u0644\u062d\u0630\u0641";
                String message = "\u0647\u0644 \u0623\u0646\u062a \u0645\u062a\u0623\u0643\u062f \u0623\u0646\u0643 \u062a\u0631\u064a\u062f \u062d\u0630\u0641 \u0647\u0630\u0647 \u0627\u0644\u0625\u0636\u0627\u0641\u0629\u061f";
                String okButton = "\u0646\u0639\u0645";
                String noButton = "\u0644\u0627";
                adb.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(okButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The delete request is only queued here, and the row is removed
                                // at once through TeachersFragment.removeAt without waiting for
                                // the server. The server's reply appears later only as a toast.
                                postDeleteRequest(displayedTeachers.get(position).getFullName(), "Delete.php", "3D");
                                TeachersFragment.removeAt(position);
                            }
                        })
                        .setNegativeButton(noButton, new DialogInterface.OnClickListener() {
                            // Choosing the negative button just lets the dialog close; nothing is
                            // sent.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
        teacherHolder.leaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent because the view goes into the dialog, not into the
                // list.
                View customView = inflater.inflate(R.layout.dialog_leader_active, null);
                final EditText text = (EditText) customView.findViewById(R.id.edit_LeaderActive);
                builder.setView(customView);

                builder.setTitle(R.string.InsertLeaderTeacher);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The text is read when Save is pressed, so whatever is in the field then
                        // is sent, including an empty string.
                        String leaderActive = text.getText().toString();
                        // Posts the message to Update.php with RowFor "2U", keyed by the id held
                        // in fullName.
                        postLeaderMessage(displayedTeachers.get(position).getFullName(), leaderActive, "Update.php", "2U");

                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    public TeacherViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        // Passes false for attach because RecyclerView adds item views to the parent itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_teachers, viewGroup, false);
        return new TeacherViewHolder(v);
    }

    public TeacherFilter getFilter() {
        return filter;
    }

    /**
     * php is final because the local task class reads it directly. teacher_id and rowFor go in as
     * execute arguments and arrive as params[0] and params[1].
     */
    private void postDeleteRequest(String teacher_id, final String php, String rowFor) {
        class ChangeTeacherUserTask extends AsyncTask<String, Void, String> {
            private Dialog progressDialog;

            @Override
            protected String doInBackground(String... params) {
                return doRequest(params);
            }

            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the UI thread before the request starts and dismissed in showResult, so
                // the spinner covers the whole round trip.
                progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }

            @Override
            protected void onPostExecute(String result) {
                showResult(result);
            }

            /**
             * Runs on the worker thread through doInBackground. It returns the reply body as text,
             * or null when no body could be read.
             */
            protected String doRequest(String... params) {
                String result = null;
                InputStream is = null;
                String teacher_id = params[0];
                String RowFor = params[1];

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("TeacherID", teacher_id));
                nameValuePairs.add(new BasicNameValuePair("RowFor", RowFor));

                // Any failure here is printed or ignored and leaves is null. The read below then
                // fails on the null stream, that exception is swallowed, and result stays null,
                // which showResult reports as a network error.
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    String url = "https://" + MainActivity.domain + "/advsanaa/schoolphp/" + php;
                    HttpPost httppost = new HttpPost(url);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }

                try {
                    // Reads the reply as UTF-8, line by line, adding a newline after each line.
                    // The text keeps its line breaks and ends with one newline, which showResult
                    // trims away.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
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
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                } finally {
                    // Closes the stream whether reading succeeded or not; errors from close are
                    // ignored.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception ex) {
                    }
                }
                return result;
            }

            protected void showResult(String result) {
                // Dismissed first so the dialog closes on both the error path and the success
                // path.
                progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                result = result.trim();
                // The trimmed server reply is shown as it is; no status is parsed from it.
                Toast.makeText(context, "" + result, Toast.LENGTH_LONG).show();
            }
        }

        new ChangeTeacherUserTask().execute(teacher_id, rowFor);
    }

    /**
     * Follows the same flow as postDeleteRequest, with the typed message as an extra form field
     * between the id and RowFor.
     */
    private void postLeaderMessage(String teacher_id, String leaderMessage, final String php, String rowFor) {
        class ChangeTeacherUserTask extends AsyncTask<String, Void, String> {
            private Dialog progressDialog;

            @Override
            protected String doInBackground(String... params) {
                return doRequest(params);
            }

            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }

            @Override
            protected void onPostExecute(String result) {
                showResult(result);
            }

            protected String doRequest(String... params) {
                String result = null;
                InputStream is = null;
                String teacher_id = params[0];
                String message = params[1];
                String RowFor = params[2];

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("TeacherID", teacher_id));
                nameValuePairs.add(new BasicNameValuePair("MessageLeaderTeacher", message));
                nameValuePairs.add(new BasicNameValuePair("RowFor", RowFor));

                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    String url = "https://" + MainActivity.domain + "/advsanaa/schoolphp/" + php;
                    HttpPost httppost = new HttpPost(url);
                    // Only this form is encoded as UTF-8; the other two requests use the entity's
                    // default charset. This matters for non-ASCII text typed into the leader
                    // dialog.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }

                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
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
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception ex) {
                    }
                }
                return result;
            }

            protected void showResult(String result) {
                progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                result = result.trim();
                Toast.makeText(context, "" + result, Toast.LENGTH_LONG).show();
            }
        }

        // The argument order must match params[0] to params[2] in doRequest: id, message, RowFor.
        new ChangeTeacherUserTask().execute(teacher_id, leaderMessage, rowFor);
    }

    // Parses the fetched teacher and opens the edit screen with the first entry.
    protected void showFirstTeacher() {
        try {
            // Expects a JSON object whose "result" array holds teacher objects. A missing key
            // makes getString throw JSONException, which ends parsing before any screen change;
            // the exception is only printed.
            resultArray = new JSONObject(responseJson).getJSONArray("result");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject c = resultArray.getJSONObject(i);
                String id = c.getString("id");
                String username = c.getString("username");
                String fullName = c.getString("fullName");
                String login_start = c.getString("login_start");
                String email = c.getString("email");
                String password = c.getString("password");
                String remember_token = c.getString("remember_token");
                String role = c.getString("role");
                String show_marksheet = c.getString("show_marksheet");
                String activatedAcc = c.getString("activatedAcc");
                String birthday = c.getString("birthday");
                String gender = c.getString("gender");
                String address = c.getString("address");
                String phoneNo = c.getString("phoneNo");
                String mobileNo = c.getString("mobileNo");
                String photo = c.getString("photo");
                String transport = c.getString("transport");

                // Report's setters hold other fields here; for example, id goes into fullName and
                // username into nationalCode. The bundle below reads them back through the
                // matching getters, so this mapping and that one must change together.
                Report teacher = new Report();
                teacher.setFullName(id);
                teacher.setNationalCode(username);
                teacher.setFatherName(fullName);
                teacher.setAge(R.drawable.ic_person);
                teacher.setBirthPlace(login_start);
                teacher.setBirthDate(email);
                teacher.setGender(password);
                teacher.setAddress(remember_token);
                teacher.setPhone(role);
                teacher.setMobile(show_marksheet);
                teacher.setEmail(activatedAcc);
                teacher.setEducation(birthday);
                teacher.setJob(gender);
                teacher.setUniversity(address);
                teacher.setMajor(phoneNo);
                teacher.setMinor(mobileNo);
                teacher.setYear(photo);
                teacher.setStatus(transport);
                teachers.add(teacher);
            }
            // no such teacher (any more): there is nothing to edit
            if (teachers.isEmpty()) return;
            // The transaction is built only after at least one teacher was parsed, using the
            // context as a support FragmentActivity.
            android.support.v4.app.FragmentTransaction transaction = ((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            EditTeacherFragment fragment = new EditTeacherFragment();
            Bundle bundle = new Bundle();
            // Only the first parsed entry is used. Its id must be a decimal integer string: "42"
            // is stored as the int 42 under "id", and the other values go in as strings.
            bundle.putInt("id", Integer.parseInt(teachers.get(0).getFullName()));
            bundle.putString("username", teachers.get(0).getNationalCode());
            bundle.putString("login_start", teachers.get(0).getBirthPlace());
            bundle.putString("email", teachers.get(0).getBirthDate());
            bundle.putString("password", teachers.get(0).getGender());
            bundle.putString("remember_token", teachers.get(0).getAddress());
            bundle.putString("fullName", teachers.get(0).getFatherName());
            bundle.putString("role", teachers.get(0).getPhone());
            bundle.putString("show_marksheet", teachers.get(0).getMobile());
            bundle.putString("activatedAcc", teachers.get(0).getEmail());
            bundle.putString("birthday", teachers.get(0).getEducation());
            bundle.putString("gender", teachers.get(0).getJob());
            bundle.putString("address", teachers.get(0).getUniversity());
            bundle.putString("phoneNo", teachers.get(0).getMajor());
            bundle.putString("mobileNo", teachers.get(0).getMinor());
            bundle.putString("photo", teachers.get(0).getYear());
            bundle.putString("transport", teachers.get(0).getStatus());

            fragment.setArguments(bundle);
            // Replaces whatever fragment is in R.id.frame with the edit form; no back-stack entry
            // is added.
            transaction.replace(R.id.frame, fragment);
            transaction.commit();
            // Hides the search item and shows the add item on the shared static menu. A
            // NullPointerException from here is caught below, after the fragment has already been
            // committed.
            MainActivity.teachersMenu.findItem(R.id.search_teachers).setVisible(false);
            MainActivity.teachersMenu.findItem(R.id.Add_teachers).setVisible(true);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
        }

    }

    /**
     * Posts RowFor and id to the given script. If a reply arrives, it is handed to
     * showFirstTeacher on the UI thread.
     */
    private void fetchTeacher(String rowFor, String teacher, final String php) {
        class LoadTeacherTask extends AsyncTask<String, Void, String> {
            private Dialog progressDialog;

            @Override
            protected String doInBackground(String... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(String result) {
                onResult(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A failure to open the progress dialog is ignored here.
                try {
                    progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
                } catch (Exception e) {
                }
            }

            protected String doRequest(String... params) {
                String result = null;
                InputStream is = null;
                String rowFor = params[0];
                String teacher = params[1];

                // Unlike the other two requests, the teacher key is sent as "id" rather than
                // "TeacherID", and RowFor comes first.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("id", teacher));

                // HttpHostConnectException is an IOException, so its own catch only silences it
                // instead of printing. Any RuntimeException is silenced as well, and in every
                // failure case is stays null.
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    String url = "https://" + MainActivity.domain + "/advsanaa/schoolphp/" + php;
                    HttpPost httppost = new HttpPost(url);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                } catch (RuntimeException e) {
                } catch (HttpHostConnectException e) {
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }

                try {
                    // A null stream from a failed request throws here, lands in the silent
                    // RuntimeException catch, and leaves result null.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (RuntimeException e) {
                } catch (HttpHostConnectException e) {
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception ex) {

                    }
                }
                return result;
            }

            protected void onResult(String result) {
                // The dialog is closed before the null check, so it also goes away when the
                // request failed.
                progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // Stored in the field because showFirstTeacher takes no argument and reads the
                // reply from responseJson.
                responseJson = result;
                showFirstTeacher();
            }
        }
        // The arguments are positional: rowFor becomes params[0] and the teacher id params[1].
        new LoadTeacherTask().execute(rowFor, teacher);
    }
}
