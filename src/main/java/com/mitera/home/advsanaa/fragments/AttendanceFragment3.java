/*
 * Shows the teacher attendance list for one date. The date comes from the fragment arguments, and
 * a background POST fetches the teachers, whose JSON parseTeachers turns into Notice rows (id as
 * title, full name as subtitle) shown through a TeacherAttendanceAdapter. Four select-all buttons
 * rebuild the adapter with one status code for every teacher and a matching set of mode flags. The
 * save button reads each row's answer back from the adapter and lists the names of rows answered
 * "0" in a dialog. The click handlers, parseTeachers and the fetch task share teachers, statuses,
 * adapter and the five mode ints, and the list only appears once the fetch has delivered and
 * parseTeachers has run.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter2.Notice;
import com.mitera.home.advsanaa.adapter2.TeacherAttendanceAdapter;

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

public class AttendanceFragment3 extends android.support.v4.app.Fragment {


    /**
     * Teachers in server order; parseTeachers fills it, and each select-all handler reads it, as
     * does save through the adapter.
     */
    private ArrayList<Notice> teachers;

    /**
     * Date received from the arguments; the month is displayed plus one, so a stored 0 shows as 1.
     */
    int day, month, year;
    Notice currentTeacher;
    TeacherAttendanceAdapter adapter;
    ListView listView;
    TextView dateText;
    Button saveButton, selectAllAttendanceButton, selectAllAbsenceButton, selectAllDelayButton, selectAllExcusedDelayButton;
    /**
     * Per-row status codes handed to the adapter; the select-all handlers fill it with one code
     * per teacher, while parseTeachers passes it empty.
     */
    ArrayList<String> statuses;
    /**
     * Raw response body, stored by deliverResult just before parseTeachers reads it.
     */
    String jsonResponse;
    JSONArray resultArray = null;


    /**
     * Mode flags passed to every adapter; exactly one of them is 1 at any time: defaultMode until
     * a select-all button is pressed, then the flag for that button.
     */
    private int defaultMode = 1, attendanceMode = 0, absenceMode = 0
            , delayMode = 0, excusedDelayMode = 0;
    View rootView;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_list_attendence,
                container, false);

        listView = (ListView) rootView.findViewById(R.id.listView_presence);
        saveButton = (Button) rootView.findViewById(R.id.btn_saveAttendence);
        selectAllAttendanceButton = (Button) rootView.findViewById(R.id.btn_selectAllAttendance);
        selectAllAbsenceButton = (Button) rootView.findViewById(R.id.btn_selectAllAbsence);
        selectAllDelayButton = (Button) rootView.findViewById(R.id.btn_selectAllDelay);
        selectAllExcusedDelayButton = (Button) rootView.findViewById(R.id.btn_selectAllExcusedDelay);

        // Marks every teacher with "1" and switches to attendance mode, replacing the adapter
        // rather than updating it. teachers is assigned further down, which works because clicks
        // only arrive after onCreateView returns; before the fetch completes, teachers is empty
        // and the list is cleared.
        selectAllAttendanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statuses = new ArrayList<String>();
                for (int i = 0; i < teachers.size(); i++) {
                    statuses.add("1");
                }
                defaultMode = 0;
                attendanceMode = 1;
                absenceMode = 0;
                delayMode = 0;
                excusedDelayMode = 0;
                adapter = new TeacherAttendanceAdapter(
                        getActivity(), teachers, statuses,
                        defaultMode, attendanceMode
                        , absenceMode, delayMode, excusedDelayMode);
                listView.setAdapter(adapter);
            }
        });
        // Same as the attendance handler with code "0", the value the save handler treats as
        // absent.
        selectAllAbsenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statuses = new ArrayList<String>();
                for (int i = 0; i < teachers.size(); i++) {
                    statuses.add("0");
                }
                defaultMode = 0;
                attendanceMode = 0;
                absenceMode = 1;
                delayMode = 0;
                excusedDelayMode = 0;
                adapter = new TeacherAttendanceAdapter(
                        getActivity(), teachers, statuses,
                        defaultMode, attendanceMode
                        , absenceMode,delayMode,excusedDelayMode);
                listView.setAdapter(adapter);
            }
        });
        // Same pattern with code "2" and only delayMode set.
        selectAllDelayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statuses = new ArrayList<String>();
                for (int i = 0; i < teachers.size(); i++) {
                    statuses.add("2");
                }
                defaultMode = 0;
                attendanceMode = 0;
                absenceMode = 0;
                delayMode = 1;
                excusedDelayMode = 0;
                adapter = new TeacherAttendanceAdapter(
                        getActivity(), teachers, statuses,
                        defaultMode, attendanceMode
                        , absenceMode,delayMode,excusedDelayMode);
                listView.setAdapter(adapter);
            }
        });
        // Same pattern with code "3" and only excusedDelayMode set.
        selectAllExcusedDelayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statuses = new ArrayList<String>();
                for (int i = 0; i < teachers.size(); i++) {
                    statuses.add("3");
                }
                defaultMode = 0;
                attendanceMode = 0;
                absenceMode = 0;
                delayMode = 0;
                excusedDelayMode = 1;
                adapter = new TeacherAttendanceAdapter(
                        getActivity(), teachers, statuses,
                        defaultMode, attendanceMode
                        , absenceMode,delayMode,excusedDelayMode);
                listView.setAdapter(adapter);
            }
        });


        dateText = (TextView) rootView.findViewById(R.id.txt_date);
        teachers = new ArrayList<Notice>();
        Bundle bundle = getArguments(); // get bundle data
        // getArguments is dereferenced directly, so the fragment needs a bundle with day, month
        // and year; a missing key reads as 0.
        day = bundle.getInt("day");
        month = bundle.getInt("month");
        year = bundle.getInt("year");
        dateText.setText(day+"/"+ (month + 1)+"/"+ year);


        // Starts the asynchronous load; the list stays empty until the response arrives and
        // parseTeachers sets the adapter.
        fetchTeachers("15S");


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String totalData = "";
                final ArrayList<String> absentTeachers;
                // There is nothing to read before parseTeachers has built an adapter.
                if (adapter == null)
                    return;
                statuses = new ArrayList<String>();
                absentTeachers = new ArrayList<String>();
                JSONArray users = new JSONArray();
                // Walks every row the adapter holds and collects the full name (subtitle) of each
                // row whose answer is exactly "0". totalData builds lines such as "\n1 1\n2 0" for
                // a first row answered "1" and a second answered "0".
                for (int i = 0; i < adapter.getCount(); i++) {
                    if(adapter.getAnswers().get(i).matches("0")) {
                        absentTeachers.add(adapter.getTeacher(i).getSubtitle());
                    }
                    totalData = totalData + "\n" + (i+1) + " " + adapter.getAnswers().get(i);
                }
                // The dialog is only built when at least one row is absent; with no absences the
                // click has no visible effect.
                if (absentTeachers.size() > 0) {
                    android.support.v7.app.AlertDialog.Builder dialog;
                    dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();

                    final View dialogView = inflater.inflate(R.layout.dialog_absence, null);
                    dialog.setView(dialogView);
                    dialog.setTitle(R.string.QuestionAbsenceStudents);

                    // Shows the collected names, one per line, in the list view inside the dialog
                    // layout.
                    ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, absentTeachers);
                    ListView absentTeachersList = (ListView) dialogView.findViewById(R.id.listView1);
                    absentTeachersList.setAdapter(arrayAdapter);
                    //cancel button dialog
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }
                    });
                    //save
                    dialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });


                    dialog.show();

                }
            }
        });

        return rootView;
    }

    /**
     * Expects an object whose "result" array holds objects with "id" and "fullName", each becoming
     * a Notice appended to teachers. A JSONException ends the loop early, so any teachers already
     * parsed stay in the list but no adapter is set.
     */
    protected void parseTeachers() {
        // Doing json parsing here
        JSONObject jsonResult = null;

        try {
            jsonResult = new JSONObject(jsonResponse);

            resultArray = jsonResult.getJSONArray("result");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject resultObject = resultArray.getJSONObject(i);
                String teacherId = resultObject.getString("id");
                String name = resultObject.getString("fullName");
                currentTeacher = new Notice();
                currentTeacher.setTitle(teacherId);
                currentTeacher.setSubtitle(name);
                teachers.add(currentTeacher);
            }
            // Starts with no status codes and the current mode flags, so a first load uses
            // defaultMode.
            statuses = new ArrayList<String>();
            adapter = new TeacherAttendanceAdapter(
                    getActivity(), teachers, statuses,
                    defaultMode, attendanceMode
                    , absenceMode,delayMode,excusedDelayMode);
            listView.setAdapter(adapter);



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs the POST off the main thread: onPreExecute shows a progress dialog, doInBackground
     * returns the body or null, and onPostExecute passes it to deliverResult on the main thread.
     */
    private void fetchTeachers(String rowFor) {
        new AsyncTask<String, Void, String>() {
            private Dialog progressDialog;


            @Override
            protected String doInBackground(String... params) {
                String rowFor = params[0];
                String response = null;
                List<NameValuePair> list = new ArrayList<NameValuePair>(1);
                // Sends rowFor as the form field RowFor to Select.php under MainActivity.domain.
                list.add(new BasicNameValuePair("RowFor", rowFor));
                InputStream inputStream = null;
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost("https://" + MainActivity.domain + "/advsanaa/" +
                            "schoolphp/Select.php");
                    post.setEntity(new UrlEncodedFormEntity(list));
                    HttpResponse respo = client.execute(post);
                    HttpEntity entity = respo.getEntity();
                    inputStream = entity.getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sBuilder = new StringBuilder();
                    String line = null;
                    // Reads line by line and re-adds "\n" so the body keeps its line breaks; any
                    // exception leaves response null.
                    while ((line = reader.readLine()) != null) {
                        sBuilder.append(line + "\n");
                    }
                    response = sBuilder.toString();

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                } finally {
                    // Closes the stream whether or not the read succeeded; errors from close are
                    // ignored.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception exce) {
                    }
                }

                return response;

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");

            }

            @Override
            protected void onPostExecute(String result) {
                deliverResult(result);


            }

            protected void deliverResult(String result) {
                // Dismissed before the null check so that it also closes on failure; a null result
                // shows a network error toast and leaves the list unchanged.
                progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(getActivity(), getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                jsonResponse = result;
                parseTeachers();
            }

        }.execute(rowFor);
    }
}
