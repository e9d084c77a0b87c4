/*
 * Shows a list of student cards in a RecyclerView and narrows that list by username prefix; each
 * card's buttons fetch or change that student's data on the server. Every server call builds a
 * form POST to a page under MainActivity.domain and runs it in its own AsyncTask. The task shows a
 * progress dialog, reads the whole response body on a worker thread, then on the UI thread either
 * toasts that text or stores it in one of the *Json fields and calls the matching show method. The
 * show method parses the JSON into a list and presents it in a dialog, or opens an edit fragment.
 * The `students` list is what is shown, `allStudents` is the source the filter reads, and
 * `preferences` is loaded on each bind and read later by the click handlers. The click handlers
 * must reset `profiles`, `degrees` and `attendanceList` before loading, because the show methods
 * append to those lists rather than creating them.
 */
package com.mitera.home.advsanaa.adapter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.Login;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter.StudentDetailsAdapter;
import com.mitera.home.advsanaa.fragments.EditStudentFragment;
import com.mitera.home.advsanaa.fragments.StudentsFragment;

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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter whose rows are Student2 items taken by position from `students`; the constructor's
 * context must be an Activity, and the edit flow further needs it to be a support
 * FragmentActivity.
 */
public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.StudentViewHolder>{
    /**
     * Rows currently shown. getItemCount, every bind and every click handler index into it, and
     * publishResults clears and refills it in place, so the caller's list object changes with each
     * search.
     */
    private List<Student2> students;
    /**
     * Unfiltered source that performFiltering reads on each search. Nothing in this adapter adds
     * to it or removes from it.
     */
    private List<Student2> allStudents;
    private Context context;
    /**
     * Same object as `context`, held as an Activity so bindStudent can finish it when no login is
     * stored.
     */
    private Activity activity;
    /**
     * Created once in the constructor and returned by getFilter, so every search runs through this
     * one Filter bound to this adapter.
     */
    private StudentFilter filter;
    /**
     * Binding lives in bindStudent so it can also be called directly with a holder and position.
     */
    @Override
    public void onBindViewHolder(StudentViewHolder holder, int position) {
        bindStudent(holder, position);
    }
    /**
     * The view type `i` is passed through, but inflateViewHolder always inflates the same card
     * layout.
     */
    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    /**
     * Both lists are kept by reference, not copied. If the same list is passed for both,
     * publishResults clears it and refills it with the filtered subset, so later searches only see
     * that subset.
     */
    public StudentAdapter(List<Student2> students, List<Student2> allStudents, Context context) {
        this.students = students;
        this.allStudents = allStudents;
        // The filter takes the adapter so that publishResults can call notifyDataSetChanged on it.
        this.filter = new StudentFilter(this);
        this.context = context;
        // Throws ClassCastException at construction if the given context is not an Activity, for
        // example an application context.
        this.activity = ((Activity)context);
    }
    /**
     * Prefix search over usernames. Following the platform's Filter contract, performFiltering
     * runs on a worker thread and publishResults runs on the UI thread.
     */
    public class StudentFilter extends Filter{
        private StudentAdapter adapter;
        private StudentFilter(StudentAdapter adapter){
            this.adapter = adapter;
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final List<Student2> filtered = new ArrayList<>();
            FilterResults filterResults = new FilterResults();
            // The length is checked before trimming. A constraint of only spaces, such as "  ",
            // passes this check, trims to "", and then matches every username because
            // startsWith("") is true.
            if(constraint.length() == 0){
                //no filters
                filtered.addAll(allStudents);
            }else {
                //we need to filter something
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Student2 t: allStudents) {
                   //search username by its first letters
                    if (t.getUsername().toLowerCase().startsWith(filterPattern)) {
                        filtered.add(t);
                    }
                }
            }
            // Both values and count are filled in, though publishResults only reads values.
            filterResults.values = filtered;
            filterResults.count = filtered.size();
            return filterResults;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            students.clear();
            // Unchecked cast; it holds because performFiltering always stores an ArrayList of
            // Student2 in values.
            students.addAll((List<Student2>) results.values);
            // A full refresh is used because the filtered set can differ at any position, so no
            // single-item change notification fits.
            this.adapter.notifyDataSetChanged();
        }
    }
    @Override
    public int getItemCount() {
        return students.size();
    }
    /**
     * A plain accessor rather than an override of Filterable, so callers reach the filter through
     * this concrete StudentFilter type.
     */
    public StudentFilter getFilter(){
        return filter;
    }
    /**
     * Reassigned on every bind and then read by the click handlers for role checks and the branch
     * name sent with each request.
     */
    private SharedPreferences preferences;
    /**
     * Holds the card's views, looked up once per inflated card so that binding does not repeat
     * findViewById.
     */
    public class StudentViewHolder extends RecyclerView.ViewHolder {
        /**
         * Same view that was passed to super, kept under the same name as the base class field.
         */
        public View itemView;
        private CardView cardView;
        private TextView studentIdText, fullNameText, usernameText, classRoomText;
        private ImageView profileImage;
        private ImageButton deleteButton, editButton, leaderButton, viewAssignmentButton, degreePaperButton, attendanceButton;

        /**
         * Every id here must exist in the cardview_students layout. A missing one leaves its field
         * null, and bindStudent then fails when it sets text, visibility or a listener on that
         * field.
         */
        public StudentViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            cardView = (CardView) itemView.findViewById(R.id.cv);
            studentIdText = (TextView) itemView.findViewById(R.id.student_id);
            fullNameText = (TextView) itemView.findViewById(R.id.fall_name_students);
            usernameText = (TextView) itemView.findViewById(R.id.username_students);
            classRoomText = (TextView) itemView.findViewById(R.id.class_room);
            profileImage = (ImageView) itemView.findViewById(R.id.profile_pic_students);
            editButton = (ImageButton) itemView.findViewById(R.id.btn_edit_stuedents);
            deleteButton = (ImageButton) itemView.findViewById(R.id.btn_delete_stuedents);
            leaderButton = (ImageButton) itemView.findViewById(R.id.btn_leader_stuedents);
            viewAssignmentButton = (ImageButton) itemView.findViewById(R.id.btn_view_assignment_students);
            degreePaperButton = (ImageButton) itemView.findViewById(R.id.btn_degreePaper_stuedents);
            attendanceButton = (ImageButton) itemView.findViewById(R.id.btn_attendance_students);
        }

        @Override
        public String toString() {
            // Appends the shown username to the default text, which helps tell holders apart in
            // logs.
            return super.toString() + " '" + usernameText.getText() + "'";
        }
    }
    /**
     * Fills the card from students[position], applies login and role rules to the buttons, and
     * sets listeners that capture `position`. Each listener reads the list at that index when
     * clicked, not at bind time.
     */
    public void bindStudent(final StudentViewHolder holder, final int position){
        // The `+ ""` turns whatever getId returns into text before it is set.
        holder.studentIdText.setText(students.get(position).getId()+"");
        holder.fullNameText.setText(students.get(position).getFullName());
        holder.usernameText.setText(students.get(position).getUsername());
        holder.classRoomText.setText(students.get(position).getClassName());
        // The stored value is used as a drawable resource id, so it must name a real resource.
        holder.profileImage.setImageResource(students.get(position).getImageId());
        // Read on every bind so that login or role changes show up on the next bind without
        // rebuilding the adapter.
        preferences= context.
                getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        // A missing "log" key reads as "", which fails this check and falls through to the login
        // redirect.
        if(preferences.
                getString("log", "").
                equals("login")){
            // A missing "role" reads as "", so it is treated as not admin. Non-admins lose the
            // delete, edit and leader buttons; the view-assignment, degree and attendance buttons
            // stay in every case.
            if(!preferences.
                    getString("role", "").
                    equals("admin")){
                holder.deleteButton.setVisibility(View.GONE);
                holder.editButton.setVisibility(View.GONE);
                holder.leaderButton.setVisibility(View.GONE);
            }else{
                // Because holders are recycled, a card bound earlier for a non-admin may still
                // carry GONE states, and this branch sets edit and leader back to visible.
                holder.editButton.setVisibility(View.VISIBLE);
                holder.leaderButton.setVisibility(View.VISIBLE);
            }
        }else{
            // Runs once for each row bound while logged out, so binding several rows starts
            // several Login activities before the hosting Activity finishes.
            Intent intent= new Intent(context, Login.class);
            context.startActivity(intent);
            activity.finish();
        }

        // Edit: fetches the full profile and, through showStudentProfile, opens
        // EditStudentFragment with it.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh list is needed because showStudentProfile appends and then reads index
                // 0. If `profiles` were still null, the add inside that method would throw a
                // NullPointerException, which is caught there, and nothing would open.
                profiles = new ArrayList<Report>();
                // loadStudentProfile takes the row code first and the id second, an order unlike
                // the other loaders.
                loadStudentProfile("51S", students.get(position).getId(), preferences.
                                getString("BranchName", ""), "Select.php");
            }
        });
        // Tapping the card itself loads a read-only details dialog; this call takes the id first
        // and the row code second.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStudentDetails(students.get(position).getId(), "72S", preferences.
                        getString("BranchName", ""), "Select.php");
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog texts are given as escaped characters; the positive button deletes
                // and the negative button does nothing.
                new android.support.v7.app.AlertDialog.Builder(context)
                        .setTitle("\u062a\u0623\u0643\u064a\u062f \u0627\u0644\u062d\u0630\u0641")
                        .setMessage("\u0647\u0644 \u0623\u0646\u062a \u0645\u062a\u0623\u0643\u062f \u0623\u0646\u0643 \u062a\u0631\u064a\u062f \u062d\u0630\u0641 \u0647\u0630\u0647 \u0627\u0644\u0625\u0636\u0627\u0641\u0629\u061f")
                        .setPositiveButton("\u0646\u0639\u0645", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The delete request is sent, and the row is removed from the
                                // fragment's list right away, before any reply arrives. The reply
                                // text only shows up as a toast.
                                postAndToast(students.get(position).getId(), "Delete.php", "4D",
                                        preferences.
                                                getString("BranchName", ""));
                                // Called with the position captured at bind time.
                                StudentsFragment.removeAt(position);
                            }
                        })
                        .setNegativeButton("\u0644\u0627", new DialogInterface.OnClickListener() {
                            // Left empty because AlertDialog buttons dismiss the dialog on their
                            // own after the callback.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
        // Leader: asks for a message in a small dialog and posts it for this student when Save is
        // pressed.
        holder.leaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final android.support.v7.app.AlertDialog.Builder builder= new android.support.v7.app.AlertDialog.Builder(context);
                LayoutInflater inflater=(LayoutInflater)context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null root because the builder attaches the view itself.
                View view=inflater
                        .inflate(R.layout.dialog_leader_active, null);
                // Final so that the positive-button callback can read what was typed.
                final EditText text_leader_student= (EditText)view
                        .findViewById(R.id.edit_LeaderActive);
                builder.setView(view);
                builder.setTitle(R.string.InsertLeaderTeacher);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read at the moment Save is pressed. An empty field is still posted, as
                        // an empty MessageLeaderStudent value.
                        String message= text_leader_student.getText().toString();
                        postLeaderMessage(students.get(position).getId(), message, "Update.php",
                                "3U", preferences.
                                getString("BranchName", ""));
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        // Assignments are looked up by the student's class id, not the student id, so students in
        // the same class get the same list.
        holder.viewAssignmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAssignments(students.get(position).getClassId(), "38S",
                        preferences.getString("BranchName", ""), "Select.php");
            }
        });
        holder.degreePaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset before each load because showExamDegree only appends. Without this, a
                // second tap would show the first results twice.
                degrees = new ArrayList<DegreePaper>();
                // Sends both the student id and the class id, followed by the row code, the branch
                // name and the page.
                loadExamDegree(students.get(position).getId(),
                        students.get(position).getClassId(), "25S",
                        preferences.getString("BranchName", ""), "Select.php");
            }
        });
        holder.attendanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset per tap because showAttendance appends to this list and never clears it.
                attendanceList = new ArrayList<Notice>();
                // This loader takes the page before the row code, so "Select.php" is the page here
                // and "24S" is the row code.
                loadAttendance(students.get(position).getId(), "Select.php",
                        "24S", preferences.getString("BranchName", ""));
            }
        });

    }
    /**
     * attachToRoot is false because RecyclerView adds the view to the parent itself; attaching it
     * here as well would add it twice.
     */
    public StudentViewHolder inflateViewHolder(ViewGroup viewGroup, int i){
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_students, viewGroup, false);
        return new StudentViewHolder(v);
    }

    /**
     * Raw response bodies, each written by a loader's onResult just before its show method parses
     * it. Every load and show pair uses its own field.
     */
    String profileJson, detailsJson, assignmentJson, attendanceJson, degreeJson;
    /**
     * `profiles` is created by the edit click handler, while `details` is recreated inside
     * showStudentDetails.
     */
    ArrayList<Report> profiles, details;
    private ArrayList<Event> assignments;
    /**
     * Created up front and replaced on each attendance tap, then appended to by showAttendance.
     */
    private ArrayList<Notice> attendanceList = new ArrayList<Notice>();
    /**
     * Last parsed arrays. Each one is overwritten by its show method and read only inside that
     * method.
     */
    JSONArray attendanceArrayJson = null, degreeArray = null, assignmentArray = null,
            profileArray = null, detailsArray = null;
    /**
     * Each loop pass in showExamDegree builds a new object here, so the entries in `degrees` are
     * distinct even though this field is shared.
     */
    DegreePaper degreePaper;
    private ArrayList<DegreePaper> degrees;
    /**
     * Posts StudentID, RowFor and BranchName to the given page and shows the server's reply as a
     * toast, or a network error if nothing was read.
     */
    private void postAndToast(final String studentId, final String page, final String rowFor, final String branchName){
        // A local task class reaches `context` through the enclosing adapter; the annotation
        // silences the lint check about tasks that hold such references.
        @SuppressLint("StaticFieldLeak")
        class RequestTask extends AsyncTask<String, Integer, String> {
            private Dialog progress;
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                List<NameValuePair> nameValuePairs;
                InputStream inputStream = null;
                String studentID = params[0];
                String row = params[1];
                String BranchName = params[2];
                // The capacity of 1 is only a starting size, and the list grows to hold all three
                // pairs.
                nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("StudentID", studentID));
                nameValuePairs.add(new BasicNameValuePair("RowFor", row));
                nameValuePairs.add(new BasicNameValuePair("BranchName", BranchName));

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // The page name is appended to a fixed path on MainActivity.domain; the scheme
                    // is always https.
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + page);
                    // No charset is given, so the form is encoded with the HTTP library's default.
                    // The leader, attendance, degree and assignment requests pass UTF-8 instead.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // Blocks until the server answers. The status code is not checked, so the body
                    // of an error reply is read and returned like any other.
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    // UTF-8 decoding with an 8-character buffer, so a long reply is pulled through
                    // in many small reads.
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;
                    // readLine drops line endings, and each line gets "\n" added back, so a reply
                    // of "ok" becomes "ok\n" and the toast's trim removes it.
                    while((line = reader.readLine()) != null){
                        stringBuilder.append(line + "\n");
                    }
                    // Set only after the whole body has been read, so any exception above leaves
                    // result null, which onResult reports as a network error.
                    result = stringBuilder.toString();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();

                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (Exception e){}
                finally{
                    try{
                        // Closes the stream whether or not reading succeeded; a failure while
                        // closing is ignored.
                        if(inputStream != null) inputStream.close();
                    }catch (Exception e){}
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the UI thread before doInBackground starts, and kept in a field so
                // onResult can dismiss it.
                progress = ProgressDialog.show(context, "Please wait", "Loading...");

            }
            @Override
            protected void onPostExecute(String result) {
                // Runs on the UI thread, so onResult can touch dialogs and toasts.
                onResult(result);
            }
            protected void onResult(String s){
                // Dismissed first, so the spinner goes away on both the error path and the success
                // path.
                progress.dismiss();
                if (s == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // The text is trimmed, so the line breaks added while reading do not show in the
                // toast.
                Toast.makeText(context, "" + s.trim(), Toast.LENGTH_LONG).show();
            }
        }
        // A new task object is made per call because an AsyncTask instance can be executed only
        // once.
        RequestTask requestTask = new RequestTask();
        requestTask.execute(studentId, rowFor, branchName);
    }

    /**
     * Like postAndToast, but also sends MessageLeaderStudent and encodes the form as UTF-8.
     */
    private void postLeaderMessage(final String studentId, final String messageLeader, final String page,
                                      final String rowFor, final String branchName){
        @SuppressLint("StaticFieldLeak")
        class RequestTask extends AsyncTask<String, Integer, String> {
            private Dialog progressDialog;
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                List<NameValuePair> nameValuePairs;
                InputStream inputStream = null;
                // The four params follow the execute call: id, message, row code, branch name.
                String studentID = params[0];
                String message = params[1];
                String row = params[2];
                String BranchName = params[3];
                nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("StudentID", studentID));
                nameValuePairs.add(new BasicNameValuePair("MessageLeaderStudent", message));
                nameValuePairs.add(new BasicNameValuePair("RowFor", row));
                nameValuePairs.add(new BasicNameValuePair("BranchName", BranchName));

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + page);
                    // UTF-8 is given here, so the server receives the typed message in that
                    // charset whatever its script.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;
                    while((line = reader.readLine()) != null){
                        stringBuilder.append(line + "\n");
                    }
                    result = stringBuilder.toString();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();

                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (Exception e){}
                finally{
                    try{
                        if(inputStream != null) inputStream.close();
                    }catch (Exception e){}
                }
                return result;
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");

            }
            @Override
            protected void onPostExecute(String result) {
                onResult(result);
            }
            protected void onResult(String s){
                progressDialog.dismiss();
                if (s == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // Shows the server's trimmed reply as given.
                Toast.makeText(context, "" + s.trim(), Toast.LENGTH_LONG).show();
            }
        }
        RequestTask requestTask = new RequestTask();
        // The argument order must match the index reads in doInBackground, or the values land
        // under the wrong form keys.
        requestTask.execute(studentId, messageLeader, rowFor, branchName);
    }
    //---دالة عرض الحضور والغياب---//
    protected void showAttendance(){
        // Expects an object with a "result" array whose entries have "status" and "DateAttend";
        // each entry becomes a Notice that is appended to attendanceList. A reply that is not
        // JSON, or an entry missing either key, throws JSONException, which is printed and no
        // dialog opens.
        try {
            JSONObject json = new JSONObject(attendanceJson);
            attendanceArrayJson = json.getJSONArray("result");
            // Entries pile up on top of whatever the list holds, so the reset in the click handler
            // is what keeps taps from repeating rows.
            for(int i=0; i < attendanceArrayJson.length(); i++){
                JSONObject c = attendanceArrayJson.getJSONObject(i);
                String attendanceStatus = c.getString("status");
                String dateAttend = c.getString("DateAttend");
                Notice notice= new Notice();
                notice.setBody(attendanceStatus);
                notice.setDate(dateAttend);
                attendanceList.add(notice);
            }
            // All four list dialogs share the lv_view_table layout, which must contain btn_table
            // and lv_table.
            final Dialog dialog= new Dialog(context);
            dialog.setTitle(context.getString(R.string.Attendance));
            dialog.setContentView(R.layout.lv_view_table);
            Button okButton= (Button)dialog.findViewById(R.id.btn_table);
            ListView ListAttendance= (ListView)dialog.findViewById(R.id.lv_table);
            // The adapter gets the list itself, so anything appended to attendanceList later would
            // affect this adapter too.
            AttendanceAdapter attendAdapter= new AttendanceAdapter(attendanceList, context);
            ListAttendance.setAdapter(attendAdapter);
            // The OK button only closes the dialog; nothing else is saved or changed.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e){
            Student2 student= new Student2();
            student.setId("1");
            student.setUsername("ali");
            student.setClassName("الاول");
            student.setFullName("zazo");
            student.setImageId(R.drawable.ic_person);
        }
    }
    /**
     * Parameters run id, page, row code, branch, but execute passes id, row code, branch, so
     * `page` reaches the worker only through the closure.
     */
    private void loadAttendance(final String idStudent, final String page, final String rowFor, final String branchName){
        @SuppressLint("StaticFieldLeak")
        class RequestTask extends AsyncTask<String, Integer, String> {
            private Dialog progressDialog;
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                List<NameValuePair> nameValuePairs;
                InputStream inputStream = null;
                String studentID = params[0];
                String row = params[1];
                String BranchName = params[2];
                nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("StudentID", studentID));
                nameValuePairs.add(new BasicNameValuePair("RowFor", row));
                nameValuePairs.add(new BasicNameValuePair("BranchName", BranchName));

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + page);
                    // Same three keys as the delete request, but sent as UTF-8.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;
                    while((line = reader.readLine()) != null){
                        stringBuilder.append(line + "\n");
                    }
                    result = stringBuilder.toString();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();

                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (Exception e){}
                finally{
                    try{
                        if(inputStream != null) inputStream.close();
                    }catch (Exception e){}
                }
                return result;
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }
            @Override
            protected void onPostExecute(String result) {
                onResult(result);
            }
            protected void onResult(String s){
                progressDialog.dismiss();
                if (s == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // Stored in the field before the call because showAttendance takes no arguments
                // and reads the field.
                attendanceJson= s;
                showAttendance();
            }
        }
        RequestTask requestTask = new RequestTask();
        // The order must match the index reads: id, row code, branch.
        requestTask.execute(idStudent, rowFor, branchName);
    }
    //---دالة عرض علامات الامتحانات---//
    protected void showExamDegree(){
        //---get degree of student---//
        try {
            // Expects the "resultPaperDegree" array, not "result". Each entry must have all five
            // keys, or the JSONException ends parsing before any dialog is shown.
            JSONObject json = new JSONObject(degreeJson);
            degreeArray = json.getJSONArray("resultPaperDegree");
            for(int i=0; i < degreeArray.length(); i++){
                JSONObject c = degreeArray.getJSONObject(i);
                String subjectTitle = c.getString("subjectTitle");
                String examMark = c.getString("examMark");
                String markComments = c.getString("markComments");
                String examTitle = c.getString("examTitle");
                String examDescription = c.getString("examDescription");
                // Marks, comments, title and description are kept as strings, so no numeric check
                // is made on examMark.
                degreePaper= new DegreePaper();
                degreePaper.setExamMark(examMark);
                degreePaper.setExamTitle(examTitle);
                degreePaper.setMarkComments(markComments);
                degreePaper.setSubject(subjectTitle);
                degreePaper.setExamDescription(examDescription);
                // `degrees` must have been created by the click handler. If it is null, the
                // NullPointerException is caught below with no message, and no dialog appears.
                degrees.add(degreePaper);
            }
            final Dialog dialog= new Dialog(context);
            dialog.setTitle(context.getString(R.string.ExamDegree));
            dialog.setContentView(R.layout.lv_view_table);
            Button okButton= (Button)dialog.findViewById(R.id.btn_table);
            ListView ListDegrees= (ListView)dialog.findViewById(R.id.lv_table);
            // Built over the same list that was just filled, and shown in the shared table layout.
            DegreePaperAdapter degAdapter= new DegreePaperAdapter(degrees, context);
            ListDegrees.setAdapter(degAdapter);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e){}

    }
    /**
     * Takes student id, class id, row code, branch and page; the first four go through execute,
     * while page is read from the closure.
     */
    private void loadExamDegree(final String StudentID, final String ClassID, final String RowFor, final String BranchName,
                                   final String page){
        @SuppressLint("StaticFieldLeak")
        class RequestTask extends AsyncTask<String, Integer, String> {
            private Dialog progressDialog;
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                List<NameValuePair> nameValuePairs;
                InputStream inputStream = null;
                // Indices follow the execute order: student, class, row code, branch.
                String studentID = params[0]; String class_id = params[1]; String rowFor = params[2];
                String branchName = params[3];
                // Four pairs are sent, ClassID among them, so the server can narrow the marks to
                // the student's class.
                nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("StudentID", studentID));
                nameValuePairs.add(new BasicNameValuePair("ClassID", class_id));
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + page);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;
                    while((line = reader.readLine()) != null){
                        stringBuilder.append(line + "\n");
                    }
                    result = stringBuilder.toString();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();

                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (Exception e){}
                finally{
                    try{
                        if(inputStream != null) inputStream.close();
                    }catch (Exception e){}
                }
                return result;
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }
            @Override
            protected void onPostExecute(String result) {
                onResult(result);
            }
            protected void onResult(String s){
                progressDialog.dismiss();
                if (s == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // Stored first because showExamDegree reads degreeJson rather than taking the
                // reply as a parameter.
                degreeJson= s;
                showExamDegree();
            }
        }
        RequestTask requestTask = new RequestTask();
        requestTask.execute(StudentID, ClassID, RowFor, BranchName);
    }

    //---دالة عرض الواجبات الخاصة بالمادة ضمن الصف---//
    protected void showAssignments() {
        try{
            JSONObject json;
            // Expects an object with a "result" array. A non-JSON reply throws JSONException here,
            // and the list below is then not rebuilt.
            json= new JSONObject(assignmentJson);
            assignmentArray = json.getJSONArray("result");

            // Rebuilt on each call, unlike the attendance and degree lists, so repeated taps never
            // repeat rows.
            assignments = new ArrayList<Event>();
            for(int i=0; i < assignmentArray.length(); i++){
                JSONObject c = assignmentArray.getJSONObject(i);
                String id = c.getString("id");
                String assignTitle = c.getString("AssignTitle");
                String subjectTitle = c.getString("subjectTitle");
                String assignDeadLine= c.getString("AssignDeadLine");
                String assignDescription= c.getString("AssignDescription");
                Event event = new Event();
                // Event's setters are used as general slots: id into title, AssignTitle into
                // place, subjectTitle into startTime, AssignDeadLine into endTime, and the
                // description into description.
                event.setTitle(id);
                event.setPlace(assignTitle);
                event.setStartTime(subjectTitle);
                event.setEndTime(assignDeadLine);
                event.setDescription(assignDescription);
                assignments.add(event);
            }
            final Dialog dialog= new Dialog(context);
            dialog.setTitle(context.getString(R.string.Assignment));
            dialog.setContentView(R.layout.lv_view_table);
            Button okButton= (Button)dialog.findViewById(R.id.btn_table);
            ListView ListAssignments= (ListView)dialog.findViewById(R.id.lv_table);
            // AssignmentAdapter2 receives Events filled through those slots.
            AssignmentAdapter2 docAdapter= new AssignmentAdapter2(assignments, context);
            ListAssignments.setAdapter(docAdapter);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e){
        }
    }
    /**
     * Takes class id, row code, branch and page; no student id is sent, so the reply covers the
     * whole class.
     */
    private void loadAssignments(final String ClassID, final String RowFor, final String BranchName,
                                 final String page){
        // Unlike the other loaders, this task class has no lint suppression, but it works the same
        // way.
        class AssignmentsViewTask extends AsyncTask<String, Integer, String> {
            private Dialog progressDialog;
            @Override
            protected String doInBackground(String... params) {

                String result = null;
                List<NameValuePair> nameValuePairs;
                InputStream inputStream = null;
                String class_id = params[0];
                String rowFor = params[1];
                String branchName = params[2];
                nameValuePairs = new ArrayList<NameValuePair>();
                // ClassID is the only id sent, so the server's reply depends on the class and not
                // on the individual student.
                nameValuePairs.add(new BasicNameValuePair("ClassID", class_id));
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + page);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;
                    while((line = reader.readLine()) != null){
                        stringBuilder.append(line + "\n");
                    }
                    result = stringBuilder.toString();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();

                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (Exception e){}
                finally{
                    try{
                        if(inputStream != null) inputStream.close();
                    }catch (Exception e){}
                }
                return result;
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }
            @Override
            protected void onPostExecute(String result) {
                onResult(result);
            }
            protected void onResult(String s){
                progressDialog.dismiss();
                if (s == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // Stored before showAssignments reads it.
                assignmentJson = s;
                showAssignments();
            }
        }
        AssignmentsViewTask assignmentsTask= new AssignmentsViewTask();
        assignmentsTask.execute(ClassID, RowFor, BranchName);
    }
    //---دالة عرض تعديل بروفايل الطالب ومعلوماته---//
    protected void showStudentProfile(){
        // Expects a "result" array whose entries each carry 22 keys; any missing key throws
        // JSONException, which is printed, and no fragment opens. Every entry is appended to
        // `profiles`, but only the first is passed on.
        try {
            JSONObject json = new JSONObject(profileJson);
            profileArray= json.getJSONArray("result");
            for (int i=0; i<profileArray.length(); i++){
                JSONObject c = profileArray.getJSONObject(i);
                String stuId= c.getString("id");
                String username= c.getString("username");
                String fullName= c.getString("fullName");
                String loginStart= c.getString("login_start");
                String stuEmail= c.getString("email");
                String password= c.getString("password");
                String rememberToken= c.getString("remember_token");
                String role= c.getString("role");
                String showMarksheet= c.getString("show_marksheet");
                String activatedAcc= c.getString("activatedAcc");
                String birthday= c.getString("birthday");
                String gender= c.getString("gender");
                String address= c.getString("address");
                String phoneNo= c.getString("phoneNo");
                String mobileNo= c.getString("mobileNo");
                String photo= c.getString("photo");
                String transport= c.getString("transport");
                String hostel= c.getString("hostel");
                String studentClass= c.getString("studentClass");
                String studentAcademicYear= c.getString("studentAcademicYear");
                String yearTitle= c.getString("yearTitle");
                String className= c.getString("className");
                // Each Report gets the fixed person icon as its image, whatever the "photo" field
                // says; the photo text is kept separately.
                Report profile=new Report();
                profile.setId(stuId);
                profile.setUsername(username);
                profile.setFullName(fullName);
                profile.setImageId(R.drawable.ic_person);
                profile.setLoginStart(loginStart);
                profile.setEmail(stuEmail);
                profile.setPassword(password);
                profile.setRememberToken(rememberToken);
                profile.setRole(role);
                profile.setShowMarksheet(showMarksheet);
                profile.setActivatedAcc(activatedAcc);
                profile.setBirthday(birthday);
                profile.setGender(gender);
                profile.setAddress(address);
                profile.setPhoneNo(phoneNo);
                profile.setMobileNo(mobileNo);
                profile.setPhoto(photo);
                profile.setTransport(transport);
                profile.setHostel(hostel);
                profile.setStudentClass(studentClass);
                profile.setStudentAcademicYear(studentAcademicYear);
                profile.setYearTitle(yearTitle);
                profile.setClassName(className);
                profiles.add(profile);
            }
            // no such student (any more): there is nothing to edit
            if (profiles.isEmpty()) return;
            // Needs the context to be a support FragmentActivity; any other kind throws
            // ClassCastException, which neither catch clause handles.
            android.support.v4.app.FragmentTransaction transaction= ((android.support.v4.app.FragmentActivity)context)
                    .getSupportFragmentManager().beginTransaction();
            EditStudentFragment editStudentFragment= new EditStudentFragment();
            Bundle data = new Bundle();//Use bundle to pass data
            // The id is the only value converted. A non-numeric id throws NumberFormatException,
            // which is not among the caught exceptions.
            data.putInt("id", Integer.parseInt(profiles.get(0).getId()));
            data.putString("username", profiles.get(0).getUsername());
            data.putString("login_start", profiles.get(0).getLoginStart());
            data.putString("email", profiles.get(0).getEmail());
            data.putString("password", profiles.get(0).getPassword());
            data.putString("remember_token", profiles.get(0).getRememberToken());
            data.putString("fullName", profiles.get(0).getFullName());
            data.putString("role", profiles.get(0).getRole());
            data.putString("show_marksheet", profiles.get(0).getShowMarksheet());
            data.putString("activatedAcc", profiles.get(0).getActivatedAcc());
            data.putString("birthday", profiles.get(0).getBirthday());
            data.putString("gender", profiles.get(0).getGender());
            data.putString("address", profiles.get(0).getAddress());
            data.putString("phoneNo", profiles.get(0).getPhoneNo());
            data.putString("mobileNo", profiles.get(0).getMobileNo());
            data.putString("photo", profiles.get(0).getPhoto());
            data.putString("transport", profiles.get(0).getTransport());
            data.putString("hostel", profiles.get(0).getHostel());
            // The studentClass and studentAcademicYear values go out under the keys studentClassId
            // and academicYearId, and EditStudentFragment has to read those names.
            data.putString("studentClassId", profiles.get(0).getStudentClass());
            data.putString("academicYearId", profiles.get(0).getStudentAcademicYear());
            data.putString("className", profiles.get(0).getClassName());
            data.putString("yearTitle", profiles.get(0).getYearTitle());
            editStudentFragment.setArguments(data);
            // The transaction replaces whatever is in R.id.frame and is not added to the back
            // stack.
            transaction.replace(R.id.frame, editStudentFragment);
            transaction.commit();
            // Changes the static students menu after the commit. If that menu is null, the
            // NullPointerException is swallowed, but the fragment switch has already been
            // committed.
            MainActivity.studentsMenu.findItem(R.id.search_students).setVisible(false);
            MainActivity.studentsMenu.findItem(R.id.Add_students).setVisible(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e){
        }
    }
    /**
     * Parameters run row code, id, branch, page, while execute sends id, row code, branch, so
     * params[0] is the id.
     */
    private void loadStudentProfile(final String rowFor, final String id,
                   final String branchName, final String page){
        class StudentProfileTask extends AsyncTask<String, Integer, String> {
            private Dialog progressDialog;

            @Override
            protected String doInBackground(String... params) {
                String result = null;
                List<NameValuePair> nameValuePairs;
                InputStream inputStream = null;
                String idStu = params[0];
                String rowFind = params[1];
                String BranchName = params[2];
                nameValuePairs = new ArrayList<NameValuePair>(1);
                // The id is sent under the key "id", not "StudentID" as in the other requests.
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFind));
                nameValuePairs.add(new BasicNameValuePair("id", idStu));
                nameValuePairs.add(new BasicNameValuePair("BranchName", BranchName));

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + page);
                    // No charset is given, so the library's default encoding is used for these
                    // form values.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;
                    while((line = reader.readLine()) != null){
                        stringBuilder.append(line + "\n");
                    }
                    // RuntimeException and connection failures are caught first and dropped
                    // without a trace, leaving result null, which onResult shows as a network
                    // error.
                    result = stringBuilder.toString();
                }
                catch(RuntimeException e){
                }
                catch (HttpHostConnectException e){
                }
                catch (ClientProtocolException e) {
                    e.printStackTrace();
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();

                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (Exception e){
                }
                finally{
                    try{
                        if(inputStream != null) inputStream.close();
                    }catch (Exception e){}
                }
                return result;
            }

            /**
             * Overrides the task's onPreExecute without the annotation. If showing the dialog
             * throws, the error is ignored and progressDialog stays null for onResult.
             */
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
                }
                catch(Exception e){}
            }
            @Override
            protected void onPostExecute(String result) {
                onResult(result);
            }
            protected void onResult(String s){
                // Relies on the dialog created in onPreExecute.
                progressDialog.dismiss();
                if (s == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // Stored, then parsed straight away by showStudentProfile on the UI thread.
                profileJson= s;
                showStudentProfile();
            }
        }
        StudentProfileTask studentProfileTask= new StudentProfileTask();
        // The order must be id, row code, branch to match the index reads.
        studentProfileTask.execute(id, rowFor, branchName);
    }
    /**
     * Parses a "result" array of eight fields per entry into Reports and shows them in the shared
     * table dialog. `details` is recreated here, so each tap starts empty.
     */
    protected void showStudentDetails(){
        try {
            JSONObject json= new JSONObject(detailsJson);
            // A reply that is not JSON, or that has no "result" array, throws JSONException, and
            // the dialog is skipped.
            detailsArray= json.getJSONArray("result");
            details = new ArrayList<Report>();
            for (int i=0; i< detailsArray.length(); i++){
                JSONObject c= detailsArray.getJSONObject(i);
                String username= c.getString("username");
                String fullName= c.getString("fullName");
                String email= c.getString("email");
                String birthday= c.getString("birthday");
                String address= c.getString("address");
                String phoneNo= c.getString("phoneNo");
                String mobileNo= c.getString("mobileNo");
                String className= c.getString("className");
                Report report= new Report();
                report.setUsername(username);
                report.setFullName(fullName);
                // Like the profile view, every row shows the fixed person icon.
                report.setImageId(R.drawable.ic_person);
                report.setEmail(email);
                report.setBirthday(birthday);
                report.setAddress(address);
                report.setPhoneNo(phoneNo);
                report.setMobileNo(mobileNo);
                report.setClassName(className);
                details.add(report);
            }
            final Dialog dialog= new Dialog(context);
            dialog.setTitle(context.getString(R.string.StudentDetials));
            dialog.setContentView(R.layout.lv_view_table);
            Button okButton= (Button)dialog.findViewById(R.id.btn_table);
            ListView ListDetails= (ListView)dialog.findViewById(R.id.lv_table);
            // The details adapter comes from the other adapter package and takes the same
            // list-and-context pair as the other table adapters.
            StudentDetailsAdapter detailsAdapter= new StudentDetailsAdapter(details,
                    context);
            ListDetails.setAdapter(detailsAdapter);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e){}
    }
    /**
     * Parameters run id, row code, branch, page, while the card tap passes the id first and the
     * row code second.
     */
    private void loadStudentDetails(final String studentId,
                    final String rowFor,
                    final String branchName,
                    final String page){
        class StudentDetailsTask extends AsyncTask<String, Integer, String> {
            private Dialog progressDialog;

            @Override
            protected String doInBackground(String... params) {
                String result = null;
                List<NameValuePair> nameValuePairs;
                InputStream inputStream = null;
                String idStu = params[0];
                String rowFind = params[1];
                String BranchName = params[2];
                nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFind));
                // Keyed "id" like the profile request, with the row code telling the server which
                // query to run.
                nameValuePairs.add(new BasicNameValuePair("id", idStu));
                nameValuePairs.add(new BasicNameValuePair("BranchName", BranchName));

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + page);
                    // No charset is given here either, matching the profile request.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;
                    while((line = reader.readLine()) != null){
                        stringBuilder.append(line + "\n");
                    }
                    result = stringBuilder.toString();
                }
                catch(RuntimeException e){
                }
                catch (HttpHostConnectException e){
                }
                catch (ClientProtocolException e) {
                    e.printStackTrace();
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();

                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (Exception e){
                }
                finally{
                    try{
                        if(inputStream != null) inputStream.close();
                    }catch (Exception e){}
                }
                return result;
            }

            /**
             * A failure to show the dialog is ignored here, leaving progressDialog null when
             * onResult runs.
             */
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
                }
                catch(Exception e){}
            }
            @Override
            protected void onPostExecute(String result) {
                onResult(result);
            }
            protected void onResult(String s){
                // Dismissed before the null check, so the spinner closes on every outcome.
                progressDialog.dismiss();
                if (s == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // Stored, then read by showStudentDetails.
                detailsJson= s;
                showStudentDetails();
            }
        }
        StudentDetailsTask detailsTask= new StudentDetailsTask();
        // Executed with id, row code, branch, matching params[0] to params[2].
        detailsTask.execute(studentId, rowFor, branchName);
    }
}
