/*
 * Lists parent accounts for the branch stored in preferences, loaded from the server and
 * searchable by text. onCreateView reads BranchName from the "loginAndLogout" preferences and
 * starts fetchParents, a background POST. onPostExecute stores the reply in response and calls
 * populateList. populateList turns each "result" entry into an Attendance carrying an id,
 * username, full name, email and a person icon, then builds a ParentsAdapter over the full list
 * and a filtered copy. Search text goes to the adapter's filter, and the static removeItem works
 * on whichever instance last set current. Unlike the news list, this fragment does no login check.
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
import com.mitera.home.advsanaa.adapter2.Attendance;
import com.mitera.home.advsanaa.adapter2.ParentsAdapter;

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

public class ParentsFragment extends Fragment {
    private SharedPreferences prefs;
    private String errorMessage;
    View rootView;
    private RecyclerView recyclerView;
    private List<Attendance> parents;
    private EditText searchEdit;
    /**
     * The list the adapter shows, which removeItem indexes by position. It is null until
     * populateList succeeds.
     */
    private List<Attendance> filteredParents;
    ParentsAdapter adapter;
    Attendance parentItem;
    Activity activity;
    JSONArray results = null;
    String response;
    /**
     * Set at the end of each onCreateView, so removeItem targets the latest fragment created.
     */
    static ParentsFragment current ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_parents, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_parents);
        searchEdit = (EditText) rootView.findViewById(R.id.edit_search_parent);
        parents = new ArrayList<>();
        prefs = getContext().getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        activity = (Activity) getContext();
        try {
            // A missing branch is sent as "". Only a NullPointerException thrown while starting
            // the task is caught here, and the reply is handled asynchronously.
            fetchParents("55S", prefs.getString("BranchName", ""), "Select.php");
        }catch (NullPointerException e){
        }
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Does nothing until populateList has created the adapter.
                if (adapter != null) {
                    adapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        current = this;
        return rootView;
    }

    /**
     * Takes the item at position out of the shown list and removes that same object from the full
     * list. For example, with filtered [P,Q] and position 0, P leaves both lists. A fresh adapter
     * is then set over the updated lists.
     */
    public static void removeItem(int position) {
        current.parents.remove(current.filteredParents.remove(position));
        current.adapter = new ParentsAdapter(current.filteredParents, current.parents, current.getActivity());
        current.recyclerView.setAdapter(current.adapter);

    }
    /**
     * Appends to parents, so repeated calls add duplicate entries. If any entry lacks one of the
     * four keys, getString throws and no adapter is built.
     */
    protected void populateList() {
        try {
            JSONObject jsonObj = new JSONObject(response);
            results = jsonObj.getJSONArray("result");

            for (int i = 0; i < results.length(); i++) {
                JSONObject c = results.getJSONObject(i);
                String id = c.getString("id");
                String username = c.getString("username");
                String fullName = c.getString("fullName");
                String email = c.getString("email");
                parentItem = new Attendance();
                parentItem.setId(id);
                parentItem.setUsername(username);
                parentItem.setEmail(email);
                parentItem.setFullName(fullName);
                // Every parent row gets the same person icon, since the reply carries no image.
                parentItem.setImage(R.drawable.ic_person);
                parents.add(parentItem);
            }

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            filteredParents = new ArrayList<>();
            filteredParents.addAll(parents);
            adapter = new ParentsAdapter(filteredParents, parents,getActivity());
            recyclerView.setAdapter(adapter);
        } catch (JSONException e) {
            // Items parsed before the error remain in parents, but no adapter is set.
            e.printStackTrace();
        } catch (NullPointerException e) {
            Attendance at1 = new Attendance();
            at1.setId("1");
            at1.setUsername("user1");
            at1.setEmail("user1@mail.example");
            at1.setFullName("Test User");
            at1.setImage(R.drawable.ic_person);
        }
    }

    /**
     * execute receives rowFor first and branchName second, and doInBackground reads them back by
     * those indexes.
     */
    private void fetchParents(String rowFor,String branchName,String url) {
        class GetPParents extends AsyncTask<String, Void, String> {
            Dialog progressDialog ;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try{
                // Shown on the UI thread before the request starts. Any failure to show the dialog
                // is ignored.
                progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch(Exception e){}
            }

            @Override
            protected void onPostExecute(String s) {
                progressDialog.dismiss();
                // A null result means the request threw, so the user gets a network-error toast
                // and the list is left untouched.
                if (s == null) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                response = s;
                populateList();
            }

            @Override
            protected String doInBackground(String... params) {
                // Sends two form fields, BranchName and RowFor. The capacity of 1 is only a
                // starting size.
                List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("BranchName", params[1]));
                nameValuePairs.add(new BasicNameValuePair("RowFor", params[0]));
                HttpClient httpclient;
                HttpPost httppost;
                InputStream is = null;
                String result = null;
                try {
                    httpclient = new DefaultHttpClient();
                    httppost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + url);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                    // Reads the UTF-8 body line by line and appends "\n" after each line before
                    // returning the whole text.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    result = sb.toString();
                } catch (RuntimeException e) {
                    // On any caught exception result stays null, which onPostExecute handles as a
                    // network error.
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                } catch (HttpHostConnectException e){
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                }catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                }finally {
                    // Always closes the stream once the request ends, and ignores errors from
                    // closing.
                    try{if(is!=null)is.close();}catch(Exception squish){}
                }
                return result;
            }
        }

        GetPParents task = new GetPParents();
        task.execute(rowFor,branchName);
    }


}
