/*
 * Shows a searchable list of teachers for the user's branch, loaded from the school server.
 * onCreateView starts postRequest with request code "45S" and the stored BranchName, then connects
 * the search box to the adapter's filter. The AsyncTask POSTs on a background thread.
 * onPostExecute stores the body in response and calls parseTeachers, which builds allTeachers, a
 * copy called filteredTeachers, and a TeacherAdapter over both. The static currentInstance lets
 * removeAt delete a row from both lists and set a new adapter.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter2.Report;
import com.mitera.home.advsanaa.adapter2.TeacherAdapter;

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

public class TeachersFragment extends Fragment {

    /**
     * Assigned at the end of onCreateView, so removeAt works on the fragment whose view was
     * created most recently.
     */
    static TeachersFragment currentInstance;
     private RecyclerView recyclerView;
    private EditText searchEdit;
    /**
     * allTeachers holds every parsed Report; filteredTeachers starts with the same objects and is
     * the first list passed to TeacherAdapter.
     */
    private List<Report> allTeachers, filteredTeachers;
    
    TeacherAdapter adapter;
    Report currentTeacher;
    /**
     * errorMessage is set on the background thread after a RuntimeException or
     * HttpHostConnectException. response holds the last successful body for parseTeachers.
     */
    String errorMessage, response;
    Activity activity;
    View rootView;
    
    private SharedPreferences preferences;
    
    JSONArray teachersJson = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_teachers, group, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_teachers);
        searchEdit = (EditText) rootView.findViewById(R.id.edit_search_teachers);
        allTeachers = new ArrayList<>();

        activity = (Activity) getContext();

        preferences = getContext().getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);

        try {
            // Only the request code and branch are sent, and a missing BranchName is sent as an
            // empty string. A NullPointerException while starting the request is logged and leaves
            // the list empty.
            postRequest("45S",preferences.getString("BranchName",""), "Select.php");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter is null until parseTeachers completes, so text typed earlier is not
                // applied as a filter.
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
     * Removes the object at position in filteredTeachers, then removes that same object from
     * allTeachers by equality, and sets a fresh adapter. For example, with filter results [B, D],
     * position 1 removes D from both lists. An index outside filteredTeachers throws
     * IndexOutOfBoundsException.
     */
    public static void removeAt(int position) {
        currentInstance.allTeachers.remove(currentInstance.filteredTeachers.remove(position));
        currentInstance.adapter =
                new TeacherAdapter(currentInstance.filteredTeachers, currentInstance.allTeachers, currentInstance.getActivity());
        currentInstance.recyclerView.setAdapter(currentInstance.adapter);
    }

    /**
     * Expects a JSON object whose "result" array holds objects with string fields id, username and
     * fullName. A missing field or malformed JSON throws JSONException, which is logged and leaves
     * the adapter unset.
     */
    protected void parseTeachers() {
        try {
            JSONObject obj = new JSONObject(response);
            //getting the JSON Array
            teachersJson = obj.getJSONArray("result");

            //now looping through all the elements of the json array
            for (int i = 0; i < teachersJson.length(); i++) {
                //getting the json objects
                JSONObject jo = teachersJson.getJSONObject(i);
                
                String tecId = jo.getString("id");
                String username = jo.getString("username");
                String fullName = jo.getString("fullName");
                currentTeacher = new Report();

                // The teacher id is stored through setFullName, the username through
                // setNationalCode, the full name through setFatherName, and the icon resource
                // through setAge.
                currentTeacher.setFullName(tecId);
                currentTeacher.setNationalCode(username);
                currentTeacher.setFatherName(fullName);
                currentTeacher.setAge(R.drawable.ic_person);

                allTeachers.add(currentTeacher);
            }

            // Set only after the loop, so nothing is shown unless every entry parses.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            filteredTeachers = new ArrayList<>();
            filteredTeachers.addAll(allTeachers);
            adapter = new TeacherAdapter(filteredTeachers, allTeachers, getActivity());
            recyclerView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * rowFor and BranchName travel through execute into params[0] and params[1]; the local class
     * captures page directly.
     */
    private void postRequest(String rowFor, String BranchName, String page) {
        class LoadTeachersTask extends AsyncTask<String, Void, String> {
            private Dialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Any exception from showing the dialog is swallowed, so the request still goes
                // ahead.
                try {
                    this.progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {

                }
            }

            @Override
            protected String doInBackground(String... params) {
                String rowFor = params[0];
                String BranchName = params[1];

                HttpClient hc;
                HttpPost hpost;
                List<NameValuePair> nvps;
                UrlEncodedFormEntity entity;
                HttpResponse hresponse;
                InputStream is = null;
                String result = null;

                nvps = new ArrayList<>(1);
                nvps.add(new BasicNameValuePair("RowFor", rowFor));
                nvps.add(new BasicNameValuePair("BranchName", BranchName));

                try {
                    hc = new DefaultHttpClient();

                    String webAddress = "https://" + MainActivity.domain + "/advsanaa/schoolphp/" + page;
                    hpost = new HttpPost(webAddress);

                    // No charset is passed, so HttpClient's default encoding (ISO-8859-1) applies
                    // to the form fields.
                    entity = new UrlEncodedFormEntity(nvps);
                    hpost.setEntity(entity);

                    hresponse = hc.execute(hpost);

                    HttpEntity httpEntity = hresponse.getEntity();
                    is = httpEntity.getContent();

                    // Each line gets a trailing "\n", so a non-empty result ends with a newline.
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

                    // The close runs after both success and failure, and any error while closing
                    // is ignored.
                    try {if (is != null){is.close(); }}
                    catch (Exception e2) {}
                }
                return result;
            }
            @Override
            protected void onPostExecute(String result) {
                progressDialog.dismiss();
                // A null result means the request failed. The toast prefers errorMessage and falls
                // back to NetworkError, and no parsing happens.
                if (result == null) {
                    Toast.makeText(getContext(), "" + (errorMessage != null ? errorMessage : getString(R.string.NetworkError)), Toast.LENGTH_LONG).show();
                    return;
                }
                // Stored first because parseTeachers reads the response field.
                response = result;
                parseTeachers();
            }

        }
        LoadTeachersTask task = new LoadTeachersTask();
        task.execute(rowFor, BranchName);
    }
}
