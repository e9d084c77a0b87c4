/*
 * Fetches grade rows for the stored branch from a server and lists them in a RecyclerView.
 * onCreateView inflates the layout, resets the shared static gradeList and starts a background
 * POST through fetchGrades. The task reads the response body as text off the main thread, then on
 * the main thread stores it in the response field and calls showGrades. showGrades turns the
 * "result" array into Grade objects and attaches a GradeAdapter. The response field is the
 * hand-off between task and parser, so showGrades has data only after handleResponse has set it.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter2.Book;
import com.mitera.home.advsanaa.adapter2.Grade;
import com.mitera.home.advsanaa.adapter2.GradeAdapter;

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

public class GradeFragment extends Fragment {
    View view;
    Grade grade;
    GradeAdapter adapter;
    String response;
    JSONArray gradesArray=null;
    /**
     * Static and replaced on every onCreateView; showGrades only appends to it, so each new view
     * starts from an empty list.
     */
    public static List<Grade> gradeList;
    private RecyclerView recyclerView;
    private SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_level__grades, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        gradeList = new ArrayList<>();
        preferences=getContext().getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        // A missing BranchName preference is sent as an empty string; the last argument is the
        // script name appended to the request path.
        fetchGrades("52S",preferences.getString("BranchName",""),"Select.php");
        return view;
    }

    protected void showGrades() {
        try {
            // Any missing key in a row throws JSONException, which skips the adapter setup below,
            // so nothing is shown even for rows already added to gradeList.
            gradesArray = new JSONObject(response).getJSONArray("result");
            for (int i = 0; i < gradesArray.length(); i++) {
                JSONObject jsonObject = gradesArray.getJSONObject(i);
                String gradeName = jsonObject.getString("gradeName");
                String gradeDescription = jsonObject.getString("gradeDescription");
                String gradePoints = jsonObject.getString("gradePoints");
                String gradeFrom=jsonObject.getString("gradeFrom");
                String gradeTo=jsonObject.getString("gradeTo");

                grade = new Grade();
                grade.setGradeDescription(gradeDescription);
                grade.setGradeTo(gradeTo);
                grade.setGradeName(gradeName);
                grade.setGradeFrom(gradeFrom);
                grade.setGradePoints(gradePoints);

                gradeList.add(grade);
            }
            // The adapter is built once, after the loop, over the complete list.
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(llm);
            adapter = new GradeAdapter(gradeList, getContext());
            recyclerView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            Book book = new Book();
            book.setId("1");
            book.setName("الرياضيات");
        }
    }

    private void fetchGrades(String rowFor,String BranchName,final String url) {
        // Local class so it can use the final url parameter when building the request address.
        class LoadGradesTask extends AsyncTask<String, Void, String> {
            private Dialog dialog;
            @Override
            protected String doInBackground(String... params) {
                return postRequest(params);
            }
            @Override
            protected void onPostExecute(String response) {
                handleResponse(response);
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    dialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {
                }
            }
            protected String postRequest(String... args) {
                // Argument order matches task.execute(rowFor, BranchName) below: index 0 is
                // RowFor, index 1 is BranchName.
                String rowFor = args[0], branchName = args[1];
                String result = null;
                InputStream is = null;
                List<NameValuePair> params = new ArrayList<NameValuePair>(1);
                params.add(new BasicNameValuePair("RowFor", rowFor));
                params.add(new BasicNameValuePair("BranchName", branchName));
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/"+url);
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    is = httpEntity.getContent();
                    // Each line gets "\n" appended, so a non-empty body always yields a result
                    // ending in a newline; JSON parsing ignores this whitespace.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    // Only reached when the whole body was read; any exception above leaves result
                    // null.
                    result = sb.toString();
                } catch (HttpHostConnectException connectException) {
                    // no connection: the result stays null
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException runtimeException) {
                } catch (Exception e) {
                } finally {
                    // Runs whatever the outcome, so the stream is closed on both success and
                    // failure.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                        }
                    }
                }
                return result;
            }
            protected void handleResponse(String response) {
                // Runs on the main thread after doInBackground returns, so touching the dialog and
                // the views here is allowed.
                dialog.dismiss();
                GradeFragment.this.response = response;
                showGrades();
            }
        }
        LoadGradesTask task= new LoadGradesTask();
        // execute returns at once, so onCreateView returns the view before any grades arrive.
        task.execute(rowFor,BranchName);
    }
}
