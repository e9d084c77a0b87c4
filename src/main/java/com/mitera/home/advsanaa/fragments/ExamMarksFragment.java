/*
 * Lets a user pick a class, subject and exam from three spinners, then loads that class's students
 * into a dialog where a mark is typed for each, and posts the whole set to the school server as
 * one JSON document. Background tasks started from onCreateView fetch the subject and exam
 * choices. Each fills its id and name lists with a prompt entry at index 0, so a spinner position
 * indexes both lists alike. The Go button starts two requests side by side: one for the students,
 * whose completion builds the dialog, and one for the count of marks already stored. Saving runs
 * the count request again with a pending save held in saveAfterCount; when the count returns, "0"
 * sends an insert and any other count sends an update. Every server call is a form-encoded POST to
 * a page under MainActivity.domain, carrying a row code in RowFor and the branch name from shared
 * preferences.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter.ExamMarkAdapter;
import com.mitera.home.advsanaa.adapter2.ClassListLoader;
import com.mitera.home.advsanaa.b.Lesson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
 * The fragment's state is shared by its views, its click handlers and the AsyncTask subclasses
 * declared inside the load methods. Those tasks write the fields from onPostExecute on the main
 * thread, except networkError, which doInBackground sets on the background thread.
 */
public class ExamMarksFragment extends Fragment {
    View rootView;
    /**
     * The mark-entry dialog built by showDegreeDialog; submitJson closes it after a successful
     * save, and the cancel button closes it without saving.
     */
    AlertDialog entryDialog;
    private Spinner classSpinner, subjectSpinner, examSpinner;
    private Button selectButton;
    /**
     * Positions last chosen in each spinner; 0 is the prompt entry, which the Go button treats as
     * no choice made.
     */
    int classPosition = 0, subjectPosition = 0, examPosition = 0;
    /**
     * Parallel lists per spinner: index i of a names list is shown at spinner position i, and
     * index i of the matching ids list is the id sent to the server for it, with "0" against the
     * prompt at index 0.
     */
    List<String> classNames, subjectNames, examNames;
    private ArrayList<String> classIds, subjectIds, examIds;
    /**
     * Set when Go is pressed and passed straight to the students and count requests.
     */
    private String selectedClassId = "", selectedSubjectId = "", selectedExamId = "";
    private SharedPreferences prefs;
    /**
     * Raw response bodies, kept so the populate and parse methods can read them after the task
     * that fetched them has finished.
     */
    String subjectsJson, examsJson, studentsJson, degreeNumberJson;
    /**
     * Each holds the "result" array of the last parsed response of its kind.
     */
    JSONArray subjectsArray = null, examsArray = null, studentsArray = null, degreeNumbersArray = null;
    /**
     * Students of the chosen class as Lesson items; recreated on each Go press and filled by
     * showDegreeDialog, so pressing Go again does not stack students from an earlier choice.
     */
    private ArrayList<Lesson> degreeList;
    /**
     * Set from a background thread when a request fails with a host connection error or a runtime
     * exception.
     */
    private String networkError;
    private Activity activity;
    /**
     * The "number" field from the last count response; null until the first count arrives, and the
     * pending save compares it with "0" to choose between insert and update.
     */
    String degreeNumber = null;
    // the save of the marks dialog, run once the count of marks already saved has come back
    private Runnable saveAfterCount;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_add_edit_examdegree, container,
                false);
        selectButton  = (Button) rootView.findViewById(R.id.btn_Select);
        classSpinner = (Spinner) rootView.findViewById(R.id.Sp_ChooseClass);
        subjectSpinner = (Spinner) rootView.findViewById(R.id.Sp_Subject);
        examSpinner = (Spinner) rootView.findViewById(R.id.Sp_Exam);
        // The caption joins two string resources with a space.
        selectButton.setText(getString(R.string.Go)+" "+getString(R.string.ToAddDegree));
        // Index 0 of both class lists is seeded with the prompt entry before the lists are handed
        // to ClassListLoader.
        classIds = new ArrayList<>();
        prefs = getActivity().getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        //  Classes
        classIds.add("0");
        classNames = new ArrayList<>();
        classNames.add(getString(R.string.selectClass));
        ClassListLoader classListLoader = new ClassListLoader(classNames, classIds, getActivity());
        // From here on the adapter and the Go handler use the lists the loader's getters return,
        // which must stay parallel so that classIds.get(classPosition) matches the name shown.
        classNames = classListLoader.getClassNames();
        classIds = classListLoader.getClassIds();
        ArrayAdapter<String> classAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, classNames);
        classAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpinner.setAdapter(classAdapter);
        // Kept for the tasks' callbacks, which use it for resources and toasts; it is assigned
        // before loadSubjects below starts its task.
        activity = (Activity) getContext();
        //  Subjects
        loadSubjects("56S", prefs.getString("BranchName", ""), prefs.getString("role", "")
                , prefs.getString("id", ""), "Select.php");
        //  Exams
        examIds = new ArrayList<>();
        // The exam lists are seeded here, not in populateExams, which only appends to them, so
        // this must happen before the exams response is parsed.
        examIds.add("0");
        examNames = new ArrayList<>();
        examNames.add(getString(R.string.selectExam));
        // A NullPointerException while starting the exams request is swallowed. The exam spinner
        // then has no adapter, examPosition stays 0, and Go keeps asking for an exam.
        try {
            loadExams("57S", prefs.getString("BranchName", ""), "Select.php");
        } catch (NullPointerException nx) {
        }
        // The three listeners only record positions; ids are looked up from the lists when Go is
        // pressed.
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                classPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                subjectPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        examSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                examPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Go checks the choices in the order class, subject, exam and toasts the first one not
        // made. With all three set it starts the students and count requests together, and since
        // they run independently either may finish first.
        selectButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Reset here so showDegreeDialog appends only the students of this press.
               degreeList = new ArrayList<>();
               if(classPosition != 0) {
                   if(subjectPosition != 0) {
                       if(examPosition != 0) {
                           // subjectIds is created by populateSubjects, and subjectPosition can
                           // only leave 0 after that method has given the spinner an adapter, so
                           // the list exists by the time this lookup is reached.
                           selectedClassId = classIds.get(classPosition);
                           selectedSubjectId = subjectIds.get(subjectPosition);
                           selectedExamId = examIds.get(examPosition);
                           loadStudents(selectedClassId, "31S",
                                   prefs.getString("BranchName", ""), "Select.php",
                                   selectedSubjectId, selectedExamId);
                           // When no save is pending, saveAfterCount is null and this request only
                           // refreshes degreeNumber.
                           loadDegreeNumber(selectedClassId, selectedSubjectId, selectedExamId,
                                   "58S", prefs.getString("BranchName", ""), "Select.php");
                       } else {
                           Toast.makeText(getActivity(), getString(R.string.selectExam), Toast.LENGTH_LONG).show();
                       }
                   } else {
                       Toast.makeText(getActivity(), getString(R.string.selectSubject), Toast.LENGTH_LONG).show();
                   }
               } else {
                   Toast.makeText(getActivity(), getString(R.string.selectClass), Toast.LENGTH_LONG).show();
               }
           }
        });

        return rootView;
    }

    /**
     * Rebuilds both subject lists from scratch, with the prompt at index 0 and then one entry per
     * element of "result" in response order. Example:
     * {"result":[{"id":"12","subjectTitle":"Math"}]} gives ids ["0","12"], so choosing Math at
     * position 1 sends "12".
     */
    protected void populateSubjects() {
        try {
            subjectIds = new ArrayList<>();
            subjectNames = new ArrayList<>();
            subjectIds.add("0");
            subjectNames.add(getString(R.string.selectSubject));
            // A malformed body, or an element lacking "id" or "subjectTitle", throws
            // JSONException, caught below; the adapter is then never set and no subjects are
            // offered.
            JSONObject jsonObject = new JSONObject(subjectsJson);
            subjectsArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < subjectsArray.length(); i++) {
                JSONObject c = subjectsArray.getJSONObject(i);
                String subjectId = c.getString("id");
                String subjectName = c.getString("subjectTitle");
                subjectIds.add(subjectId);
                subjectNames.add(subjectName);
            }
            ArrayAdapter<String> subjectsAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, subjectNames);
            subjectsAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            subjectSpinner.setAdapter(subjectsAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the subject list in the background and hands the body to populateSubjects on the
     * main thread. The form sends RowFor, BranchName, role and id; onCreateView reads the last
     * three from preferences.
     */
    private void loadSubjects(String RowFor, String BranchName, String role, String id,
                              String page) {
        // A local class, so its callbacks reach the fragment's fields and methods directly.
        class LoadSubjects extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                String RowFor = params[0];
                String BranchName = params[1];
                String role = params[2];
                String id = params[3];
                List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("RowFor", RowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", BranchName));
                nameValuePairs.add(new BasicNameValuePair("role", role));
                nameValuePairs.add(new BasicNameValuePair("id", id));
                InputStream inputStream = null;
                String line = null;
                String result = null;
                // Unlike the count and submit tasks, this one checks no status code, so the body
                // of any response is returned and parsed. The catch order below is fixed by Java:
                // ClientProtocolException, UnsupportedEncodingException and
                // HttpHostConnectException are IOException subclasses and must be caught before
                // it.
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain +
                            "/advsanaa/schoolphp/" + page);
                    // The one-argument UrlEncodedFormEntity encodes with HttpClient's default
                    // charset, ISO-8859-1; the students, count and submit requests pass UTF-8
                    // explicitly.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    // The response is decoded as UTF-8 and read line by line through an
                    // 8-character buffer. Each line gets "\n" back, so the string ends with a
                    // newline, which the JSON parser skips as whitespace.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (HttpHostConnectException he) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException rx) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    // Every path, including the caught failures, reaches this close; a failure
                    // before getContent leaves inputStream null and nothing to close.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception squish) {
                        }
                    }
                }
                // Null here means the request failed in one of the catches above.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                onPostSubjects(result);
            }

            protected void onPostSubjects(String result) {
                // On failure the subject spinner gets no adapter, so Go keeps reporting that no
                // subject is chosen.
                if (result == null) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // Stored first because populateSubjects reads the field, not a parameter.
                subjectsJson = result;
                populateSubjects();
            }
        }
        new LoadSubjects().execute(RowFor, BranchName, role, id);
    }

    /**
     * Appends one exam per "result" element to the lists seeded in onCreateView, without clearing
     * them, so a second call would list the exams again after the first set. Example: ids ["0"]
     * plus [{"id":"4","examDescription":"Midterm"}] gives ["0","4"].
     */
    protected void populateExams() {
        try {
            JSONObject jsonObject = new JSONObject(examsJson);
            examsArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < examsArray.length(); i++) {
                JSONObject c = examsArray.getJSONObject(i);
                String examId = c.getString("id");
                String examName = c.getString("examDescription");
                examIds.add(examId);
                examNames.add(examName);
            }
            ArrayAdapter<String> examsAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, examNames);
            examsAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            examSpinner.setAdapter(examsAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {}
    }
    /**
     * Same request pattern as loadSubjects, posting only RowFor and BranchName, with the body
     * going to populateExams.
     */
    private void loadExams(String RowFor, String BranchName, String page) {
        class LoadExams extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                String RowFor = params[0];
                String BranchName = params[1];
                List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("RowFor", RowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", BranchName));
                InputStream inputStream = null;
                String line = null;
                String result = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain +
                            "/advsanaa/schoolphp/" + page);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (HttpHostConnectException he) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException rx) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception squish) {
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                onPostExams(result);
            }

            /**
             * On failure the exam spinner stays empty; on success the body is stored before
             * populateExams reads it.
             */
            protected void onPostExams(String result) {
                if (result == null) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                examsJson = result;
                populateExams();
            }
        }
        new LoadExams().execute(RowFor, BranchName);
    }

    /**
     * Turns the students response into Lesson items and shows them in a dialog for mark entry. The
     * Lesson fields act as carriers: subtitle holds the student id, title the full name, summary
     * the class id, coverUrl the subject id and notes the exam id. The save handler reads them
     * back through the same getters.
     */
    protected void showDegreeDialog(String classId, String subjectId, String examId) {
        try {
            // studentsJson is null after a failed request, since onPostStudents stores the body
            // unchecked. That case, like a malformed body, ends in the catches at the bottom with
            // no dialog and no message.
            JSONObject jsonObject = new JSONObject(studentsJson);
            studentsArray = jsonObject.getJSONArray("result");
            for(int i=0; i<studentsArray.length(); i++) {
                JSONObject c = studentsArray.getJSONObject(i);
                String studentId = c.getString("id");
                String studentName = c.getString("fullName");
                Lesson listItem = new Lesson();
                listItem.setSubtitle(studentId);
                listItem.setTitle(studentName);
                listItem.setSummary(classId);
                listItem.setCoverUrl(subjectId);
                listItem.setNotes(examId);
                degreeList.add(listItem);
            }
            // A new dialog is created on each call and stored in entryDialog so submitJson closes
            // this instance after saving.
            entryDialog = new AlertDialog.Builder(getContext()).create();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.lv_degree, null);
            entryDialog.setView(dialogView);

            // A plain TextView serves as the custom title so that its colours, padding and size
            // can be set here.
            TextView txv = new TextView(getContext());
            txv.setText(R.string.DegreesEntering);
            txv.setBackgroundColor(Color.DKGRAY);
            txv.setPadding(10, 10, 10, 10);
            txv.setGravity(Gravity.CENTER);
            txv.setTextColor(Color.WHITE);
            txv.setTextSize(20);
            entryDialog.setCustomTitle(txv);

            ListView dialogList = (ListView) dialogView.findViewById(R.id.lv_degree);
            Button btnInsertUpdate = (Button) dialogView.findViewById(R.id.btn_InsertUpdate);
            Button btnCancel = (Button) dialogView.findViewById(R.id.btn_Cancel);
            // One slot per student, sized to the list just built and handed to ExamMarkAdapter
            // together with the items.
            String[] degreesArray = new String[degreeList.size()];
            final ExamMarkAdapter listAdapter = new ExamMarkAdapter(degreeList, degreesArray,
                    getActivity());
            dialogList.setAdapter(listAdapter);
            // Save requires a mark for every student, then defers the actual insert or update
            // until a fresh count comes back.
            btnInsertUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONArray examMarksArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    // The loop pairs degrees[i] with getItemAt(i), so the marks array is read with
                    // the same indexing as the adapter's items.
                    String degrees[] = listAdapter.getMarks();
                    // ok tracks whether all marks are filled: null before any row, "fill" while
                    // every mark so far is non-blank, and "free" for good once a blank one is
                    // seen.
                    String ok = null;
                    try {
                        for(int i=0; i<listAdapter.getCount(); i++) {
                            JSONObject degreeObject = new JSONObject();
                            degreeObject.put("ClassId", listAdapter.getItemAt(i).getSummary());
                            degreeObject.put("StudentId", listAdapter.getItemAt(i).getSubtitle());
                            degreeObject.put("ExamId", listAdapter.getItemAt(i).getNotes());
                            degreeObject.put("SubjectId", listAdapter.getItemAt(i).getCoverUrl());
                            degreeObject.put("ExamMarks", degrees[i]);
                            examMarksArray.put(degreeObject);
                            // Example with marks "85", " ", "70": row 0 gives "fill", row 1 is
                            // blank so "free", and row 2 keeps "free" because an earlier "free"
                            // always wins. Marks made only of whitespace count as blank.
                            ok = "free".equals(ok) || degrees[i].trim().isEmpty() ? "free" : "fill";
                        }
                        // Only "fill" saves, so an empty student list, which leaves ok null, gets
                        // the same toast as a blank mark.
                        if("fill".equals(ok)) {
                            jsonObject.put("examMarks", examMarksArray);
                            // The save is parked in saveAfterCount and run by the count task's
                            // callback, so the insert-or-update choice uses the count as it stands
                            // now rather than the one fetched when Go was pressed.
                            saveAfterCount = new Runnable() {
                                @Override
                                public void run() {
                                    // A count other than "0" means marks for this class, subject
                                    // and exam already exist, so they are updated; "0" inserts
                                    // them. Both paths send the same examMarks document and differ
                                    // only in row code and page.
                                    if(!degreeNumber.equals("0")) {
                                        //  Update Statement
                                        submitJson(jsonObject.toString(), "11U", prefs.getString("BranchName", ""), "Update.php");
                                    } else {
                                        //  Insert Statement
                                        submitJson(jsonObject.toString(), "7I", prefs.getString("BranchName", ""), "Insert.php");
                                    }
                                }
                            };
                            // The ids are this method's parameters, the same values stored in
                            // every row of the document.
                            loadDegreeNumber(classId, subjectId, examId,
                                    "58S", prefs.getString("BranchName", ""), "Select.php");
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.EnterDegreeNumber),
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Closing discards the typed marks; a later Go press rebuilds the dialog from a new
            // students request.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    entryDialog.dismiss();
                }
            });
            // The window flags below are changed after show(), the point at which the dialog has
            // finished setting up its window.
            entryDialog.show();
            final Window dialogWindow = entryDialog.getWindow();
            // Let the soft keyboard appear for the mark fields inside the dialog
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {}
    }
    /**
     * Fetches the students of classId in the background behind a progress dialog, then builds the
     * mark dialog. Only ClassID, RowFor and BranchName are posted; subjectId and examId are not
     * sent and are only copied into each row by showDegreeDialog.
     */
    private void loadStudents(String classId, String RowFor, String BranchName, String page, String subjectId, String examId) {
        // onPostStudents reads classId, subjectId and examId from the enclosing method's
        // parameters. In doInBackground, a local classId taken from params shadows the captured
        // one and holds the same value.
        class LoadStudents extends AsyncTask<String, Void, String> {
            private Dialog progressDialog;

            @Override
            protected String doInBackground(String... params) {
                String classId = params[0];
                String RowFor = params[1];
                String BranchName = params[2];
                List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("ClassID", classId));
                nameValuePairs.add(new BasicNameValuePair("RowFor", RowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", BranchName));
                InputStream inputStream = null;
                String line = null;
                String result = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain +
                            "/advsanaa/schoolphp/" + page);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (HttpHostConnectException he) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException rx) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception squish) {
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog covers the screen from before the request until
                // onPostStudents dismisses it.
                progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
            }

            @Override
            protected void onPostExecute(String result) {
                onPostStudents(result);
            }

            /**
             * Unlike the other callbacks, this one has no null check: a failed request still
             * dismisses the progress dialog and calls showDegreeDialog, which then shows nothing.
             */
            protected void onPostStudents(String result) {
                progressDialog.dismiss();
                studentsJson = result;
                showDegreeDialog(classId, subjectId, examId);
            }
        }
        new LoadStudents().execute(classId, RowFor, BranchName);
    }
    /**
     * Keeps the "number" of the last element of "result". For {"result":[{"number":"3"}]},
     * degreeNumber becomes "3" and a pending save updates. An empty array or a parse error leaves
     * degreeNumber as it was.
     */
    protected void parseDegreeNumber() {
        try {
            JSONObject jsonObject = new JSONObject(degreeNumberJson);
            degreeNumbersArray = jsonObject.getJSONArray("result");
            for(int i=0; i<degreeNumbersArray.length(); i++) {
                JSONObject c = degreeNumbersArray.getJSONObject(i);
                degreeNumber = c.getString("number");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {}
    }
    /**
     * Fetches the count of saved marks for one class, subject and exam. Go calls it to refresh
     * degreeNumber, and the save button calls it after parking its save in saveAfterCount for the
     * callback to run.
     */
    private void loadDegreeNumber(String classId, String subjectId, String examId,
                                  String RowFor, String BranchName, String page) {
        class DegreeLoader extends AsyncTask<String, Void, String> {
            private Dialog progressDialog;

            @Override
            protected String doInBackground(String... params) {
                String classId = params[0];
                String subjectId = params[1];
                String examId = params[2];
                String RowFor = params[3];
                String BranchName = params[4];
                List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("classId", classId));
                nameValuePairs.add(new BasicNameValuePair("subjectId", subjectId));
                nameValuePairs.add(new BasicNameValuePair("examId", examId));
                nameValuePairs.add(new BasicNameValuePair("RowFor", RowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", BranchName));
                InputStream inputStream = null;
                String line = null;
                String result = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain +
                            "/advsanaa/schoolphp/" + page);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse response = httpClient.execute(httpPost);
                    // A non-200 status returns null before any body is read; the finally block
                    // still runs, with no stream to close.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        return null;
                    }
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (HttpHostConnectException he) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException rx) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception squish) {
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
            }

            @Override
            protected void onPostExecute(String result) {
                onPostDegreeNumber(result);
            }

            protected void onPostDegreeNumber(String result) {
                progressDialog.dismiss();
                // The pending save is taken and cleared before the failure check. A failed count
                // therefore drops it instead of leaving it to run on the next count, such as the
                // one a later Go press starts.
                Runnable save = saveAfterCount;
                saveAfterCount = null;
                // On failure the entry dialog stays open with its marks, so save can be pressed
                // again.
                if (result == null) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                degreeNumberJson = result;
                parseDegreeNumber();
                // The save runs only after parseDegreeNumber has updated degreeNumber, which the
                // runnable reads.
                if (save != null) {
                    save.run();
                }
            }
        }
        new DegreeLoader().execute(classId, subjectId, examId, RowFor, BranchName);
    }

    /**
     * Posts the marks document in the form field JSON to Insert.php or Update.php with the given
     * row code. The entry dialog closes only when a response body comes back.
     */
    private void submitJson(String json, String rowFor, String BranchName, String page) {
        class Submit extends AsyncTask<String, Void, String> {
            private Dialog progressDialog;

            @Override
            protected String doInBackground(String... params) {
                String json = params[0];
                String rowFor = params[1];
                String branch = params[2];
                List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("JSON", json));
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branch));
                InputStream inputStream = null;
                String line = null;
                String result = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain +
                            "/advsanaa/schoolphp/" + page);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse response = httpClient.execute(httpPost);
                    // Any non-200 status counts as failure, while a 200 response closes the dialog
                    // whatever its body says.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        return null;
                    }
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (HttpHostConnectException he) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException rx) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception squish) {
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Showing the progress dialog is wrapped so that an exception from it does not
                // escape onPreExecute, which runs before the task is queued.
                try {
                    progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception n) {}
            }

            @Override
            protected void onPostExecute(String result) {
                onPostSubmit(result);
            }

            protected void onPostSubmit(String result) {
                progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // Closing the entry dialog is the only sign of success; the typed marks are gone
                // after that.
                entryDialog.dismiss();
            }
        }
        new Submit().execute(json, rowFor, BranchName);
    }
}
