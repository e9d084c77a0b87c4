/*
 * Loads the logged-in user's message list from the server and shows it in a ListView through
 * MessageAdapter. On view creation it starts an AsyncTask whose background step POSTs a row key,
 * the stored login id and the branch name to Select.php. Its main-thread step stores the body in
 * response and calls populateList. populateList turns each entry of the body's "result" array into
 * a Message holding the sender, the receiver, the last message text and its date. A network
 * failure sets errorMessage from string resources; other failures leave the list empty.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter2.Message;
import com.mitera.home.advsanaa.adapter2.MessageAdapter;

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

public class MessagesFragment extends Fragment {
    /**
     * Filled by populateList and handed as is to MessageAdapter.
     */
    ArrayList<Message> messages;
    MessageAdapter adapter;
    Message message;
    Activity activity;
    /**
     * Written by the background task on a network failure and read on the main thread in
     * onCreateView.
     */
    String errorMessage = null;
    JSONArray results = null;
    String response;
    SharedPreferences prefs;
    View rootView;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_messages, container, false);
        listView = (ListView) rootView.findViewById(R.id.lv_messages);
        messages = new ArrayList<>();
        // Kept so the background task can read string resources for errorMessage.
        activity = (Activity) getContext();
        prefs = getContext().getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        try {
            // The three values reach doInBackground as params[0] to params[2] in this order; the
            // stored login id is sent as idLogin, and a missing preference is sent as "".
            fetchMessages("76S", prefs.getString("id", ""), prefs.getString("BranchName", ""), "Select.php");
        } catch (Exception e) {
        }
        if (errorMessage != null) {
            Toast.makeText(getContext(), "" + errorMessage, Toast.LENGTH_LONG).show();
        }
        return rootView;
    }

    /**
     * Expects response to be an object holding a "result" array. A JSONException or
     * NullPointerException ends in the empty catches, for example from a missing key or a body
     * that fails to parse; messages parsed before it stay in the list, but no adapter is set.
     */
    protected void populateList() {
        try {
            JSONObject jsonObj = new JSONObject(response);
            results = jsonObj.getJSONArray("result");

            for (int i = 0; i < results.length(); i++) {
                JSONObject c = results.getJSONObject(i);
                String userId = c.getString("userId");
                String toId = c.getString("toId");
                String senderName = c.getString("SenderName");
                // Keys must match the server's JSON names exactly, "RecieverName" included;
                // getString throws when one is absent.
                String receiverName = c.getString("RecieverName");
                String lastMessage = c.getString("lastMessage");
                String lastMessageDate = c.getString("lastMessageDate");
                message = new Message();
                message.setSenderId(userId);
                message.setReceiverId(toId);
                message.setSenderName(senderName);
                message.setReceiverName(receiverName);
                message.setMessage(lastMessage);
                message.setDate(lastMessageDate);
                messages.add(message);
            }

            // A new adapter is built over the whole list each time populateList finishes.
            adapter = new MessageAdapter(getActivity(), messages);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
    }

    /**
     * Runs the request off the main thread; the result comes back through the response field and
     * populateList, not as a return value.
     */
    private void fetchMessages(String rowFor, String id, String branchName, String url) {
        class GetMessages extends AsyncTask<String, Void, String> {
            Dialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {
                }
            }

            @Override
            protected void onPostExecute(String s) {
                progressDialog.dismiss();
                // Runs on the main thread, so populateList may set the ListView's adapter here; s
                // is null when the request failed.
                response = s;
                populateList();
            }

            @Override
            protected String doInBackground(String... params) {
                List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("RowFor", params[0]));
                nameValuePairs.add(new BasicNameValuePair("idLogin", params[1]));
                nameValuePairs.add(new BasicNameValuePair("BranchName", params[2]));
                HttpClient httpclient;
                HttpPost httppost;
                InputStream is = null;
                String result = null;
                try {
                    httpclient = new DefaultHttpClient();
                    // The host comes from MainActivity.domain, and url selects the script, here
                    // "Select.php".
                    httppost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + url);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                    // Reads the body as UTF-8 and re-adds a newline after each line; the trailing
                    // whitespace does not affect the JSON parse.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    result = sb.toString();
                } catch (RuntimeException e) {
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                } catch (HttpHostConnectException e) {
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                } finally {
                    // Closes the stream whether or not the read succeeded, and ignores a failure
                    // to close.
                    try { if (is != null) is.close(); } catch (Exception squish) { }
                }
                return result;
            }
        }

        GetMessages task = new GetMessages();
        task.execute(rowFor, id, branchName);
    }

}
