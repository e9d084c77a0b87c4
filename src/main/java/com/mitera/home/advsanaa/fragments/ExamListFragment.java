/*
 * Lists the exams for the branch stored in preferences, with a search box that filters them.
 * onCreateView checks the login flag and role in the "loginAndLogout" preferences to show or hide
 * the Add_degree menu item, or sends the user to Login, then starts a background POST whose JSON
 * parseExams turns into Exam objects. parseExams keeps two lists, exams with everything and
 * filteredExams as the displayed copy, and gives both to ExamListAdapter, whose filter the search
 * box drives. The static instance lets removeExam drop an item from both lists from outside the
 * fragment, which requires onCreateView and a completed parse first.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.Login;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter2.Exam;
import com.mitera.home.advsanaa.adapter2.ExamListAdapter;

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

public class ExamListFragment extends android.support.v4.app.Fragment {


    /**
     * Full list and displayed subset; the adapter receives both, and removeExam keeps them in
     * step.
     */
    private List<Exam> exams;
    private List<Exam> filteredExams;
    View rootView;
    Exam currentExam;
    private RecyclerView examRecycler;
    private SharedPreferences prefs;
    private Activity activity;
    private EditText searchBox;
    ExamListAdapter examAdapter;
    /**
     * Set at the end of onCreateView, so removeExam works on the most recently created fragment.
     */
    static ExamListFragment instance;
    String jsonResponse;
    JSONArray resultArray = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_list__exams, container,
                false);

        examRecycler = (RecyclerView)rootView.findViewById(R.id.recyclerview_examList);
        searchBox = (EditText)rootView.findViewById(R.id.edit_search_examList);

        exams = new ArrayList<Exam>();
        activity = (Activity)getContext();
        prefs = getContext().getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);

        // Admin and teacher roles see the Add_degree item, while student, any other role and an
        // empty role hide it. This writes to the static MainActivity.listExamMenu, so that menu
        // must already exist.
        if (prefs.getString("log", "").equals("login")) {
            if (prefs.getString("role", "").equals("admin")) {
                MainActivity.listExamMenu.findItem(R.id.Add_degree).setVisible(true);
            } else if (prefs.getString("role", "").equals("teacher")) {
                MainActivity.listExamMenu.findItem(R.id.Add_degree).setVisible(true);
            } else if (prefs.getString("role", "").equals("student")) {
                MainActivity.listExamMenu.findItem(R.id.Add_degree).setVisible(false);
            } else {
                MainActivity.listExamMenu.findItem(R.id.Add_degree).setVisible(false);
            }
        } else {
            // When not logged in, opens Login and finishes the host activity, but the code below
            // still runs.
            startActivity(new Intent(getActivity(), Login.class));
            getActivity().finish();
        }





        try {
            // Posts RowFor "27S" with the stored BranchName, which is an empty string if none was
            // saved.
            fetchExams("27S", prefs.getString("BranchName",""), "Select.php");
        } catch (NullPointerException x){}

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before the parse has built the adapter has no effect.
                if (examAdapter != null)
                    examAdapter.getExamFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        instance = this;
        return rootView;
    }

    /**
     * position indexes filteredExams; the Exam removed there is then removed from exams by
     * equality, and a new adapter replaces the old one so the list redraws. instance and
     * filteredExams must already be set, which happens only after a successful parse.
     */
    public static void removeExam(int position) {
        instance.exams.remove(instance.filteredExams.remove(position));
        instance.examAdapter = new ExamListAdapter(instance.filteredExams, instance.exams, instance.getActivity());
        instance.examRecycler.setAdapter(instance.examAdapter);
    }

    /**
     * Reads the "result" array, where each object supplies id, examTitle, examDescription and
     * examDate for one Exam appended to exams.
     */
    protected void parseExams() {
        JSONObject jsonResult = null;

        try {
            jsonResult = new JSONObject(jsonResponse);

            // Extracting data array from json objrdd
            resultArray = jsonResult.getJSONArray("result");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject resultObject = resultArray.getJSONObject(i);

                String idExam = resultObject.getString("id");
                String title = resultObject.getString("examTitle");
                String description = resultObject.getString("examDescription");
                String date = resultObject.getString("examDate");
                currentExam = new Exam();
                currentExam.setId(idExam);
                currentExam.setTitle(title);
                currentExam.setDescription(description);
                currentExam.setDate(date);
                exams.add(currentExam);
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            examRecycler.setLayoutManager(layoutManager);
            // Starts as a full copy, so the whole list shows until a search narrows it.
            filteredExams = new ArrayList<Exam>();
            filteredExams.addAll(exams);
            examAdapter = new ExamListAdapter(filteredExams, exams, getActivity());
            examRecycler.setAdapter(examAdapter);


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException x) {
            // response is null when the request failed
            Exam e = new Exam();
            e.setTitle("1");
            e.setDescription("tarek");
            e.setDate("momo");


        }
    }

    /**
     * Same background flow as the teacher fetch: progress dialog in onPreExecute, the form fields
     * RowFor and BranchName posted to the given PHP file, the body or null returned, and
     * deliverResult run on the main thread.
     */
    private void fetchExams(String rowFor, String branchName, final String phpFile) {
        new AsyncTask<String, Void, String>() {
            private Dialog progressDialog;


            @Override
            protected String doInBackground(String... strings) {
                String RowFor = strings[0];
                String BranchName = strings[1];
                String response = null;
                List<NameValuePair> list = new ArrayList<NameValuePair>(1);
                list.add(new BasicNameValuePair("RowFor", RowFor));
                list.add(new BasicNameValuePair("BranchName", BranchName));
                InputStream inputStream = null;
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost("https://" + MainActivity.domain + "/advsanaa/" +
                            "schoolphp/" + phpFile);
                    post.setEntity(new UrlEncodedFormEntity(list));
                    HttpResponse httpResponse = client.execute(post);
                    HttpEntity entity = httpResponse.getEntity();
                    inputStream = entity.getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sBuilder = new StringBuilder();
                    String line = null;
                    // Rebuilds the body line by line with "\n"; any exception leaves response
                    // null.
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
                    // Closes the stream on every path; errors from close are ignored.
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
                // The dialog closes first, then the result is stored without a null check and
                // parsed, so parseExams sees whatever doInBackground returned.
                progressDialog.dismiss();
                jsonResponse = result;
                parseExams();
            }

        }.execute(rowFor, branchName);

    }
}
