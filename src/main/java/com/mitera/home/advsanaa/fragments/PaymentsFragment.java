/*
 * Loads payment rows from the server and shows them in a searchable list. When the view is
 * created, a background task posts values from the "loginAndLogout" preferences as a form. The
 * JSON text it returns is parsed into Exam objects, which fill a full list and a filtered copy
 * that are both handed to the adapter. Typing in the search box runs the adapter's filter. A
 * static reference to the last created fragment lets removePayment delete a row by its position in
 * the filtered list and then rebuild the adapter.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.mitera.home.advsanaa.adapter2.Exam;
import com.mitera.home.advsanaa.adapter2.PaymentsAdapter;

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

public class PaymentsFragment extends android.support.v4.app.Fragment {

    View rootView;
    private RecyclerView recyclerView;
    private EditText searchField;
    PaymentsAdapter adapter;
    Exam payment;
    /**
     * Every parsed payment. It is static, so all instances share it, and each new view replaces it
     * with an empty list before loading.
     */
    public static List<Exam> payments;
    /**
     * Rows currently shown. It is null until the first successful load, then a copy of payments
     * that filtering and removal can shrink.
     */
    private List<Exam> filteredPayments;
    String response;
    /**
     * Set on the background thread for unreachable-host and runtime failures. While it is still
     * null, onPostExecute falls back to the generic network message.
     */
    private String errorMessage;
    private SharedPreferences prefs;
    /**
     * Fragment whose view was created last. removePayment acts on it, so it must be set before
     * that call.
     */
    static PaymentsFragment instance;
    JSONArray results = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_payments, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_Payments);
        searchField = (EditText) rootView.findViewById(R.id.edit_search_Payments);
        payments = new ArrayList<Exam>();
        prefs = getActivity().getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        fetchPayments("67S", prefs.getString("BranchName", ""),
                prefs.getString("id", ""),
                prefs.getString("role", ""));
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter stays null until the first load finishes, so text typed earlier is not
                // applied to the rows when they arrive.
                if (adapter != null)
                    adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        instance = this;
        return rootView;
    }

    /**
     * Takes the row at a position in the filtered list, then removes the first element of payments
     * equal to that object, so both lists drop it. For example, position 2 removes the third
     * visible row. A position outside the filtered list throws IndexOutOfBoundsException. A new
     * adapter is set over both lists instead of notifying the old one.
     */
    public static void removePayment(int position) {
        instance.payments.remove(instance.filteredPayments.remove(position));
        instance.adapter = new PaymentsAdapter(instance.filteredPayments, instance.payments, instance.getActivity());
        instance.recyclerView.setAdapter(instance.adapter);
    }

    /**
     * Expects response to be an object whose "result" array holds one object per payment with all
     * six keys read below. A missing key or bad JSON throws JSONException, which is only printed.
     * Rows added before the failure stay in payments, but no adapter is set.
     */
    protected void populateList() {
        try {
            JSONObject jsonObj = new JSONObject(response);

            // Getting JSON Array node
            results = jsonObj.getJSONArray("result");

            // looping through all payments
            for (int i = 0; i < results.length(); i++) {
                JSONObject personObj = results.getJSONObject(i);

                String id = personObj.getString ("id");
                String title = personObj.getString("paymentTitle");
                String description = personObj.getString("paymentDescription");
                String studentName = personObj.getString("fullName");
                String unPaid = personObj.getString("totalunpaid");
                String paid = personObj.getString("totalpaid");

                // Payment values go into Exam by this mapping: id to subject, title to room, paid
                // to notes, description to time, student name to teacher and unpaid to grade.
                payment = new Exam();
                payment.setSubject (id);
                payment.setRoom(title);
                payment.setNotes(paid);
                payment.setTime(description);
                payment.setTeacher(studentName);
                payment.setGrade(unPaid);

                payments.add(payment);
            }

            // display them on the screen
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(llm);
            filteredPayments = new ArrayList<Exam>();
            filteredPayments.addAll(payments);
            adapter = new PaymentsAdapter(filteredPayments, payments, getActivity());
            recyclerView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the load off the main thread. The four arguments go to execute in this order and are
     * read back by index in doInBackground.
     */
    public void fetchPayments (String RowFor, String branch_name, String userId, String userRole) {


        class PaymentsLoader extends AsyncTask<String, Void, String> {

            private Dialog progressDialog;

            @Override
            protected String doInBackground(String... params) {
                String jsonResult = null;

                String RowFor = params[0];
                String branch_name = params[1];
                String userId = params[2];
                String userRole = params[3];

                List<NameValuePair> nameValuePairs;
                nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("RowFor", RowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branch_name));
                nameValuePairs.add(new BasicNameValuePair("id", userId));
                nameValuePairs.add(new BasicNameValuePair("role", userRole));
                InputStream is = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // The fields are sent URL-encoded in the POST body to Select.php on the host
                    // held in MainActivity.domain.
                    HttpPost httppost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/Select.php");
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                    // Reads the body as UTF-8 line by line and appends a newline after each line,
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
                    // This catch must stay before the IOException catch because
                    // HttpHostConnectException is a subclass of it. It and RuntimeException are
                    // the only failures that set errorMessage, and every failure leaves jsonResult
                    // null.
                    errorMessage = getResources().getString(R.string.NetworkError);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException ex) {
                    errorMessage = getResources().getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception squish) {
                    }
                }
                return jsonResult;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    progressDialog = ProgressDialog.show(PaymentsFragment.this.getActivity(), "Please wait", "Loading...");
                } catch (Exception ex) {

                }
            }

            @Override
            protected void onPostExecute(String result) {
                // Dismissed before the result check so the dialog closes on failure as well as on
                // success.
                progressDialog.dismiss();
                if (result == null) {
                    // A null result means the request failed. The toast shows the recorded reason
                    // or the generic network message, and the list is left untouched.
                    Toast.makeText(getContext(), "" + (errorMessage != null ? errorMessage : getResources().getString(R.string.NetworkError)), Toast.LENGTH_LONG).show();
                    return;
                }
                response = result;
                populateList();
            }

        }


        // A new task is created for each call because an AsyncTask instance can be executed only
        // once.
        PaymentsLoader paymentsLoader = new PaymentsLoader();
        paymentsLoader.execute(RowFor, branch_name, userId, userRole);

    }

}
