/*
 * Shows exams as cards in a RecyclerView and drives the network actions behind each card's
 * buttons. On bind, login state and role from shared preferences decide whether action buttons
 * stay visible, or whether the user is sent to Login instead. Delete asks for confirmation, posts
 * the exam id, and removes the row through ExamListFragment. The grade flow is a chain of async
 * POSTs whose replies land in shared fields: choosing a class loads subjects into the subject
 * spinner, the dialog button loads the student grade list into a second dialog, and its save
 * button posts the edited grades as JSON. ExamFilter narrows the shown list by title prefix.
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
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.Login;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.fragments.ExamListFragment;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamListAdapter extends RecyclerView.Adapter<ExamListAdapter.ExamViewHolder> {

    /**
     * List the RecyclerView shows; getItemCount and binding read it, and ExamFilter clears and
     * refills it in place.
     */
    private List<Exam> exams;
    /**
     * Source list that ExamFilter searches; it is only read, so it is expected to be a different
     * list object from exams.
     */
    private List<Exam> allExams;
    private Context context;
    private Activity activity;
    private ExamFilter filter;
    /**
     * Raw JSON array of student grade rows from the last degree load, set by parseDegrees.
     */
    JSONArray degreesArray = null;
    JSONArray subjectsArray =null;
    private ListView degreeListView;
    private ArrayList<Course> degreeList;
    private Spinner classSpinner;
    /**
     * Class ids from ClassListLoader, index-aligned with the class spinner entries; index 0 is the
     * "0" placeholder paired with the select-class prompt.
     */
    private ArrayList<String> classIds;
    private Button saveButton;
    private Spinner subjectSpinner;
    /**
     * Re-read from the "loginAndLogout" file on every bind, so role changes take effect on the
     * next bind.
     */
    private SharedPreferences preferences;
    /**
     * Subject titles backing the subject spinner's adapter; a new list seeded with a placeholder
     * is made on each class selection, and parseSubjects appends to it later.
     */
    private List<String> subjectNames;
    /**
     * Subject ids kept parallel to subjectNames, so spinner position i maps to subjectIds.get(i);
     * index 0 is the "0" placeholder.
     */
    private List<String> subjectIds;
    /**
     * Raw response bodies, written by the async tasks' result handlers just before parseDegrees or
     * parseSubjects reads them.
     */
    String degreeJson, subjectJson;
    /**
     * Adapter of the grade-editing dialog; the save button reads edited rows back from it.
     */
    StudentExamAdapter degreeAdapter;

    /**
     * Holds the views of one exam card, looked up once per inflated card so binding only sets
     * text, visibility and listeners.
     */
    public class ExamViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        private CardView examCard;
        private TextView titleView;
        private TextView descriptionView;
        private TextView dateView;
        private ImageButton editButton;
        private ImageButton deleteButton;
        private ImageButton viewDegreeButton;
        private ImageButton alarmButton;

        public ExamViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            examCard = (CardView) itemView.findViewById(R.id.cv_examList);
            titleView = (TextView) itemView.findViewById(R.id.text_examTitle);
            descriptionView = (TextView) itemView.findViewById(R.id.text_examDescription);
            dateView = (TextView) itemView.findViewById(R.id.text_examDate);
            editButton = (ImageButton) itemView.findViewById(R.id.btn_edit_examlist);
            deleteButton = (ImageButton) itemView.findViewById(R.id.btn_delete_examlist);
            viewDegreeButton = (ImageButton) itemView.findViewById(R.id.btn_viewDegree_examlist);
            alarmButton = (ImageButton) itemView.findViewById(R.id.btn_alarm_examlist);
        }

        /**
         * Adds the displayed title to the default text so a holder is recognisable in logs.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    /**
     * Binding is delegated to bindExamView, which also installs every button listener for this
     * position.
     */
    @Override
    public void onBindViewHolder(ExamViewHolder holder, int position) {
        bindExamView(holder, position);
    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateExamView(parent, viewType);
    }

    /**
     * The context must be an Activity: it is cast here and used later to finish the screen, so any
     * other Context type throws ClassCastException.
     */
    public ExamListAdapter(List<Exam> exams, List<Exam> allExams, Context context) {
        this.exams = exams;
        this.allExams = allExams;
        this.filter = new ExamFilter(this);
        this.context = context;
        activity = (Activity) context;
    }

    /**
     * Fills the card from exams at this position, applies the role rules, and wires the delete,
     * alarm and grade buttons. The listeners capture this position, so they act on whichever exam
     * sits at that index in exams when clicked.
     */
    public void bindExamView(ExamViewHolder holder, final int position) {

        holder.titleView.setText(exams.get(position).getTitle());
        holder.descriptionView.setText(exams.get(position).getDescription());
        holder.dateView.setText(exams.get(position).getDate());

        holder.editButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(final View view){

            }
        });
        // A missing "log" key reads as the empty string, so a user who never logged in takes the
        // else branch and is sent to Login.
        preferences = context.getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        if (preferences.getString("log", "").equals("login")) {
            // students and parents only get a read-only card
            if (preferences.getString("role", "").equals("student")) {
                // Only the two roles tested here lose the buttons; any other role string keeps
                // them as inflated.
                holder.editButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.viewDegreeButton.setVisibility(View.GONE);
                holder.alarmButton.setVisibility(View.GONE);
            }else if (preferences.getString("role", "").equals("parent")) {
                holder.editButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.viewDegreeButton.setVisibility(View.GONE);
                holder.alarmButton.setVisibility(View.GONE);
            }
        }else{
            // Not logged in: Login is started and the hosting activity finished from inside
            // binding, so the list is left behind.
            Intent switchIntent = new Intent(context, Login.class);
            context.startActivity(switchIntent);
            activity.finish();
        }

        // Deletion runs only after the user confirms in an alert dialog; cancel does nothing.
        holder.deleteButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(final View view){
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.SureDelet))
                        .setMessage(context.getString(R.string.MessagesDelete))
                        .setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // "10D" goes to the server as RowFor together with the exam id
                                // read from exams at the captured position.
                                deleteExam(exams.get(position).getId(),"Delete.php","10D");
                                // The row is removed locally as soon as the request is started,
                                // without waiting for the server's reply.
                                ExamListFragment.removeExam(position);
                            }
                        })
                        .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });

        holder.alarmButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(final View view){
                Toast.makeText(context, "alarm", Toast.LENGTH_LONG).show();
            }
        });

        // Opens the class and subject picker; its button loads the grade list for the chosen
        // class, subject and this card's exam.
        holder.viewDegreeButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(final View view){
                //edit
                final Dialog dialog = new Dialog(context);
                dialog.setTitle(context.getString(R.string.EditExam));
                dialog.setContentView(R.layout.des_edit_degree);
                classSpinner = (Spinner) dialog.findViewById(R.id.Sp_ClassesForExam);
                subjectSpinner = (Spinner) dialog.findViewById(R.id.Sp_SubjectExam);
                Button addExamBtn = (Button) dialog.findViewById(R.id.btn_AddEditExam);

                // The placeholder id "0" and the select-class prompt are added first, so spinner
                // position 0 is the prompt and real classes start at 1 in both lists.
                ArrayList<String> classId = new ArrayList<>();
                classId.add("0");
                List<String> className = new ArrayList<>();
                className.add(context.getString(R.string.selectClass));
                ClassListLoader classLoader = new ClassListLoader(className, classId, context);
                List<String> classList = classLoader.getClassNames();
                classIds = classLoader.getClassIds();
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, classList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                classSpinner.setAdapter(dataAdapter);

                // One-element array so the anonymous listener can store the chosen id while the
                // local reference stays final.
                final String[] selectedClassId = new String[1];
                classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View v, int pos, long id) {
                        // Example: choosing spinner position 2 takes classIds.get(2) and sends it
                        // as ClassID to the subject query.
                        selectedClassId[0] = String.valueOf(classIds.get(pos));
                        // New placeholder-seeded lists replace the old ones on each selection, so
                        // subjects from a previous class never mix in.
                        subjectNames = new ArrayList<>();
                        subjectIds = new ArrayList<>();
                        subjectNames.add(context.getString(R.string.selectSubject));
                        subjectIds.add("0");
                        // Asynchronous: the adapter set below shows only the placeholder until
                        // LoadSubjectsTask appends the titles and notifies the adapter.
                        loadSubjects(selectedClassId[0], "Select.php", "28S");
                        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, subjectNames);
                        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        subjectSpinner.setAdapter(dataAdapter2);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
                addExamBtn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(final View view){
                        // ArrayAdapter item ids equal positions, so the selected ids index
                        // directly into classIds and subjectIds; with nothing chosen both resolve
                        // to the "0" placeholders. position is passed on so the later save knows
                        // the exam.
                        loadDegreeList(classIds.get((int)classSpinner.getSelectedItemId()), subjectIds.get((int)subjectSpinner.getSelectedItemId()), exams.get(position).getId(), "Select.php", "29S",position);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Exposes the one filter made in the constructor, so callers reuse it rather than creating new
     * ones.
     */
    public ExamFilter getExamFilter() {
        return this.filter;
    }

    /**
     * Posts the exam id and row code to the given script in the background and toasts the server's
     * reply, or a network error.
     */
    private void deleteExam(String id,final String phpFile,String rowFor) {
        class DeleteExamTask extends AsyncTask<String,Void,String> {
            private Dialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the UI thread before the background work and dismissed in showResult on
                // every result path.
                progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }

            @Override
            protected String doInBackground(String... params) {
                String response = null;
                // Arguments arrive in the order passed to execute: exam id first, then the RowFor
                // code.
                String examId = params[0];
                String RowFor = params[1];

                // The capacity of 1 is only an initial size; the list grows to hold both pairs.
                List<NameValuePair> dataToSend = new ArrayList<NameValuePair>(1);
                dataToSend.add(new BasicNameValuePair("EXLID", examId));
                dataToSend.add(new BasicNameValuePair("RowFor",RowFor));

                InputStream content = null;

                try {
                    HttpClient client = new DefaultHttpClient();
                    // The URL is built from MainActivity.domain plus the fixed script folder and
                    // the script file named by the caller.
                    HttpPost httpPost = new HttpPost("https://"+MainActivity.domain+"/advsanaa/schoolphp/"+phpFile);
                    httpPost.setEntity(new UrlEncodedFormEntity(dataToSend));
                    HttpResponse httpResponse = client.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    content = httpEntity.getContent();
                    // Every line is appended with a trailing newline, so the body ends in "\n" and
                    // is trimmed before it is shown.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while((line = reader.readLine()) != null){
                        sb.append(line + "\n");
                    }
                    response = sb.toString();
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                } finally {
                    // The stream is closed whether reading succeeded or failed; an error while
                    // closing is ignored.
                    try {
                        if (content != null)
                            content.close();
                    } catch (Exception e) {
                    }
                }

                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                showResult(result);
            }

            /**
             * Runs on the UI thread; the dialog is dismissed first so it disappears on both the
             * error and success paths.
             */
            protected void showResult(String result) {
                progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                result = result.trim();
                // The trimmed server reply is shown to the user as-is; the local row is already
                // gone whatever it says.
                Toast.makeText(context, ""+result, Toast.LENGTH_LONG).show();

            }
        }

        new DeleteExamTask().execute(id,rowFor);
    }
    /**
     * Matches exam titles by case-insensitive prefix against allExams and swaps the result into
     * the displayed list.
     */
    public class ExamFilter extends Filter {

        private ExamListAdapter adapter;

        /**
         * Private, so the adapter's constructor is the only place a filter is made; it keeps the
         * adapter in order to notify it.
         */
        private ExamFilter(ExamListAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        /**
         * Runs off the UI thread and builds a new list, so exams is not touched here; the query
         * must be non-null because its length is read.
         */
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            final List<Exam> filtered = new ArrayList<>();

            final FilterResults results = new FilterResults();

            // An empty query restores every exam from allExams.
            if (charSequence.length() == 0) {
                filtered.addAll(allExams);
            } else {
                // Only the query is trimmed, not the titles. Example: " MA" becomes "ma", which
                // matches "Math final" but not "Final math".
                final String keyword = charSequence.toString().toLowerCase().trim();

                for (Exam exam : allExams) {
                    if (exam.getTitle().toLowerCase().startsWith(keyword)) {
                        filtered.add(exam);
                    }
                }
            }

            results.values = filtered;
            results.count = filtered.size();

            return results;
        }

        /**
         * Runs on the UI thread, so clearing and refilling exams here stays in step with what the
         * RecyclerView reads.
         */
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            exams.clear();
            exams.addAll((List<Exam>) filterResults.values);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Appends each subject in resultSubjectTitle to subjectNames and subjectIds at the same index,
     * keeping the spinner position to id mapping. On a JSON error the entries already appended
     * stay in place.
     */
    protected void parseSubjects(){
        try{
            JSONObject jsonObject = new JSONObject(subjectJson);
            subjectsArray = jsonObject.getJSONArray("resultSubjectTitle");

            for (int i2 = 0; i2 < subjectsArray.length(); i2++) {
                JSONObject jo = subjectsArray.getJSONObject(i2);
                String id = jo.getString("idC");
                String title = jo.getString("subjectTitleC");
                subjectNames.add(title);
                subjectIds.add(id);
            }

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the class id to the given script and, on success, fills the current subject lists and
     * refreshes the subject spinner.
     */
    private void loadSubjects(String id,final String phpFile,String rowFor) {
        class LoadSubjectsTask extends AsyncTask<String,Void,String> {
            private Dialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Any error from showing the progress dialog is swallowed, so the request still
                // goes ahead.
                try {
                    progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
                }catch (Exception e2){
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String response = null;
                String classId = params[0];
                String RowFor = params[1];

                List<NameValuePair> dataToSend = new ArrayList<NameValuePair>(1);
                dataToSend.add(new BasicNameValuePair("ClassID", classId));
                dataToSend.add(new BasicNameValuePair("RowFor", RowFor));

                InputStream content = null;

                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://"+MainActivity.domain+"/advsanaa/schoolphp/"+phpFile);
                    httpPost.setEntity(new UrlEncodedFormEntity(dataToSend));
                    HttpResponse httpResponse = client.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    content = httpEntity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while((line = reader.readLine()) != null){
                        sb.append(line + "\n");
                    }
                    response = sb.toString();
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                } finally {
                    try {
                        if (content != null)
                            content.close();
                    } catch (Exception e) {
                    }
                }

                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                showResult(result);
            }

            protected void showResult(String result) {
                progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // The body is stored first because parseSubjects reads it from the field, not from
                // a parameter.
                subjectJson = result;
                parseSubjects();
                ((ArrayAdapter) subjectSpinner.getAdapter()).notifyDataSetChanged();
            }
        }

        new LoadSubjectsTask().execute(id,rowFor);
    }

    /**
     * Turns the resultDegree rows into Course objects, shows them in an editing dialog, and wires
     * save to post the edited rows. Course fields carry grade data: code holds the student id,
     * title the full name, room the exam mark, teacher the comment, and schedule the attendance
     * mark.
     */
    protected void parseDegrees(final int position){
        try{
            JSONObject jsonObject = new JSONObject(degreeJson);
            degreesArray = jsonObject.getJSONArray("resultDegree");
            degreeList = new ArrayList<Course>();
            // One Course per student row; a missing key throws, which skips the dialog entirely.
            for(int i = 0; i < degreesArray.length(); i++){
                JSONObject jo = degreesArray.getJSONObject(i);
                String attendanceMark = jo.getString("attendanceMark");
                String idS = jo.getString("idS");
                String fullName = jo.getString("fullNameS");
                String examMarkS = jo.getString("examMarkS");
                String markCommentsS = jo.getString("markCommentsS");

                Course course = new Course();
                course.setCode(idS);
                course.setRoom(examMarkS);
                course.setTitle(fullName);
                course.setTeacher(markCommentsS);
                course.setSchedule(attendanceMark);
                degreeList.add(course);
            }
            // A second dialog opens on top of the class and subject picker, which stays open
            // beneath it.
            final Dialog dialog = new Dialog(context);
            dialog.setTitle(context.getString(R.string.EditExam));
            dialog.setContentView(R.layout.lv_edit_degree);

            saveButton = (Button)dialog.findViewById(R.id.btn_EditExam);

            degreeListView = (ListView)dialog.findViewById(R.id.lv_editExam);
            //instantiate custom adapter

            degreeAdapter = new StudentExamAdapter(context, degreeList);
            //set the adapter to the ListView
            degreeListView.setAdapter(degreeAdapter);
            saveButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(final View view){
                    // Builds {"Attend":[{StudentID, examMark, attendanceMark, markComment}, ...]}
                    // using the reverse of the field mapping used when parsing. getEditedExams
                    // must hold at least getCount entries.
                    JSONArray attend = new JSONArray();
                    JSONObject attendance = new JSONObject();
                    try {
                        for (int i = 0; i < degreeAdapter.getCount(); i++) {
                            JSONObject studentAttend = new JSONObject();
                            studentAttend.put("StudentID", degreeAdapter.getEditedExams().get(i).getCode());
                            studentAttend.put("examMark", degreeAdapter.getEditedExams().get(i).getRoom());
                            studentAttend.put("attendanceMark", degreeAdapter.getEditedExams().get(i).getSchedule());
                            studentAttend.put("markComment", degreeAdapter.getEditedExams().get(i).getTeacher());
                            attend.put(studentAttend);
                        }
                        attendance.put("Attend", attend);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    // Class and subject are read again from the picker's spinners at save time,
                    // and the exam from the captured position; "4U" and "Update.php" follow
                    // saveDegrees' parameter order.
                    saveDegrees(attendance.toString(), classIds.get((int) classSpinner.getSelectedItemId()),subjectIds.get((int) subjectSpinner.getSelectedItemId()), exams.get(position).getId(), "4U", "Update.php");
                }
            });
            dialog.show();
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Posts class, subject and exam ids to the given script; a successful reply is stored in
     * degreeJson and opens the editing dialog through parseDegrees.
     */
    private void loadDegreeList(String id,String subjectId,String examId,final String phpFile,String rowFor,final int position) {
        class LoadDegreesTask extends AsyncTask<String,Void,String> {
            private Dialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }

            @Override
            protected String doInBackground(String... params) {
                String response = null;
                // Arguments arrive in execute order: class id, subject id, exam id, RowFor code.
                String classId = params[0];
                String subjectID = params[1];
                String examId = params[2];
                String RowFor = params[3];

                List<NameValuePair> dataToSend = new ArrayList<NameValuePair>(1);
                dataToSend.add(new BasicNameValuePair("ClassID", classId));
                dataToSend.add(new BasicNameValuePair("SubjectID", subjectID));
                dataToSend.add(new BasicNameValuePair("ExamID", examId));
                dataToSend.add(new BasicNameValuePair("RowFor", RowFor));

                InputStream content = null;

                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://"+MainActivity.domain+"/advsanaa/schoolphp/"+phpFile);
                    httpPost.setEntity(new UrlEncodedFormEntity(dataToSend));
                    HttpResponse httpResponse = client.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    content = httpEntity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while((line = reader.readLine()) != null){
                        sb.append(line + "\n");
                    }
                    response = sb.toString();
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                } finally {
                    try {
                        if (content != null)
                            content.close();
                    } catch (Exception e) {
                    }
                }

                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                showResult(result);
            }

            protected void showResult(String result) {
                progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // Stored before parsing because parseDegrees reads the field; position is passed
                // through so the save button targets the same exam.
                degreeJson = result;
                parseDegrees(position);

            }
        }

        new LoadDegreesTask().execute(id,subjectId,examId,rowFor);
    }

    /**
     * Posts the edited grades JSON with the class, subject and exam ids and toasts the server's
     * reply.
     */
    private void saveDegrees(String editedExamDegree,String classId,String subjectId,String examId,String rowFor,final String phpFile) {
        class SaveDegreesTask extends AsyncTask<String,Void,String> {
            private Dialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }

            @Override
            protected String doInBackground(String... params) {
                String response = null;
                // Arguments arrive in execute order: JSON, class id, subject id, exam id, RowFor
                // code; the script name comes from the enclosing parameter.
                String JSON = params[0];
                String classID = params[1];
                String subjectID = params[2];
                String examId = params[3];
                String RowFor = params[4];

                List<NameValuePair> dataToSend = new ArrayList<NameValuePair>(1);
                dataToSend.add(new BasicNameValuePair("JSON", JSON));
                dataToSend.add(new BasicNameValuePair("ClassID", classID));
                dataToSend.add(new BasicNameValuePair("SubjectID", subjectID));
                dataToSend.add(new BasicNameValuePair("ExamID", examId));
                dataToSend.add(new BasicNameValuePair("RowFor", RowFor));

                InputStream content = null;

                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://"+MainActivity.domain+"/advsanaa/schoolphp/"+phpFile);
                    // The form is encoded as UTF-8 explicitly, unlike the other requests, which
                    // use the library default, so non-ASCII names and comments inside the JSON
                    // survive.
                    httpPost.setEntity(new UrlEncodedFormEntity(dataToSend,"UTF-8"));
                    HttpResponse httpResponse = client.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    content = httpEntity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while((line = reader.readLine()) != null){
                        sb.append(line + "\n");
                    }
                    response = sb.toString();
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                } finally {
                    try {
                        if (content != null)
                            content.close();
                    } catch (Exception e) {
                    }
                }

                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                showResult(result);
            }

            protected void showResult(String result) {
                progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                result = result.trim();
                // Only the server's reply is shown; the editing dialog stays open after a save.
                Toast.makeText(context, ""+result, Toast.LENGTH_LONG).show();

            }
        }

        new SaveDegreesTask().execute(editedExamDegree,classId,subjectId,examId,rowFor);
    }
    /**
     * Inflates one card without attaching it, because the RecyclerView attaches item views itself.
     */
    public ExamViewHolder inflateExamView(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_examlist, parent, false);
        return new ExamViewHolder(v);
    }

    /**
     * Counts the displayed, possibly filtered, list rather than allExams.
     */
    @Override
    public int getItemCount() {
        return exams.size();
    }
}
