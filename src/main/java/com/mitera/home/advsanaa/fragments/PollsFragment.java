/*
 * Loads polls from the server and shows them in a searchable list. When the view is created, a
 * background task posts values from the "loginAndLogout" preferences as a form to the PHP file the
 * caller names. The returned JSON is parsed into Student objects, which fill a full list and a
 * filtered copy that are both handed to the adapter. Typing in the search box runs the adapter's
 * poll filter. No progress dialog is shown while the request runs.
 */
package com.mitera.home.advsanaa.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.mitera.home.advsanaa.adapter2.PollsAdapter;
import com.mitera.home.advsanaa.adapter2.Student;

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

public class PollsFragment extends android.support.v4.app.Fragment {

    View rootView;
    private RecyclerView recyclerView;
    private EditText searchField;
    PollsAdapter adapter;
    Student poll;
    /**
     * Every parsed poll. It is recreated empty each time the view is created.
     */
    private List<Student> polls;
    /**
     * Rows currently shown. It is null until the first successful load, then a copy of polls that
     * the filter can shrink.
     */
    private List<Student> filteredPolls;
    String response;
    /**
     * Set on the background thread for unreachable-host and runtime failures. If it stays null,
     * the toast uses the generic network message.
     */
    private String errorMessage;
    private SharedPreferences prefs;
    JSONArray results = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_polls, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_Polls);
        searchField = (EditText) rootView.findViewById(R.id.edit_search_Polls);
        polls = new ArrayList<Student>();
        prefs = getActivity().getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        // Arguments are given as RowFor, branch, role, id, then the PHP file name. Role comes
        // before id here, and the task reads them back in that order.
        fetchPolls ("66S",
                prefs.getString("BranchName", ""),
                prefs.getString("role", ""),
                prefs.getString("id", ""),
                "Select.php");
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter is null until the first load finishes, so typing before then filters
                // nothing.
                if (adapter != null)
                    adapter.getPollFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    /**
     * Expects response to hold a "result" array of objects with all six keys read below. A missing
     * key or bad JSON is only printed. Rows already added stay in polls, but no adapter is set.
     */
    protected void populateList() {
        try {
            JSONObject jsonObj = new JSONObject(response);

            // Getting JSON Array node
            results = jsonObj.getJSONArray("result");

            // looping through all polls
            for (int i = 0; i < results.length(); i++) {
                JSONObject pollObj = results.getJSONObject(i);
                String id = pollObj.getString("id");
                String pollTitle = pollObj.getString("pollTitle");
                String pollTarget = pollObj.getString("pollTarget");
                String pollStatus = pollObj.getString("pollStatus");
                String pollOptions = pollObj.getString("pollOptions");
                String userVote = pollObj.getString("userVote");

                // Poll values go into Student by this mapping: id to address, title to name,
                // target to family, status to id, options to phone and the user's vote to photo.
                poll = new Student();
                poll.setAddress(id);
                poll.setName(pollTitle);
                poll.setFamily(pollTarget);
                poll.setId(pollStatus);
                poll.setPhone(pollOptions);
                poll.setPhoto(userVote);

                polls.add(poll);
            }

            // display them on the screen
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(llm);
            // A separate copy lets filtering shrink the shown rows while polls keeps them all.
            filteredPolls = new ArrayList<Student>();
            filteredPolls.addAll(polls);
            adapter = new PollsAdapter(filteredPolls, polls, getActivity());
            recyclerView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first four arguments become form fields. PHP_File is captured by the local task class
     * and appended to the URL path, so it does not go through execute.
     */
    private void fetchPolls(String RowFor, String branch_name, String userRole, String userId, String PHP_File) {

        class PollsLoader extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {
                String jsonResult = null;

                String RowFor = params[0];
                String branch_name = params[1];
                String userRole = params[2];
                // Read back in the order given to execute: role at index 2 and id at index 3.
                String userId = params[3];

                List<NameValuePair> nameValuePairs;
                nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("RowFor", RowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branch_name));
                nameValuePairs.add(new BasicNameValuePair("role", userRole));
                nameValuePairs.add(new BasicNameValuePair("id", userId));
                InputStream is = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // For the call in onCreateView, this posts to Select.php on the host held in
                    // MainActivity.domain.
                    HttpPost httppost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + PHP_File);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                    // Reads the body as UTF-8 line by line and re-adds a newline after each line,
                    // so the text always ends with one.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    jsonResult = sb.toString();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (HttpHostConnectException ex) {
                    // This catch must precede the IOException catch because
                    // HttpHostConnectException is a subclass of it. It and RuntimeException are
                    // the only failures that set errorMessage, and every failure returns null.
                    errorMessage = getResources().getString(R.string.NetworkError);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException ex) {
                    errorMessage = getResources().getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    try {
                        // The stream is closed whether or not reading succeeded, and a failure to
                        // close is ignored.
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception squish) {
                    }
                }
                return jsonResult;
            }

            @Override
            protected void onPostExecute(String result) {
                // A null result means the request failed. A toast shows the recorded reason or the
                // generic message, and no list is built.
                if (result == null) {
                    Toast.makeText(getContext(), "" + (errorMessage != null ? errorMessage : getResources().getString(R.string.NetworkError)), Toast.LENGTH_LONG).show();
                    return;
                }
                response = result;
                populateList();
            }

        }

        // A new task is created per call because an AsyncTask can be executed only once.
        PollsLoader pollsLoader = new PollsLoader();
        pollsLoader.execute(RowFor, branch_name, userRole, userId);
    }

}
