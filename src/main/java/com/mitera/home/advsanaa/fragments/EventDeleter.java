/*
 * Fetches the event list from the server and shows it in a RecyclerView with a search box that
 * filters it. Other code can remove a shown row through a static method. On view creation it reads
 * the login preferences: logged-in users whose role is not admin have the Add_Event menu item
 * hidden, and users who are not logged in are sent to Login. It then starts an AsyncTask that
 * POSTs a form to Select.php; its main-thread step stores the body in response and calls
 * populateList. populateList parses the body into Profile items, kept in a full list and a
 * filtered copy, and hands both to EventsAdapter; deleteItem reaches these lists through the
 * static current.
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
import com.mitera.home.advsanaa.adapter2.EventsAdapter;
import com.mitera.home.advsanaa.adapter2.Profile;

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

public class EventDeleter extends Fragment {
    /**
     * The list the adapter shows; it starts as a copy of eventItems and stays null until
     * populateList reaches its adapter step, so deleteItem needs a finished load.
     */
    private List<Profile> filteredEvents;
    EventsAdapter adapter;
    Profile eventItem;
    Activity activity;
    /**
     * Written by the background task on a network failure and read on the main thread in
     * onCreateView.
     */
    String errorMessage = null;
    JSONArray results = null;
    String response;
    /**
     * Read by deleteItem, which therefore acts on the fragment whose view was created last; it is
     * set only as the last step of onCreateView.
     */
    static EventDeleter current;
    SharedPreferences prefs;
    View rootView;
    private RecyclerView recyclerView;
    private List<Profile> eventItems;
    private EditText searchEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_events, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_Events);
        searchEdit = (EditText) rootView.findViewById(R.id.edit_search_Events);
        eventItems = new ArrayList<>();
        activity = (Activity) getContext();
        prefs = getContext().getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        String login = prefs.getString("log", "");
        // The "log" key must hold exactly "login"; a missing key reads as "" and counts as logged
        // out.
        if (login.equals("login")) {
            if (!prefs.getString("role", "").equals("admin")) {
                // Needs MainActivity.eventsMenu to hold the menu by this point, or this line
                // throws.
                MainActivity.eventsMenu.findItem(R.id.Add_Event).setVisible(false);
            }
        } else {
            Intent i = new Intent(getActivity(), Login.class);
            startActivity(i);
            getActivity().finish();
        }
        try {
            // The four values reach doInBackground as params[0] to params[3] in this order; a
            // missing preference is sent as "".
            fetchEvents("43S", prefs.getString("role", ""), prefs.getString("BranchName", ""), prefs.getString("id", ""), "Select.php");
        } catch (Exception e) {
        }
        if (errorMessage != null) {
            Toast.makeText(getContext(), "" + errorMessage, Toast.LENGTH_LONG).show();
        }
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke passes the whole current text to the adapter's Filter, which
                // works on the two lists handed to EventsAdapter.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        current = this;
        return rootView;
    }

    /**
     * Removes the shown item at position from the filtered list, removes that same object from the
     * full list, then installs a new adapter over both. Example: full [A, B, C] and filtered [A,
     * C] after a search, position 1: C leaves the filtered list, giving [A], then the full list,
     * giving [A, B]. position must be within the filtered list.
     */
    public static void deleteItem(int position) {
        current.eventItems.remove(current.filteredEvents.remove(position));
        current.adapter = new EventsAdapter(current.filteredEvents, current.eventItems, current.getActivity());
        current.recyclerView.setAdapter(current.adapter);
    }

    /**
     * Expects response to be an object holding a "result" array and appends one Profile per entry
     * to eventItems. A JSONException or NullPointerException ends in the empty catches, for
     * example from a missing key or a body that fails to parse; entries parsed before it stay in
     * eventItems, but no adapter is set.
     */
    protected void populateList() {
        try {
            JSONObject jsonObj = new JSONObject(response);
            results = jsonObj.getJSONArray("result");

            for (int i = 0; i < results.length(); i++) {
                JSONObject c = results.getJSONObject(i);
                String eventId = c.getString("id");
                String eventTitle = c.getString("eventTitle");
                // Keys must match the server's JSON names exactly, "enentPlace" included;
                // getString throws JSONException when one is absent.
                String eventPlace = c.getString("enentPlace");
                String eventFor = c.getString("eventFor");
                String eventDate = c.getString("eventDate");
                String eventDescription = c.getString("eventDescription");
                // The event fields go into Profile's person fields: id in name, title in family,
                // place in fatherName, eventFor in birthDate, date in address, description in
                // nationalCode. Any code reading these items must use the same mapping.
                eventItem = new Profile();
                eventItem.setName(eventId);
                eventItem.setFamily(eventTitle);
                eventItem.setFatherName(eventPlace);
                eventItem.setBirthDate(eventFor);
                eventItem.setAddress(eventDate);
                eventItem.setNationalCode(eventDescription);
                eventItems.add(eventItem);
            }

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // A separate copy, so removals from the shown list leave eventItems unchanged until
            // deleteItem removes the object from both.
            filteredEvents = new ArrayList<>();
            filteredEvents.addAll(eventItems);
            adapter = new EventsAdapter(filteredEvents, eventItems, getActivity());
            recyclerView.setAdapter(adapter);
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
    }

    /**
     * Runs the request off the main thread; the result comes back through the response field and
     * populateList, not as a return value.
     */
    private void fetchEvents(String rowFor, String role, String branchName, String id, String url) {
        class GetEvents extends AsyncTask<String, Void, String> {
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
                // onPostExecute runs on the main thread, so populateList may change the
                // RecyclerView here; s is null when the request failed.
                response = s;
                populateList();
            }

            @Override
            protected String doInBackground(String... params) {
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
                    try { if (is != null) is.close(); } catch (Exception squish) { }
                }
                return result;
            }
        }

        new GetEvents().execute(rowFor, role, branchName, id);
    }

}
