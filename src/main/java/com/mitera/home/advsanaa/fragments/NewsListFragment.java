/*
 * Shows a searchable list of news items loaded from the server, and checks a stored login flag
 * before doing so. onCreateView reads the "loginAndLogout" preferences and hides the add-news menu
 * item for users who are not admins. A user who is not logged in is sent to Login instead. It then
 * starts fetchNews, a background POST. When the reply arrives, onPostExecute stores it in response
 * and calls populateList, which parses the "result" array into Assignment objects and builds a
 * NewsAdapter over the full list and a filtered copy. The search box filters through that adapter,
 * and the static removeItem acts on whichever instance last set current.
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
import com.mitera.home.advsanaa.adapter2.Assignment;
import com.mitera.home.advsanaa.adapter2.NewsAdapter;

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

public class NewsListFragment extends Fragment {
    /**
     * The list the adapter currently shows, which removeItem indexes by position. It is created
     * only in populateList, so it stays null until the first successful reply.
     */
    private List<Assignment> filteredNews;
    NewsAdapter adapter;
    Assignment newsItem;
    Activity activity;
    String errorMessage = null;
    JSONArray results = null;
    String response;
    /**
     * Set at the end of each onCreateView, so the static removeItem always works on the most
     * recently created fragment.
     */
    static NewsListFragment current ;
    SharedPreferences prefs;
    View rootView;
    private RecyclerView recyclerView;
    private List<Assignment> newsItems;
    private EditText searchEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_news__list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_NewsList);
        searchEdit = (EditText) rootView.findViewById(R.id.edit_search_NewsList);
        newsItems = new ArrayList<>();
        // Kept so the background task's callbacks can build the toast and read the error string.
        activity = (Activity) getContext();
        prefs = getContext().getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        String login = prefs.getString("log","");
        // Only the exact value "login" counts as logged in. A missing key yields "" and takes the
        // else branch.
        if(login.equals("login")) {
            if(!prefs.getString("role", "").equals("admin")) {
                // Changes the menu held statically by MainActivity.
                MainActivity.newsMenu.findItem(R.id.Add_News).setVisible(false);
            }
        }
        else{
            // Opens Login and finishes the host activity. The code below, including the fetch,
            // still runs.
            Intent i = new Intent(getActivity(),Login.class);
            startActivity(i);
            getActivity().finish();
        }
        try {
            // Any missing preference key is sent as an empty string. The call only starts the
            // task, and the reply is handled later in onPostExecute.
            fetchNews("30S", prefs.getString("role",""), prefs.getString("BranchName",""), prefs.getString("id",""), "Select.php");
        }catch (Exception e){
        }
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter is null until populateList has run, so text typed before the reply
                // arrives filters nothing.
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
     * Removes the entry at position from the shown list, then removes that same object from the
     * full list. For example, with filtered [A,B,C] and position 1, B leaves both lists. A new
     * adapter is then set rather than updating the old one.
     */
    public static void removeItem(int position) {
        current. newsItems.remove(current.filteredNews.remove(position));
        current.adapter = new NewsAdapter(current.filteredNews, current.newsItems, current.getActivity());
        current.recyclerView.setAdapter(current.adapter);

    }
    /**
     * Appends to newsItems, so each call adds another copy of the entries. The fields map as
     * follows: newsID becomes the title, newsTitle the status and newsFor the grade. A JSON error
     * ends the loop and skips building the adapter, which leaves any items already added in
     * newsItems.
     */
    protected void populateList() {
        try {
            JSONObject jsonObj = new JSONObject(response);
            results = jsonObj.getJSONArray("result");

            for (int i = 0; i < results.length(); i++) {
                JSONObject c = results.getJSONObject(i);
                String newsId = c.getString("newsID");
                String newsTitle = c.getString("newsTitle");
                String newsFor = c.getString("newsFor");
                newsItem = new Assignment();
                newsItem.setTitle(newsId);
                newsItem.setStatus(newsTitle);
                newsItem.setGrade(newsFor);
                newsItems.add(newsItem);
            }

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // The shown list starts as a full copy, and the adapter receives both the shown list
            // and the full list.
            filteredNews = new ArrayList<>();
            filteredNews.addAll(newsItems);
            adapter = new NewsAdapter(filteredNews,newsItems,getActivity());
            recyclerView.setAdapter(adapter);
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
    }

    /**
     * url is appended to the fixed server path. The four values are passed to execute in order and
     * read back by index in doInBackground.
     */
    private void fetchNews(String rowFor,String Role,String branchName,String id,String url) {
        class GetPParents extends AsyncTask<String, Void, String> {
            Dialog progressDialog ;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try{
                    // Runs on the UI thread before the request starts. Any failure to show the
                    // dialog is ignored.
                    progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch(Exception e){}
            }

            @Override
            protected void onPostExecute(String s) {
                progressDialog.dismiss();
                // A null result means the request threw, so the user sees a network-error toast
                // and the list stays empty.
                if (s == null) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                response = s;
                populateList();
            }

            @Override
            protected String doInBackground(String... params) {
                // The capacity of 1 is only a starting size, and the list grows to hold all four
                // form fields.
                List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("RowFor", params[0]));
                nameValuePairs.add(new BasicNameValuePair("Role", params[1]));
               nameValuePairs.add(new BasicNameValuePair("BranchName", params[2]));
                nameValuePairs.add(new BasicNameValuePair("id", params[3]));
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
                    // Decodes the body as UTF-8 and reads it line by line, appending "\n" after
                    // each line, so a non-empty result always ends with a newline.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    result = sb.toString();
                } catch (RuntimeException e) {
                    // On any caught exception result stays null, which onPostExecute reports as a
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
                    // Closes the stream whether or not reading succeeded, and ignores any failure
                    // to close.
                    try{if(is!=null)is.close();}catch(Exception squish){}
                }
                return result;
            }
        }

        GetPParents task = new GetPParents();
        task.execute(rowFor,Role,branchName,id);
    }

}
