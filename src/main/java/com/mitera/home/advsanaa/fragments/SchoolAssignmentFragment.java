/*
 * Requests the assignment records for the logged-in user's branch, id and role from a server
 * script and lists them with a search box. onCreateView reads those values from the
 * "loginAndLogout" preferences and starts requestAssignments, whose background task posts a UTF-8
 * form and returns the raw reply. onPostExecute stores it in response and calls populateList,
 * which parses the "result" array into Event objects and binds an AssignmentAdapter over both the
 * full and the filtered list. The static removeItem edits both lists of the fragment held in
 * instance and rebinds the adapter.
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
import com.mitera.home.advsanaa.adapter2.AssignmentAdapter;
import com.mitera.home.advsanaa.adapter2.Event;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolAssignmentFragment extends Fragment {
    View rootView;
    /**
     * Set at the end of onCreateView; the static removeItem works through it and so acts on the
     * fragment whose view was created last.
     */
    static SchoolAssignmentFragment instance;
    String response;
    private SharedPreferences preferences;
    private Activity activity;
    private String errorMessage;
    private RecyclerView recyclerView;
    /**
     * Full assignment list; filteredItems is the shown subset, and both are passed to the adapter.
     */
    private List<Event> items;
    AssignmentAdapter adapter;
    Event currentAssignment;
    private List<Event> filteredItems;
    private EditText searchBox;
    JSONArray results = null;///for JSON

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_school_assignment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_SchoolAssignment);
        searchBox = (EditText)rootView.findViewById(R.id.edit_search_SchoolAssignment);
        items = new ArrayList<>();
        // The context is cast to Activity here, so the fragment assumes its host context is an
        // Activity.
        preferences = getContext().getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        activity = (Activity)getContext();

        try {
            // "39S" is sent as RowFor, and any missing preference is sent as an empty string; the
            // reply arrives later through onPostExecute.
            requestAssignments("39S", preferences.getString("BranchName",""),
                    preferences.getString("id", ""), preferences.getString("role",""),
                    "Select.php");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Before the reply builds the adapter, text changes are ignored.
                if (adapter != null)
                    adapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        instance = this;
        return rootView;
    }

    /**
     * Takes the entry at pos out of the shown list and removes that same object from the full list
     * by equality, then binds a new adapter to both. Example: shown [B, D] of [A, B, C, D], pos 0
     * leaves [D] and [A, C, D]. Requires populateList to have run so that filteredItems exists.
     */
    public static void removeItem(int pos){
        instance.items.remove(instance.filteredItems.remove(pos));
        instance.adapter = new AssignmentAdapter(instance.filteredItems, instance.items, instance.getActivity());
        instance.recyclerView.setAdapter(instance.adapter);
    }

    protected void populateList() {
        try {
            // A missing "result" array or key throws JSONException; entries appended to items
            // before it stay there, and the adapter step is skipped.
            JSONObject jsonObj = new JSONObject(response);
            // Getting JSON Array node
            results = jsonObj.getJSONArray("result");
            for (int i = 0; i < results.length(); i++) {
                JSONObject c = results.getJSONObject(i);
                String id  =  c.getString("id");
                String title =  c.getString("AssignTitle");
                String subject =  c.getString("subjectTitle");
                String deadline =   c.getString("AssignDeadLine");
                String teacherName = c.getString("TeacherName");
                String teacherId= c.getString("TeacherID");
                String description = c.getString("AssigDescription");



                // Event slots hold assignment data: title keeps the id, place the assignment
                // title, start and end time the subject and deadline, organizer and category the
                // teacher name and id.
                currentAssignment = new Event();
                currentAssignment.setTitle(id);
                currentAssignment.setPlace(title);
                currentAssignment.setStartTime(subject);
                currentAssignment.setEndTime(deadline);
                currentAssignment.setOrganizer(teacherName);
                currentAssignment.setCategory(teacherId);
                currentAssignment.setDescription(description);

                items.add(currentAssignment);
            }

            //recyclerView
            RecyclerView.LayoutManager layoutManager;
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            // A separate copy, so the shown subset can change while items keeps every parsed
            // entry.
            filteredItems= new ArrayList<>();
            filteredItems.addAll(items);
            adapter = new AssignmentAdapter(filteredItems,items, getActivity());
            recyclerView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    private void requestAssignments(final String RowFor, final String BranchName, final String id,
                                  final String Role, final String script)
    {
        class GetRequest  extends AsyncTask<String,Void,String>
        {

            private Dialog loadingDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the UI thread before the background work starts and dismissed in
                // onPostExecute.
                loadingDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");


            }

            @Override
            protected String doInBackground(String... params) {

                // Values arrive in the order passed to execute: RowFor, BranchName, id, role.
                String RowFor = params[0];
                String BranchName = params[1];
                String id = params[2];
                String Role = params[3];

                List<NameValuePair> param = new ArrayList<>(1);

                param.add(new BasicNameValuePair("RowFor", RowFor));
                param.add(new BasicNameValuePair("BranchName", BranchName));
                param.add(new BasicNameValuePair("id",id));
                param.add(new BasicNameValuePair("role", Role));
                String result = null;
                InputStream is = null;

                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + script);

                    // Form fields are encoded as UTF-8, matching the UTF-8 decoding of the reply.
                    post.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
                    HttpResponse resp = client.execute(post);

                    is = resp.getEntity().getContent();


                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Each line gets a newline appended, so the text handed on always ends with
                    // one.
                    while((line = reader.readLine()) != null)
                    {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                }catch(ClientProtocolException e){
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }catch(Exception e){
                } finally {
                    // Errors while closing are ignored so they do not override the result.
                    try{if(is!=null)is.close();}catch(Exception e){}
                }
                // Null when any exception occurred, since result is assigned only after the whole
                // body is read; the kind of failure is not passed on.
                return result;
            }
            @Override
            protected void onPostExecute(String result) {
                loadingDialog.dismiss();
                // Every failure shows the same NetworkError toast.
                if (result == null) {
                    Toast.makeText(getContext(), "" + getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // populateList reads the reply from the response field.
                response = result;
                populateList();
            }
        }
        GetRequest task = new GetRequest();
        task.execute(RowFor, BranchName, id , Role);
    }

}
