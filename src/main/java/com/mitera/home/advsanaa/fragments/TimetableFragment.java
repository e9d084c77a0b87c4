/*
 * Shows a class timetable screen where the user picks a class and a weekday, can view that day's
 * lessons, and, when the stored role is admin, can add a subject to a lesson slot. Each action
 * posts form fields to a server script over HTTPS from an AsyncTask, reads the reply body as text
 * on the background thread, then handles it on the main thread. Subject and timetable replies are
 * kept in the subjectsJson and tableJson fields and parsed into spinner lists or a dialog list,
 * while an insert reply is shown as a toast. Spinner position 0 is a placeholder prompt, so a
 * position of 0 means nothing valid is chosen yet, and other positions index the parallel id
 * lists.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.Login;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter2.ClassListLoader;
import com.mitera.home.advsanaa.adapter2.Tuple;
import com.mitera.home.advsanaa.adapter2.StudentLessonAdapter;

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

public class TimetableFragment extends android.support.v4.app.Fragment {
    View rootView;
    private Spinner classSpinner, daySpinner;
    /**
     * Single slot holding the server id of the chosen class. The class spinner listener writes it,
     * and the view, add and subject requests read it. It stays null until that listener first
     * runs.
     */
    private final String[] selectedClassId = new String[1];
    /**
     * Raw reply bodies from the last subject request and the last timetable request. parseSubjects
     * and showTable read them, and each is null when its request failed.
     */
    String subjectsJson;
    String tableJson;
    /**
     * Parallel lists: index i of subjectNames labels index i of subjectIds, and index 0 holds the
     * prompt and id 0.
     */
    private List<String> subjectIds;
    private List<String> subjectNames;
    Activity activity;
    /**
     * Written from background threads when a runtime or connection error occurs. It is only read
     * in onCreateView, so it appears as a toast the next time the view is created.
     */
    String errorMessage = null;
    JSONArray subjectArray = null;
    JSONArray tableArray = null;
    private List<String> dayNames;
    /**
     * Login state file, read here for the log, role and BranchName keys.
     */
    private SharedPreferences prefs;
    StudentLessonAdapter tableAdapter;


    /**
     * Builds the screen: it checks login state, fills both spinners, records the chosen class id
     * and wires the add and view buttons to their requests.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cholastic__tables, container, false);
        classSpinner = (Spinner) rootView.findViewById(R.id.Sp_ClassesForTable);
        daySpinner = (Spinner) rootView.findViewById(R.id.Sp_SubjectTable);
        final Button btnAdd = (Button) rootView.findViewById(R.id.btn_AddTableClass);
        prefs = getContext().getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        // Only a stored log value of login counts as signed in. Any other value, including a
        // missing key read as empty, starts Login and finishes the hosting activity, though the
        // rest of this method still runs and returns the view.
        if (prefs.getString("log", "").equals("login")) {
            String role = prefs.getString("role", "");
            // Any role other than admin, including an empty one, loses the add button, so only the
            // view path can be reached.
            if (!role.equals("admin"))
                btnAdd.setVisibility(View.GONE);
        } else {
            Intent i = new Intent(getActivity(), Login.class);
            getContext().startActivity(i);
            ((Activity) getContext()).finish();

        }

        final Button btnView = (Button) rootView.findViewById(R.id.btn_ViewTable);
        // Load Class Only
        ArrayList<String> classId = new ArrayList<>();
        // Placeholder id 0 sits at index 0 to line up with the select-class label added below, so
        // spinner position p maps to classIds entry p.
        classId.add("0");
        List<String> className = new ArrayList<>();
        className.add(getString(R.string.selectClass));
        // Both seeded lists go to the loader, and the names and ids it returns feed the spinner
        // and the listener. They must have matching lengths for the position lookup in
        // onItemSelected to work.
        ClassListLoader cl = new ClassListLoader(className, classId, getActivity());
        className = cl.getClassNames();
        final ArrayList classIds = cl.getClassIds();
        ArrayAdapter<String> classesList =
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, className);
        classesList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpinner.setAdapter(classesList);
        // Days of the week
        dayNames = new ArrayList<>();
        subjectIds = new ArrayList<>();
        // Position 0 is the prompt, then Saturday at 1 through Friday at 7. The view and add paths
        // subtract one, so Saturday is sent as day 0 and Friday as day 6.
        dayNames.add(getString(R.string.selectDay));
        dayNames.add(getString(R.string.Saturday));
        dayNames.add(getString(R.string.Sunday));
        dayNames.add(getString(R.string.Monday));
        dayNames.add(getString(R.string.Tusday));
        dayNames.add(getString(R.string.Wensday));
        dayNames.add(getString(R.string.Thursday));
        dayNames.add(getString(R.string.Friday));
        ArrayAdapter<String> daysList =
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, dayNames);
        daysList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        daySpinner.setAdapter(daysList);
        // Cached so the background requests can reach resource strings for errorMessage.
        activity = (Activity) getContext();

        // Shows a network error recorded by an earlier request, since errorMessage is a field that
        // outlives the request that set it.
        if (errorMessage != null) {
            Toast.makeText(getContext(), "" + errorMessage, Toast.LENGTH_LONG).show();
        }
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // String.valueOf accepts whatever element type the raw list holds. For example,
                // picking position 2 stores classIds.get(2), the id of the second real class.
                selectedClassId[0] = String.valueOf(classIds.get(position));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // to Add Lesson
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an ArrayAdapter the item id equals the position, so 0 means the prompt is
                // still selected. Both spinners must be off their prompts before the dialog opens.
                int choseClassId = (int) classSpinner.getSelectedItemId();
                if (choseClassId != 0) {
                    int choseDayID = (int) daySpinner.getSelectedItemId();
                    if (choseDayID != 0)
                        showAddSubjectDialog();
                    else
                        Toast.makeText(getActivity(), getString(R.string.selectDay) + "", Toast.LENGTH_LONG).show();

                } else
                    Toast.makeText(getActivity(), getString(R.string.selectClass) + "", Toast.LENGTH_LONG).show();
            }
        });
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same two checks as the add button, class first and then day, each with its
                // own toast.
                int choseClassId = (int) classSpinner.getSelectedItemId();
                if (choseClassId != 0) {
                    int choseDayID = (int) daySpinner.getSelectedItemId();
                    if (choseDayID != 0) {
                        // -1 skips the placeholder entry so days start from 0
                        String dayID = String.valueOf(((int) daySpinner.getSelectedItemId() - 1));
                        // The class id comes from the listener rather than the spinner position,
                        // and the branch name comes from preferences, empty if absent. The reply
                        // is handled later in showTable.
                        loadTable(selectedClassId[0], dayID, "37S", prefs.getString("BranchName",""), "Select.php");
                    } else
                        Toast.makeText(getActivity(), getString(R.string.selectDay) + "", Toast.LENGTH_LONG).show();

                } else
                    Toast.makeText(getActivity(), getString(R.string.selectClass) + "", Toast.LENGTH_LONG).show();
            }
        });

        return rootView;
    }

    // To add Subject to Table Dialog
    private void showAddSubjectDialog() {
        // Opens the add dialog for the class chosen on the main screen. The day is read again when
        // Add is tapped, so it reflects the main day spinner at that moment.
        final Dialog lessonDialog = new Dialog(getActivity());
        lessonDialog.setTitle(getString(R.string.TableAddSubject));
        lessonDialog.setContentView(R.layout.des_add_subject_table);
        final Spinner SubjectToTable = (Spinner) lessonDialog.findViewById(R.id.Sp_SubjectsTable);
        final Spinner LessonToTable = (Spinner) lessonDialog.findViewById(R.id.Sp_LessonTable);
        Button btnAddSubjectToTable = (Button) lessonDialog.findViewById(R.id.btn_AddSubjectToTable);
        Button btnCancelAddSubject = (Button) lessonDialog.findViewById(R.id.btn_CancelAddSubject);

        // spinner subject
        subjectNames = new ArrayList<>();
        // Fresh lists are made each time the dialog opens, so subjects from a previously chosen
        // class are not carried over. The placeholder pair keeps names and ids aligned by index.
        subjectIds = new ArrayList<>();
        subjectNames.add(getString(R.string.selectSubject));
        subjectIds.add("0");
        // The request runs asynchronously, so the lists hold only the placeholder when the adapter
        // is built below. parseSubjects later appends into the same subjectNames list that this
        // adapter was given.
        loadSubjects(selectedClassId[0], "Select.php", prefs.getString("BranchName",""), "28S");
        ArrayAdapter<String> subjectsList =
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, subjectNames);
        subjectsList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SubjectToTable.setAdapter(subjectsList);

        // spinner lesson
        List<String> lessonNames;
        lessonNames = new ArrayList<>();
        // The lesson position is sent unchanged, so First at position 1 is sent as lesson 1,
        // unlike the day, which is shifted down by one.
        lessonNames.add(getString(R.string.selectLesson));
        lessonNames.add(getString(R.string.Frist));
        lessonNames.add(getString(R.string.theSecond));
        lessonNames.add(getString(R.string.Third));
        lessonNames.add(getString(R.string.Fourth));
        lessonNames.add(getString(R.string.Fifth));
        lessonNames.add(getString(R.string.Sixth));
        ArrayAdapter<String> lessonsList =
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, lessonNames);
        lessonsList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        LessonToTable.setAdapter(lessonsList);

        btnAddSubjectToTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation checks the subject prompt first and then the lesson prompt.
                int Subject = (int) SubjectToTable.getSelectedItemId();
                if (Subject != 0) {
                    // -1 skips the placeholder entry so days start from 0
                    String dayID = String.valueOf(((int) daySpinner.getSelectedItemId() - 1));
                    int lesson = (int) LessonToTable.getSelectedItemId();
                    if (lesson != 0) {
                        // The position indexes subjectIds directly because parseSubjects appends
                        // ids and names in the same order after the placeholder. For example, the
                        // first fetched subject sits at position 1 and sends subjectIds.get(1).
                        String subjectId = String.valueOf(subjectIds.get((int) SubjectToTable.getSelectedItemId()));
                        String lesId = String.valueOf((int) LessonToTable.getSelectedItemId());
                        // The dialog stays open after the insert is sent and only Cancel dismisses
                        // it, so several lessons can be added in a row.
                        insertLesson(selectedClassId[0], subjectId, dayID, lesId, "3I", prefs.getString("BranchName",""), "Insert.php");
                    } else
                        Toast.makeText(getActivity(), getString(R.string.selectLesson) + "", Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getActivity(), getString(R.string.selectSubject) + "", Toast.LENGTH_LONG).show();
            }
        });
        btnCancelAddSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lessonDialog.dismiss();
            }
        });
        lessonDialog.show();
    }

    /**
     * Posts one timetable entry to the given script. The background result is the raw reply body,
     * or null on failure, and it is shown as a toast.
     */
    private void insertLesson(String ClassID, String SubjectID, String day, String lesson,
                              String rowFor,String BranchName, String filePHP) {
        class InsertLesson extends AsyncTask<String, String, String> {
            private Dialog loadingDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // Shown on the main thread before the request starts. A failure to show it is
                    // swallowed.
                    loadingDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {
                    // Ignoring Exception
                }
            }

            @Override
            protected String doInBackground(String... params) {
                // These indexes follow the execute call at the end of insertLesson: class,
                // subject, day, lesson, row type, branch.
                String classId = params[0];
                String subjectId = params[1];
                String day = params[2];
                String lessonId = params[3];
                String rowFor = params[4];
                String branchName = params[5];

                String result = null;
                InputStream is = null;
                // post data
                List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                // The field names are the keys the server script receives, each paired with one of
                // the six execute arguments.
                nameValuePairs.add(new BasicNameValuePair("ClassID", classId));
                nameValuePairs.add(new BasicNameValuePair("SubjectID", subjectId));
                nameValuePairs.add(new BasicNameValuePair("day", day));
                nameValuePairs.add(new BasicNameValuePair("Lesson", lessonId));
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));
                // connectivity
                try {

                    HttpClient httpClient = new DefaultHttpClient();
                    // The URL combines the shared domain from MainActivity, the fixed schoolphp
                    // path and the script name passed by the caller. filePHP is captured from the
                    // enclosing method rather than passed through execute.
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/" +
                            "schoolphp/" + filePHP);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                    // Reads the body line by line through an 8-character buffer and adds a newline
                    // after each line, so any non-empty body ends with a newline.
                    BufferedReader reader = new BufferedReader(new
                            InputStreamReader(is, "UTF-8"),
                            8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (RuntimeException re) {
                    errorMessage = activity.getResources().
                            getString(R.string.NetworkError);
                } catch (HttpHostConnectException e) {
                    errorMessage = activity.getResources().
                            getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Ignoring Exception
                } finally {
                    // to close connection anyway
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread once doInBackground returns.
                showResult(result);
            }

            protected void showResult(String message) {
                loadingDialog.dismiss();
                // Appending an empty string turns a null result from a failed request into the
                // text null.
                Toast.makeText(getActivity(), message + "", Toast.LENGTH_LONG).show();
            }

        }
        // doInBackground reads these six arguments back by index, so their order here fixes the
        // mapping.
        new InsertLesson().execute(ClassID, SubjectID, day, lesson, rowFor,BranchName);

    }

    // Start Load Subjects to spinner
    protected void parseSubjects() {
        // Expects an object with a resultSubjectTitle array whose items carry idC and
        // subjectTitleC, and each item appends one name and one id. JSON and null-pointer errors
        // are caught and only printed, and rows parsed before an error stay in the lists.
        try {
            JSONObject object = new JSONObject(subjectsJson);
            subjectArray = object.getJSONArray("resultSubjectTitle");
            for (int i = 0; i < subjectArray.length(); i++) {
                final JSONObject json = subjectArray.getJSONObject(i);
                String sId = json.getString("idC");
                String sTitle = json.getString("subjectTitleC");
                subjectNames.add(sTitle);
                subjectIds.add(sId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // to load Subjects
    private void loadSubjects(String classId, String filePHP, String BranchName, String rowFor) {
        // Fetches the subject list for a class. The reply is stored in subjectsJson and parsed on
        // the main thread.
        class LoadSubjects extends AsyncTask<String, String, String> {
            private Dialog loadingDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    loadingDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {
                    // Ignoring Exception
                }
            }

            @Override
            protected String doInBackground(String... params) {
                // The order here is class, row type, branch, matching the execute call below,
                // which differs from the order of this method's own parameters.
                String classId = params[0];
                String rowFor = params[1];
                String branchName = params[2];
                String result = null;
                InputStream is = null;
                //Post Data
                List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("ClassID", classId));
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));
                 // Connectivity
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // http post
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/" +
                            "schoolphp/" + filePHP);
                    // The form carries only class, row type and branch, and the script name is
                    // captured from the enclosing method.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new
                            InputStreamReader(is, "UTF-8"),
                            8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (RuntimeException re) {
                    // The same failure handling as the insert request: errorMessage is set only
                    // for runtime and connect errors, and result stays null otherwise.
                    errorMessage = activity.getResources().
                            getString(R.string.NetworkError);
                } catch (HttpHostConnectException e) {
                    errorMessage = activity.getResources().
                            getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Ignoring Ex
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                onSubjectsLoaded(result);
            }

            protected void onSubjectsLoaded(String s) {
                loadingDialog.dismiss();
                // Runs on the main thread, so parseSubjects appends to the spinner's lists on the
                // UI thread.
                subjectsJson = s;
                parseSubjects();
            }
        }

        new LoadSubjects().execute(classId, rowFor,BranchName);
    }
    // End Subjects

    // Show Table JSON
    protected void showTable() {
        // Turns the resultTable array into Tuple rows with the subject name as first and the
        // lesson as second, then shows them in a list dialog. If parsing throws, no dialog appears
        // and the error is only printed. An empty array gives an empty list.
        try {
            JSONObject object = new JSONObject(tableJson);
            ArrayList<Tuple> table = new ArrayList<>();
            tableArray = object.getJSONArray("resultTable");
            for (int i = 0; i < tableArray.length(); i++) {
                final JSONObject json = tableArray.getJSONObject(i);
                String subjectName = json.getString("subjectName");
                String sLesson = json.getString("lesson");
                Tuple entry = new Tuple();
                entry.setSecond(sLesson);
                entry.setFirst(subjectName);
                table.add(entry);
            }
            // start showing
            Dialog lessonDialog = new Dialog(getActivity());
            lessonDialog.setTitle(getString(R.string.TableViewClass));
            lessonDialog.setContentView(R.layout.lv_view_table);
            Button lessonDialogDone = (Button) lessonDialog.findViewById(R.id.btn_table);
            ListView tableList = (ListView) lessonDialog.findViewById(R.id.lv_table);
            // Filling Data to array List indexed
            tableAdapter = new StudentLessonAdapter(getActivity(), table);
            tableList.setAdapter(tableAdapter);
            lessonDialogDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Done is the only way to close this dialog from its own button.
                    lessonDialog.dismiss();
                }
            });
            lessonDialog.show();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fetches the timetable for one class and day, where day is the zero-based value computed by
     * the view button.
     */
    private void loadTable(String classId, String day, String rowFor, String BranchName, String filePHP) {
        class LoadTable extends AsyncTask<String, String, String> {
            private Dialog loadingDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    loadingDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {
                    // Ignoring Exception
                }
            }

            @Override
            protected String doInBackground(String... params) {
                // The indexes follow the execute call below: class, day, row type, branch.
                String classId = params[0];
                String day = params[1];
                String rowFor = params[2];
                String branchName = params[3];
                String result = null;
                InputStream is = null;
                //Post Data
                List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("ClassID", classId));
                // The day is posted as DayOfWeek, with Saturday sent as 0.
                nameValuePairs.add(new BasicNameValuePair("DayOfWeek", day));
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));
                // Connectivity
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // http post
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/" +
                            "schoolphp/" + filePHP);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new
                            InputStreamReader(is, "UTF-8"),
                            8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    // Set only when the whole body is read, so any exception leaves result null.
                    result = sb.toString();
                } catch (RuntimeException re) {
                    // Records the error for the next onCreateView, as in the other two requests.
                    errorMessage = activity.getResources().
                            getString(R.string.NetworkError);
                } catch (HttpHostConnectException e) {
                    errorMessage = activity.getResources().
                            getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Ignoring Ex
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                onTableLoaded(result);
            }

            protected void onTableLoaded(String s) {
                loadingDialog.dismiss();
                // tableJson is overwritten with each reply, including null on failure, before
                // showTable reads it.
                tableJson = s;
                showTable();
            }
        }

        // The four arguments are read back by index in doInBackground, so their order here must
        // match.
        new LoadTable().execute(classId, day, rowFor,BranchName);

    }
}
