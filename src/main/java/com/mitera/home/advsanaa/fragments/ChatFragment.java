/*
 * Shows one conversation between the logged-in user and another user, and sends new messages to it
 * as form-encoded HTTPS posts to server scripts under HOST. On creation it loads the whole
 * conversation with fetchMessages, whose background task hands the response body to showMessages
 * through the messagesResponse field. A send first asks for the conversation's message ids with
 * fetchMessageIds. If the server answers "noMessages", postToServer inserts a summary with action
 * "10I" and sendAfterInsert then posts the message under the returned id; otherwise sendWithIds
 * updates the summary with "14U" and inserts the message under the last listed id. Each step
 * starts from the previous task's onPostExecute on the UI thread, so fields such as currentDate,
 * messageIds and the response strings carry state between callbacks.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mitera.home.advsanaa.R;

public class ChatFragment extends android.support.v4.app.Fragment {

    /**
     * Every request URL is built as https plus this host plus a fixed script path. Changing it
     * redirects all requests, and since it is static, the change applies to every instance.
     */
    public static String HOST = "school-portal.example";

    /**
     * Raw response bodies. Each is written by an onPostExecute just before the matching parser
     * (sendWithIds, showMessages or sendAfterInsert) reads it.
     */
    String idsResponse,messagesResponse,insertResponse;

    private Activity activity;

    /**
     * Parsed "result" arrays, replaced on every parse and read only inside the method that sets
     * them.
     */
    JSONArray messagesJson =null;
    JSONArray idsJson =null;
    JSONArray insertJson =null;

    /**
     * Entry being built by showMessages; each loop pass replaces it after the previous one was
     * added to messages.
     */
    com.mitera.home.advsanaa.b.Settings currentMessage;

    private ListView messageList;

    private android.widget.EditText messageInput;

    private android.widget.Button sendButton;

    /**
     * Set to the network-error string when a background request hits a connection or runtime
     * failure; fetchMessages and fetchMessageIds reset it to null before each request.
     */
    private String errorMessage;

    /**
     * Timestamp of the message being sent, taken once when the send path starts so the summary and
     * the message carry the same date, even across the "10I" round trip into sendAfterInsert.
     */
    String currentDate;

    /**
     * Backing list shared with chatAdapter; loaded and sent messages are both appended here. It
     * stays null unless onCreateView receives arguments.
     */
    private java.util.List<com.mitera.home.advsanaa.b.Settings> messages;

    /**
     * Preferences "loginAndLogout", which supply the logged-in "id" and "BranchName" for every
     * request, both read with an empty default.
     */
    private android.content.SharedPreferences preferences;

    private Bundle args;
    /**
     * Read from the "FullName" and "OtherId" arguments; otherId names the conversation partner in
     * every request and JSON object.
     */
    private String fullName,otherId;

    private com.mitera.home.advsanaa.adapter.ChatAdapter chatAdapter;

    /**
     * messageIds holds the ids from the ids query and insertedIds the ids from the "10I" insert
     * reply, both in reverse of the order the server lists them.
     */
    private java.util.ArrayList<String> messageIds,insertedIds;


    View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_chating, container, false);

        // The list view is shared by loading and sending; both paths append to messages and
        // refresh it.
        messageList = (ListView) rootView.findViewById(R.id.listview);


        sendButton = (android.widget.Button)rootView.findViewById(R.id.btn_send);

        // Click event for send button
        sendButton.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(android.view.View v)
            {
                // Send a message
                onSendClick();

            }
        });

        messageInput = (android.widget.EditText)rootView.findViewById(R.id.et_sendmessage);

        // Kept so the background tasks can read the network-error string from resources.
        activity = (android.app.Activity)getContext();
        args = getArguments();
        // Everything below needs arguments. Without them, preferences, the message list and the
        // adapter remain null and no conversation is fetched.
        if (args != null)
        {
                fullName = args.getString("FullName","");
                otherId = args.getString("OtherId","");

            ((android.widget.TextView) rootView.findViewById(R.id.username)).setText(fullName);

            preferences = getActivity().getSharedPreferences("loginAndLogout", android.content.Context.MODE_PRIVATE);

            messages = new ArrayList<com.mitera.home.advsanaa.b.Settings>();
            // The adapter gets the same list object, so appending to messages and calling
            // notifyDataSetChanged is enough to show a sent message.
            chatAdapter = new com.mitera.home.advsanaa.adapter.ChatAdapter(getActivity(), messages,fullName);
            messageList.setAdapter(chatAdapter);
            //Read messages for current conversation.
            fetchMessages(preferences.getString("id",""),
                            otherId,
                            "64SGetAllMessages",
                            preferences.getString("BranchName",""));
        }

        return rootView;
    }

    /**
     * Update ChatFragment's list view with newly read data from server.
     */
    protected void showMessages()
    {
        try
        {
            // The body must be a JSON object with a "result" array. Any other body throws
            // JSONException, which is caught below, and the list stays as it was.
            messagesJson = new JSONObject(messagesResponse).getJSONArray("result");

            // looping through All results
            for (int i = 0; i < messagesJson.length(); i++)
            {
                JSONObject messagesObj = messagesJson.getJSONObject(i);

                // Storing each JSON item in variable
                String unReadStatus = messagesObj.getString("UnReadStatus");
                // getString throws JSONException when a key is missing, so every entry must carry
                // all eight keys even though only toId, messageText and dateSent are used. A
                // missing key stops the loop with the earlier entries already added to messages.
                String userId = messagesObj.getString("userId");
                String fromId = messagesObj.getString("fromId");
                String senderName = messagesObj.getString("SenderName");
                String receiverName = messagesObj.getString("RecieverName");
                String toId = messagesObj.getString("toId");
                String messageText = messagesObj.getString("messageText");
                String dateSent = messagesObj.getString("dateSent");

                currentMessage = new com.mitera.home.advsanaa.b.Settings();

                // Messages addressed to the logged-in id get type 1, all others type 0. For
                // example, with logged-in id "12", an entry with toId "12" becomes type 1 and one
                // with toId "30" becomes type 0.
                if (toId.equals(preferences.getString("id","") )==true)// message addressed to the logged-in user
                {
                    currentMessage.setType(1);
                }
                else if (toId.equals(preferences.getString("id","") )!=true)// message addressed to someone else
                {
                    currentMessage.setType(0);
                }

                currentMessage.setMessage(messageText);
                currentMessage.setDate(dateSent);

                // Entries are appended in the server's order after anything already in the list.
                messages.add(currentMessage);
            }

            // A fresh adapter over the same list replaces the one from onCreateView, so the list
            // view redraws with the appended entries.
            chatAdapter = new com.mitera.home.advsanaa.adapter.ChatAdapter(getActivity(), messages,fullName);
            messageList.setAdapter(chatAdapter);


        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (java.lang.NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Save user's input to message list.
     */
    protected void sendWithIds()
    {
        try
        {
            messageIds = new ArrayList<String>();

            // Expects an object whose "result" array holds objects with an "id" key; anything else
            // ends in the JSONException catch and nothing is sent.
            idsJson = new JSONObject(idsResponse).getJSONArray("result");

            // looping through All results
            for (int i = 0; i < idsJson.length(); i++)
            {
                JSONObject messagesObj = idsJson.getJSONObject(i);

                // Storing each JSON item in variable
                String nextId = messagesObj.getString("id");
                // Inserting at index 0 reverses the order, so get(0) below is the last id in the
                // response. For example, ids "5", "7", "9" give [9, 7, 5] and messageId "9". The
                // array must hold at least one entry for get(0) to succeed.
                messageIds.add(0, nextId);
            }
            // One timestamp for both objects below and the local copy, so all three carry the same
            // date.
            currentDate = currentDate();

            JSONArray messageJsonArray = new JSONArray();
            JSONObject lastMessage = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            try
            {
                // Conversation summary: latest text, sender, partner, status "0", date and message
                // id, wrapped in a "lastMessage" array.
                jsonObject.put("lastMessage", messageInput.getText().toString());
                jsonObject.put("userId", preferences.getString("id",""));
                jsonObject.put("toId", otherId);
                jsonObject.put("messageStatus", "0");
                jsonObject.put("lastMessageDate", currentDate);
                jsonObject.put("messageId", messageIds.get(0));

                messageJsonArray.put(jsonObject);
                lastMessage.put("lastMessage", messageJsonArray);
                // Update call with action "14U". Its reply gets only the null check in
                // postToServer's onPostExecute.
                postToServer(lastMessage.toString(), "14U", preferences.getString("BranchName",""), "Update.php");

                JSONArray messageArray = new JSONArray();
                JSONObject mainObject = new JSONObject();

                JSONObject jsonMessageObject = new JSONObject();
                // The message itself carries the same id and date as the summary above; its "11I"
                // reply produces the sent/not-sent toast.
                jsonMessageObject.put("messageText", messageInput.getText().toString());
                jsonMessageObject.put("userId", preferences.getString("id",""));
                jsonMessageObject.put("toId", otherId);
                jsonMessageObject.put("UnReadStatus", "0");
                jsonMessageObject.put("messageId", messageIds.get(0));
                jsonMessageObject.put("dateSent", currentDate);

                messageArray.put(jsonMessageObject);
                mainObject.put("messages", messageArray);
                postToServer(mainObject.toString(), "11I", preferences.getString("BranchName",""), "Insert.php");

                com.mitera.home.advsanaa.b.Settings sentMessage = new com.mitera.home.advsanaa.b.Settings();
                sentMessage.setDate(currentDate);
                // The local copy gets type 0, like messages not addressed to the user in
                // showMessages. It is appended without waiting for the insert reply.
                sentMessage.setType(0);
                sentMessage.setMessage(messageInput.getText().toString());
                messages.add(sentMessage);
                chatAdapter.notifyDataSetChanged(); // update adapter
                // Clearing must stay after the last getText read, because every JSON object and
                // the local copy take their text from the input field.
                messageInput.setText("");                           // clear text
                // Scrolls to the appended entry; getCount is taken after notifyDataSetChanged, so
                // it includes the new message.
                messageList.setSelection(messageList.getCount() - 1);// scroll listview to last item
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (java.lang.NullPointerException e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Fetches the message ids of the current conversation in background,
     * then sends the typed message.
     */
    public void fetchMessageIds(final String loginId, final String otherID, final String rowFor, final String branchName)
    {
        // Local task class; onPostExecute reads otherID from the enclosing method's final
        // parameter, not from params.
        class FetchInBackground extends AsyncTask<String, Void, String>
        {
            private Dialog progressDialog;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                try
                {
                    // If showing the dialog throws, the exception is only printed and the request
                    // still runs.
                    progressDialog = ProgressDialog.show(getActivity(), "Please wait",
                            "Loading...");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params)
            {
                // Stays null on any failure, which onPostExecute treats as a network error.
                String result = null;
                String login = params[0];
                String idOther = params[1];
                String action = params[2];
                String branch = params[3];
                // Initial capacity 1; the list grows to hold the four form fields the script
                // reads.
                List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(1);
                valuePairs.add(new BasicNameValuePair("idLogin", login));
                valuePairs.add(new BasicNameValuePair("idOther", idOther));
                valuePairs.add(new BasicNameValuePair("RowFor", action));
                valuePairs.add(new BasicNameValuePair("BranchName", branch));
                InputStream inputStream = null;
                try
                {
                    errorMessage = null;
                    HttpClient httpClient = new DefaultHttpClient();
                    // Ids query: the same Select.php script as fetchMessages, told apart only by
                    // the RowFor value.
                    HttpPost httpPost = new HttpPost("https://" + HOST + "/portal/schoolphp/Select.php");
                    httpPost.setEntity(new UrlEncodedFormEntity(valuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    // Reads with an 8-character buffer and appends "\n" after every line, so the
                    // result always ends with a newline and callers trim before comparing.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder builder = new StringBuilder();
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null)
                    {
                        builder.append(line + "\n");
                    }
                    result = builder.toString();
                }
                catch(ClientProtocolException cpe)
                {
                    cpe.printStackTrace();
                }
                catch(UnsupportedEncodingException ue)
                {
                    ue.printStackTrace();
                }
                catch(HttpHostConnectException hhce)
                {
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                }
                catch(IOException ioe)
                {
                    ioe.printStackTrace();
                }
                catch (RuntimeException re)
                {
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                }
                catch(Exception e)
                {
                    //Do nothing.
                }
                finally
                {
                    // The stream is closed whether or not reading succeeded; a failure while
                    // closing is ignored.
                    try
                    {
                        if(inputStream != null)
                        {
                            inputStream.close();
                        }
                    }
                    catch(Exception squish)
                    {
                        //Do nothing.
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result)
            {
                progressDialog.dismiss();
                // A null result shows the network-error toast and stops. Nothing was cleared, so
                // the typed text stays in the input field.
                if(result == null)
                {
                    android.widget.Toast.makeText(getActivity(),getString(R.string.NetworkError),android.widget.Toast.LENGTH_LONG).show();
                    return;
                }

                // trim removes the trailing newline added by the reader. For exactly "noMessages",
                // a summary without messageId is inserted with action "10I", and its reply
                // supplies the id sendAfterInsert needs.
                if(result.trim().equals("noMessages"))
                {
                    // This timestamp is also used later by sendAfterInsert, so the summary and the
                    // message share it.
                    currentDate = currentDate();

                    JSONArray messageJsonArray = new JSONArray();
                    JSONObject lastMessage = new JSONObject();
                    JSONObject jsonObject = new JSONObject();
                    try
                    {
                        jsonObject.put("lastMessage", messageInput.getText().toString());
                        jsonObject.put("userId", preferences.getString("id",""));
                        jsonObject.put("toId", otherID);
                        jsonObject.put("messageStatus", "0");
                        jsonObject.put("lastMessageDate", currentDate);

                        messageJsonArray.put(jsonObject);
                        lastMessage.put("lastMessage", messageJsonArray);
                        // "10I" is the action that makes postToServer's onPostExecute pass the
                        // reply to sendAfterInsert.
                        postToServer(lastMessage.toString(), "10I", preferences.getString("BranchName",""), "Insert.php");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Any other body is treated as the id list parsed by sendWithIds.
                    idsResponse = result;
                    sendWithIds();
                }

            }
        }
        FetchInBackground fetchIdsInBackground = new FetchInBackground();
        // Argument order must match params[0] to params[3] in doInBackground.
        fetchIdsInBackground.execute(loginId, otherID, rowFor, branchName);
    }

    /**
     * Posts the JSON data to the given server script in background.
     */
    private void postToServer(final String json, final String action, final String branch, final String fileName)
    {
        // One task per post. Several can be in flight at once, for example the "14U" and "11I"
        // posts started back to back by sendWithIds.
        class PostInBackground extends AsyncTask<String, Void, String>
        {
            private Dialog progressDialog;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                try
                {
                    progressDialog = ProgressDialog.show(getActivity(), "Please wait",
                            "Loading...");
                }
                catch(Exception e)
                {
                    //Do nothing.
                }
            }

            @Override
            protected String doInBackground(String... params)
            {
                String result = null;
                // fileName is not passed in params; doInBackground reads it from the enclosing
                // final parameter, while the action is passed both ways.
                String json = params[0];
                String rowFor = params[1];
                String branchName = params[2];
                List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(1);
                valuePairs.add(new BasicNameValuePair("JSON", json));
                valuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                valuePairs.add(new BasicNameValuePair("BranchName", branchName));
                InputStream inputStream = null;
                try
                {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + HOST + "/portal/schoolphp/" + fileName);
                    // The form is encoded as UTF-8, so non-ASCII message text reaches the script
                    // intact.
                    httpPost.setEntity(new UrlEncodedFormEntity(valuePairs, HTTP.UTF_8));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder builder = new StringBuilder();
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null)
                    {
                        builder.append(line + "\n");
                    }
                    result = builder.toString();
                }
                catch(ClientProtocolException cpe)
                {
                    cpe.printStackTrace();
                }
                catch(UnsupportedEncodingException ue)
                {
                    ue.printStackTrace();
                }
                catch(HttpHostConnectException hhce)
                {
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                }
                catch(IOException ioe)
                {
                    ioe.printStackTrace();
                }
                catch (RuntimeException re)
                {
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                }
                catch(Exception e)
                {
                    //Do nothing.
                }
                finally
                {
                    try
                    {
                        if(inputStream != null)
                        {
                            inputStream.close();
                        }
                    }
                    catch(Exception squish)
                    {
                        //Do nothing.
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result)
            {
                // Dismisses this task's own dialog; each post shows and dismisses a separate one.
                progressDialog.dismiss();
                if(result == null)
                {
                    android.widget.Toast.makeText(getActivity(),getString(R.string.NetworkError),android.widget.Toast.LENGTH_LONG).show();
                    return;
                }

                // For the "11I" message insert, a trimmed reply of "failur" shows "not sent" and
                // any other reply shows "sent". The message was already added locally either way.
                if(action == "11I")
                {
                    if(result.trim().equals("failur"))
                    {
                        android.widget.Toast.makeText(getActivity(),"the message was not sent", android.widget.Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        android.widget.Toast.makeText(getActivity(),"the message was sent", android.widget.Toast.LENGTH_LONG).show();
                    }
                }
                else if(action == "10I")
                {
                    insertResponse = result;
                    sendAfterInsert();
                }
            }
        }
        PostInBackground postInBackground = new PostInBackground();
        // Only three values are passed; the target script comes from the captured fileName.
        postInBackground.execute(json, action, branch);
    }
    /**
     * Fetches the messages of the current conversation in background.
     */
    public void fetchMessages(final String loginId, final String otherID, final String rowFor, final String branchName)
    {
        // Same request shape as the ids query, but the reply is handed to showMessages instead of
        // the send path.
        class FetchInBackground extends AsyncTask<String, Void, String>
        {
            private Dialog progressDialog;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                try
                {
                    // A dialog is shown while the conversation loads and dismissed in
                    // onPostExecute.
                    progressDialog = ProgressDialog.show(getActivity(), "Please wait",
                            "Loading...");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params)
            {
                String result = null;
                String login = params[0];
                String idOther = params[1];
                String action = params[2];
                String branch = params[3];
                List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(1);
                valuePairs.add(new BasicNameValuePair("idLogin", login));
                valuePairs.add(new BasicNameValuePair("idOther", idOther));
                valuePairs.add(new BasicNameValuePair("RowFor", action));
                valuePairs.add(new BasicNameValuePair("BranchName", branch));
                InputStream inputStream = null;
                try
                {
                    errorMessage = null;
                    HttpClient httpClient = new DefaultHttpClient();
                    // Conversation query: only RowFor distinguishes it from the ids query in
                    // fetchMessageIds.
                    HttpPost httpPost = new HttpPost("https://" + HOST + "/portal/schoolphp/Select.php");
                    httpPost.setEntity(new UrlEncodedFormEntity(valuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder builder = new StringBuilder();
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null)
                    {
                        builder.append(line + "\n");
                    }
                    result = builder.toString();
                }
                catch(ClientProtocolException cpe)
                {
                    cpe.printStackTrace();
                }
                catch(UnsupportedEncodingException ue)
                {
                    ue.printStackTrace();
                }
                catch(HttpHostConnectException hhce)
                {
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                }
                catch(IOException ioe)
                {
                    ioe.printStackTrace();
                }
                catch (RuntimeException re)
                {
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                }
                catch(Exception e)
                {
                    //Do nothing.
                }
                finally
                {
                    try
                    {
                        if(inputStream != null)
                        {
                            inputStream.close();
                        }
                    }
                    catch(Exception squish)
                    {
                        //Do nothing.
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result)
            {
                // On failure the toast is shown and the list keeps whatever it held before.
                progressDialog.dismiss();
                if(result == null)
                {
                    android.widget.Toast.makeText(getActivity(),getString(R.string.NetworkError),android.widget.Toast.LENGTH_LONG).show();
                    return;
                }
                // Stored in the field because showMessages takes no parameter and reads the body
                // from there.
                messagesResponse = result;
                showMessages();

            }
        }
        FetchInBackground fetchInBackground = new FetchInBackground();
        fetchInBackground.execute(loginId, otherID, rowFor, branchName);
    }

    /**
     * Starts the send chain; it returns before anything is sent, because the rest runs in task
     * callbacks.
     */
    private void onSendClick()
    {
        // Do we have some data?
        if(messageInput.getText().toString().length() > 0)
        {
            try
            {
                messageIds=new ArrayList<String>();
                // The RowFor value "68CS" selects the ids query on Select.php.
                fetchMessageIds(preferences.getString("id",""), otherId, "68CS", preferences.getString("BranchName","") );
            }
            catch(Exception e)
            {
                // Only exceptions thrown while starting the task land here, such as null
                // preferences when no arguments were given; failures inside the task are reported
                // by its own callbacks.
                android.widget.Toast.makeText(getActivity(),"Message faild, please try again.", android.widget.Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    public static String currentDate()
    {
        // "hh" gives a 12-hour clock with the "aa" marker, so a time of 14:05:09 appears as
        // "02:05:09 PM". A new formatter is made on each call, and the marker text follows the
        // default locale.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss aa");
        Date now = new Date();
        return sdfDate.format(now);
    }

    protected void sendAfterInsert()
    {
        try
        {
            insertedIds = new ArrayList<String>();

            // Parses the "10I" reply the same way sendWithIds parses the ids list.
            insertJson = new JSONObject(insertResponse).getJSONArray("result");

            // looping through All results
            for (int i = 0; i < insertJson.length(); i++) {

                JSONObject messagesObj = insertJson.getJSONObject(i);

                // Storing each JSON item in variable
                String newId = messagesObj.getString("id");
                // Same reversal as in sendWithIds, so get(0) is the last id in the reply.
                insertedIds.add(0, newId);
            }

            // Proceeds only when there is at least one id and the first is neither "failur1" nor
            // "failur2". Otherwise nothing is sent, no toast appears and the text stays in the
            // input field.
            if(insertedIds.size() != 0 && !insertedIds.get(0).equals("failur1") && !insertedIds.get(0).equals("failur2") )
            {

                JSONArray messageArray = new JSONArray();
                JSONObject mainObject = new JSONObject();

                JSONObject jsonMessageObject = new JSONObject();
                try
                {
                    jsonMessageObject.put("messageText", messageInput.getText().toString());
                    jsonMessageObject.put("userId", preferences.getString("id",""));
                    jsonMessageObject.put("toId", otherId);
                    jsonMessageObject.put("UnReadStatus", "0");
                    jsonMessageObject.put("messageId", insertedIds.get(0));
                    // currentDate was set in fetchMessageIds' "noMessages" branch, so this matches
                    // the summary's lastMessageDate.
                    jsonMessageObject.put("dateSent", currentDate);

                    messageArray.put(jsonMessageObject);
                    mainObject.put("messages", messageArray);
                    // Same "11I" insert as in sendWithIds; its reply produces the sent/not-sent
                    // toast.
                    postToServer(mainObject.toString(), "11I", preferences.getString("BranchName",""), "Insert.php");

                    com.mitera.home.advsanaa.b.Settings sentMessage = new com.mitera.home.advsanaa.b.Settings();
                    sentMessage.setDate(currentDate);
                    sentMessage.setType(0);
                    sentMessage.setMessage(messageInput.getText().toString());
                    messages.add(sentMessage);
                    chatAdapter.notifyDataSetChanged(); // update adapter
                    // Must stay after the last getText read above, since the JSON object and the
                    // local copy both take the text from the input field.
                    messageInput.setText("");                           // clear text
                    messageList.setSelection(messageList.getCount() - 1);// scroll listview to last item
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (java.lang.NullPointerException e)
        {
            e.printStackTrace();
        }
    }
}
