/*
 * Shows a searchable list of students loaded from the school server. onCreateView checks the saved
 * login state, starts postRequest with the stored id, role and branch, and connects the search box
 * to the adapter's filter. postRequest runs an AsyncTask that POSTs form fields on a background
 * thread and passes the response text back on the UI thread. There onPostExecute stores the text
 * in response and calls parseStudents, which builds allStudents, a copy called filteredStudents,
 * and a StudentAdapter over both lists. The static currentInstance lets removeAt, a static method,
 * delete a row from both lists and set a new adapter.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.Login;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter2.Student2;
import com.mitera.home.advsanaa.adapter2.StudentAdapter;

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

public class StudentsFragment extends Fragment {
    /**
     * Assigned at the end of onCreateView, so removeAt acts on whichever fragment instance created
     * its view most recently.
     */
    static StudentsFragment currentInstance;
    private RecyclerView recyclerView;
    private EditText searchEdit;

    /**
     * allStudents holds every parsed student, and filteredStudents starts with the same elements;
     * StudentAdapter receives both lists.
     */
    private List<Student2> allStudents, filteredStudents;
    StudentAdapter adapter;
    Student2 currentStudent;
    /**
     * Raw body of the last successful request, set in onPostExecute before parseStudents reads it.
     */
    String response;
    View rootView;

    /**
     * Set on the background thread only when the request throws a RuntimeException or
     * HttpHostConnectException; onPostExecute uses the NetworkError string when it is still null.
     */
    private String errorMessage;
    private Activity activity;
    private SharedPreferences preferences;
    JSONArray studentsJson = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_students, group, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_students);
        searchEdit = (EditText) rootView.findViewById(R.id.edit_search_student);
        allStudents = new ArrayList<>();
        // Assumes the hosting context is an Activity; doInBackground reads its error string
        // through it.
        activity = (Activity) getContext();
        preferences = getContext().getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);

        // The "loginAndLogout" preferences must hold "login" under "log". Otherwise the Login
        // screen is opened and the host activity is finished.
        if (preferences.getString("log","").equals("login")){

            // Any role other than "admin", including a missing one (read as ""), hides the
            // add-students item in MainActivity's shared menu.
            if (!preferences.getString("role","").equals("admin")){
                MainActivity.studentsMenu.findItem(R.id.Add_students).setVisible(false);
            }

        } else {
            // Execution continues past this branch, so the request below is started on this path
            // as well.
            startActivity(new Intent(getActivity(), Login.class));
            getActivity().finish();
        }

        // Sends request code "26S" with the user's id, role and branch to Select.php. A
        // NullPointerException while starting the task is only logged, which leaves the list
        // empty.
        try {
            postRequest("26S",preferences.getString("id",""),preferences.getString("role",""),preferences.getString("BranchName",""), "Select.php");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter stays null until parseStudents finishes, so text typed before the list
                // loads is not applied as a filter.
                if (adapter != null)
                    adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        currentInstance = this;
        return rootView;
    }


    /**
     * position indexes filteredStudents, and the object removed there is then removed from
     * allStudents by equality. For example, with filter results [B, D], position 1 removes D from
     * both lists. A new adapter is then built over the updated lists. An index outside
     * filteredStudents throws IndexOutOfBoundsException.
     */
    public static void removeAt(int position) {
        currentInstance.allStudents.remove(currentInstance.filteredStudents.remove(position));
        currentInstance.adapter =
                new StudentAdapter(currentInstance.filteredStudents, currentInstance.allStudents, currentInstance.getActivity());
        currentInstance.recyclerView.setAdapter(currentInstance.adapter);
    }

    /**
     * Parses response as a JSON object whose "result" array holds one object per student, with
     * string fields studentId, username, fullName, className and studentClassId. Each object
     * becomes a Student2 with the default person icon and is appended to allStudents. A missing
     * field or malformed JSON throws JSONException, which is logged and stops parsing before any
     * adapter is set.
     */
    protected void parseStudents() {
        try {
            JSONObject obj = new JSONObject(response);
            //getting the JSON Array
            studentsJson = obj.getJSONArray("result");

            //now looping through all the elements of the json array
            for (int i = 0; i < studentsJson.length(); i++) {
                //getting the json objects
                JSONObject jo = studentsJson.getJSONObject(i);

                String studentId = jo.getString("studentId");
                String username = jo.getString("username");
                String fullName = jo.getString("fullName");
                String className = jo.getString("className");
                String studentClassId = jo.getString("studentClassId");

                currentStudent = new Student2();

                currentStudent.setId(studentId);
                currentStudent.setUsername(username);
                currentStudent.setClassName(className);
                currentStudent.setFullName(fullName);
                currentStudent.setImageId(R.drawable.ic_person);
                currentStudent.setClassId(studentClassId);

                allStudents.add(currentStudent);
            }

            // The layout manager and adapter are set only after the loop, so nothing appears
            // unless every entry parses.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // filteredStudents is a separate list holding the same objects, which is why removeAt
            // must remove from each list on its own.
            filteredStudents = new ArrayList<>();
            filteredStudents.addAll(allStudents);
            adapter = new StudentAdapter(filteredStudents, allStudents, getActivity());
            recyclerView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * rowFor, id, role and branchName pass through execute and are read back from params in that
     * order; the local class captures page directly.
     */
    private void postRequest(String rowFor, String id, String role,String branchName , String page) {
        class LoadStudentsTask extends AsyncTask<String, Void, String> {
            private Dialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the UI thread before the request starts; onPostExecute dismisses it on
                // both success and failure.
                this.progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
            }

            @Override
            protected String doInBackground(String... params) {
                String rowFor = params[0];
                String id = params[1];
                String role = params[2];
                String BranchName = params[3];

                HttpClient hc;
                HttpPost hpost;
                List<NameValuePair> nvps;
                UrlEncodedFormEntity entity;
                HttpResponse hresponse;
                InputStream is = null;
                String result = null;

                nvps = new ArrayList<>(1);
                nvps.add(new BasicNameValuePair("RowFor", rowFor));
                nvps.add(new BasicNameValuePair("id", id));
                nvps.add(new BasicNameValuePair("role",role));
                nvps.add(new BasicNameValuePair("BranchName",BranchName));

                try {
                    hc = new DefaultHttpClient();

                    String webAddress = "https://" + MainActivity.domain + "/advsanaa/schoolphp/" + page;
                    hpost = new HttpPost(webAddress);

                    // Form fields are URL-encoded as UTF-8.
                    entity = new UrlEncodedFormEntity(nvps, "UTF-8");
                    hpost.setEntity(entity);

                    hresponse = hc.execute(hpost);

                    HttpEntity httpEntity = hresponse.getEntity();
                    is = httpEntity.getContent();

                    // Each line is appended with "\n", so a non-empty result ends with a newline.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (RuntimeException c) {
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                } catch (HttpHostConnectException f) {
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception g) {

                } finally {
                    // Running the close in finally covers both completed and failed reads; an
                    // error while closing is ignored.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e2) {
                    }
                }
                return result;
            }
            @Override
            protected void onPostExecute(String result) {

                this.progressDialog.dismiss();
                // A null result means the request failed. The toast shows errorMessage when it is
                // set, otherwise NetworkError, and the list is left unchanged.
                if (result == null) {
                    Toast.makeText(getContext(), "" + (errorMessage != null ? errorMessage : getString(R.string.NetworkError)), Toast.LENGTH_LONG).show();
                    return;
                }

                // Stored before the call because parseStudents reads the response field rather
                // than taking a parameter.
                response = result;

                parseStudents();

            }

        }
        LoadStudentsTask task = new LoadStudentsTask();
        task.execute(rowFor, id, role,branchName);
    }

}
