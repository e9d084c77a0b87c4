/*
 * Lets a logged-in user query attendance statistics by class, status and date, and shows the
 * matching records in a list dialog. The class spinner's callback sets selectedClassId, and the
 * search click turns the status spinner position into a status code. The search click then starts
 * loadAttendance, which posts the form off the main thread. handleResult stores the raw body in
 * responseJson and calls showAttendance, which parses it into records. onClick creates a fresh
 * records list before each request, and showAttendance relies on that list already existing.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.Login;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter2.AttendanceStaticAdapter;
import com.mitera.home.advsanaa.adapter2.ClassListLoader;
import com.mitera.home.advsanaa.adapter2.StringTriple;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

/**
 * Acts as click listener for both the search button and the date text, and as item listener for
 * the class spinner only; the status spinner gets its own anonymous listener.
 */
public class AttendanceStatisticsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    View rootView;
    TextView dateText;
    private Spinner classSpinner;
    List<String> classNames;
    private  ArrayList<String> classIds;
    String selectedPosition ="0";
    private Spinner studentSpinner;
    private Spinner statusSpinner;
    private TableRow studentRow;
    List<String> statusNames;
    /**
     * Stays null until the class spinner fires its first selection callback; position 0 yields
     * "0".
     */
    String selectedClassId;
    String selectedStatusId;
    Button searchButton;
    String selectedDate;
    /**
     * Cached so the background request can still reach resources when building its error message.
     */
    Activity activity;
    String errorMessage;
    /**
     * Overwritten by every parse in showAttendance.
     */
    JSONArray resultArray = null;
    StringTriple record;
    /**
     * Replaced with an empty list on each search; showAttendance appends to it, so it must be
     * non-null before a response arrives.
     */
    ArrayList<StringTriple> records;
    private ArrayList<StringTriple> filteredRecords;
    private SharedPreferences prefs;
    /**
     * Raw response body written by handleResult and read once by showAttendance.
     */
    String responseJson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_statistics__attendance, container, false);

        dateText = (TextView) rootView.findViewById(R.id.txt_Date);
        classSpinner= (Spinner) rootView.findViewById(R.id.Sp_ClassStatistics_Attendance);
        statusSpinner= (Spinner) rootView.findViewById(R.id.Sp_StatusStatistics_Attendance);
        studentRow= (TableRow) rootView.findViewById(R.id.TRStudent);
        studentSpinner = (Spinner) rootView.findViewById(R.id.Sp_StudnetStatistics_Attendance);
//--------------fill classes----------------------------------------------------------------
        classIds= new ArrayList<>();
        // Index 0 pairs a placeholder id with the prompt name; the search refuses to run while the
        // spinner sits on position 0.
        classIds.add("0"); // ClassIds
        classNames = new ArrayList<>();
        classNames.add("اختار الفصل");

        // Both lists are replaced by the loader's lists. onItemSelected indexes classIds by
        // spinner position, so the two must stay the same length and order.
        ClassListLoader classListLoader = new ClassListLoader(classNames,classIds,getActivity());
        classNames= classListLoader.getClassNames();
        classIds = classListLoader.getClassIds();

        ArrayAdapter<String> adapterClass = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, classNames);

        adapterClass
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        classSpinner.setAdapter(adapterClass);
        classSpinner.setOnItemSelectedListener(this);
//------------------------------------fill statuses----------------------------------
        statusNames = new ArrayList<>();
        // Position 0 is a prompt. In onClick, positions 1 to 4 become status codes 0 to 3, and
        // position 5 becomes 4, which the comments mark as all statuses.
        statusNames.add("اختار ");
        statusNames.add("غياب ");//=0
        statusNames.add("حضور ");
        statusNames.add("تأخير");
        statusNames.add("متأخر بعذر");//=3
        statusNames.add("الكل ");//=4

        ArrayAdapter<String> adapterStatus = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, statusNames);

        adapterStatus
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        statusSpinner.setAdapter(adapterStatus);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the raw position only; onClick recomputes the shifted code before every
                // request it sends.
                selectedStatusId = String.valueOf(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        searchButton= (Button) rootView.findViewById(R.id.btn_search_AttendenceStatic);
        searchButton.setOnClickListener(this);
        dateText.setOnClickListener(this);

        activity = (Activity) getContext();
        prefs = getActivity().getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        // A missing or different "log" value opens Login and finishes the host activity, though
        // the inflated view is still returned.
        if (prefs.getString("log", "").equals("login")) {
            // The student row is hidden on both role branches.
            if (prefs.getString("role", "").equals("parent")) {
                studentRow.setVisibility(View.GONE);

            } else {
                studentRow.setVisibility(View.GONE);
            }
        }else {
            startActivity(new Intent(getActivity(), Login.class));
            getActivity().finish();
        }

        return rootView;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_AttendenceStatic:

                filteredRecords =new ArrayList<>();
                // The date goes to the server exactly as shown, so it carries whatever format
                // showDatePicker wrote.
                selectedDate= dateText.getText().toString();

                // With an ArrayAdapter the selected item id equals the position, so 0 means the
                // prompt entry is still selected.
                if(classSpinner.getSelectedItemId()!=0) {


                    if(statusSpinner.getSelectedItemId()!=0) {

                        // Position 3 gives id 3, then 3-1=2, so "2" is sent. Position 5 gives
                        // 5-1=4, which skips the first branch and sets "4" in the second.
                        if(statusSpinner.getSelectedItemId()-1 >= 0 && statusSpinner.getSelectedItemId()-1 <= 3) {
                            selectedStatusId= String.valueOf((statusSpinner.getSelectedItemId()-1));
                        }else if ((statusSpinner.getSelectedItemId()-1 == 4) ){// الكل
                            selectedStatusId= "4";//كل الحالات

                        }


                        // A new list keeps rows from an earlier search out of this result.
                        records= new ArrayList<>();

                        // The argument order must match the index order postRequest reads: rowFor,
                        // class, status, date, branch, role, id. Missing preference values are
                        // sent as empty strings.
                        loadAttendance("16S", selectedClassId, selectedStatusId,  selectedDate, prefs.getString("BranchName",""), prefs.getString("role",""), prefs.getString("id",""));

                    }else {
                        Toast.makeText(getActivity(), R.string.titleChoseStatus, Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(getActivity(), R.string.titleChoseClass, Toast.LENGTH_LONG).show();
                }

                break;


            case R.id.txt_Date:
                showDatePicker();
                break;
        }
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        selectedPosition = String.valueOf(position);
        // Looks up the id at the same index as the chosen name, so the prompt gives "0".
        selectedClassId = classIds.get(position);


    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Expects a JSON object whose "result" array holds objects with studentName, status and date.
     * Each object becomes a StringTriple of name, status label and date, and all of them are shown
     * through AttendanceStaticAdapter.
     */
    protected void showAttendance() {


        try {
            JSONObject jsonObj = new JSONObject(responseJson);
            resultArray = jsonObj.getJSONArray("result");

            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject res = resultArray.getJSONObject(i);
                String StudentName = res.getString("studentName");
                String StudentStatus = res.getString("status");
                String DateF = res.getString("date");

                record= new StringTriple();
                record.setThird(DateF);
                record.setFirst(StudentName);

                // Codes "0" to "3" map to the absence, attendance, delay and excused-delay
                // strings; any other code leaves the second field unset.
                if (StudentStatus.equals("0")) {
                    record.setSecond(getString(R.string.Absence));

                } else {
                    if (StudentStatus.equals("1")) {
                        record.setSecond(getString(R.string.Attendence));
                    } else {
                        if (StudentStatus.equals("2")) {
                            record.setSecond(getString(R.string.Delay));

                        } else {
                            if (StudentStatus.equals("3")) {
                                record.setSecond(getString(R.string.ExcusedDelay));

                            }
                        }
                    }
                }
                // Every entry is added, including one with an unrecognised status.
                records.add(record);

            }
//-----------------------------------------------------------------------------------

            final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getContext()).create();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // The layout must contain lv_table and btn_table, or the lookups below return null.
            View dialogLayout = inflater.inflate(R.layout.lv_view_table, null);
            dialog.setView(dialogLayout);

            TextView title = new TextView(getContext());
            title.setText(R.string.AttendanceStatic);
            title.setBackgroundColor(Color.DKGRAY);
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            title.setTextSize(20);
            dialog.setCustomTitle(title);
            ListView lv= (ListView) dialogLayout.findViewById(R.id.lv_table);
            Button btn_table= (Button) dialogLayout.findViewById(R.id.btn_table);

            // The only explicit close control in the dialog layout.
            btn_table.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // The adapter receives the whole records list, including rows appended before this
            // call.
            AttendanceStaticAdapter adapter = new AttendanceStaticAdapter(records, getActivity());
            lv.setAdapter(adapter);
            dialog.show();
        } catch (JSONException e) {
            // On a parse error, rows read before the failure stay in records and no dialog is
            // shown.
            e.printStackTrace();
        }
        catch (NullPointerException e){
            // A null from a missing context, key or view also ends here without showing the
            // dialog.
            e.printStackTrace();
        }
    }


    /**
     * Packs the parameters into a String array and runs an AsyncTask. The task shows a progress
     * dialog, posts the form in the background, and hands the body back on the main thread.
     */
    private void loadAttendance(String rowFor , String classId , String status, String date , String branch , String role , String id){


        new AsyncTask() {
            private Dialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // Any failure while showing the progress dialog is ignored.
                    progressDialog = ProgressDialog.show(getActivity(), "Please wait",
                            "Loading...");
                }catch(Exception e){
                }
            }
            // Reads the seven strings by position, sends them as form fields, and returns the
            // whole body as text, or null if anything fails before the body is fully read.
            protected String postRequest(String... args) {
                HttpClient httpClient = null;
                HttpPost postRequest = null;
                InputStream in = null;
                String rowFor = args[0];
                String classId =args[1] ;
                String stId =args[2] ;
                String sDate =args[3] ;
                String branch =args[4] ;
                String role =args[5] ;
                String userId =args[6] ;

                String result = null;

                // The capacity is only an initial hint; the list grows to seven pairs.
                List<NameValuePair> params = new ArrayList<NameValuePair>(1);

                params.add(new BasicNameValuePair("ClassID", classId));
                params.add(new BasicNameValuePair("RowFor", rowFor));
                params.add(new BasicNameValuePair("Status", stId));
                params.add(new BasicNameValuePair("DateA", sDate));
                params.add(new BasicNameValuePair("BranchName", branch));

                params.add(new BasicNameValuePair("role", role));

                params.add(new BasicNameValuePair("id", userId));

                try {
                    httpClient = new DefaultHttpClient();


                    // The host comes from MainActivity.domain; the path is fixed.
                    postRequest = new HttpPost("https://" + MainActivity.domain +"/advsanaa/schoolphp/Select.php");


                    postRequest.setEntity(new UrlEncodedFormEntity(params));
                    // Blocking call, which is why it runs inside doInBackground.
                    HttpResponse response = httpClient.execute(postRequest);
                    HttpEntity entity = response.getEntity();
                    in = entity.getContent();

                    // bulid BufferedReader
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(in, "UTF-8"), 8);

                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    // Each line gets a trailing newline back, so the body keeps its line breaks;
                    // JSON parsing accepts that whitespace.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    result = sb.toString();

                } catch (HttpHostConnectException e){
                    // Only connection and runtime failures set errorMessage; every catch leaves
                    // result null.
                    errorMessage = activity.getResources().getString(
                            R.string.NetworkError);

                } catch (RuntimeException e) {
                    errorMessage = activity.getResources().getString(
                            R.string.NetworkError);

                } catch (ClientProtocolException cpe) {
                    cpe.printStackTrace();

                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();

                } catch (IOException ioe) {
                    ioe.printStackTrace();

                } catch (Exception e) {

                } finally {
                    // The stream is closed on every path, and close errors are discarded.
                    try {
                        if (in != null)
                            in.close();

                    } catch (Exception squish) {

                    }
                }

                return result;

            }
            @Override
            protected Object doInBackground(Object[] params) {
                // The cast works because execute is given a String[], which becomes the varargs
                // array itself.
                return postRequest((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {

                // Runs on the main thread, so it may touch views and show dialogs.
                handleResult((String) result);
            }
            protected void handleResult(String result) {

                // The progress dialog is dismissed before either outcome is handled.
                progressDialog.dismiss();
                // A null body means the request failed, so a toast appears and no list is shown.
                if (result == null) {
                    Toast.makeText(getContext(), getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }

                // Stored in the shared field because showAttendance reads the body from there
                // rather than from a parameter.
                responseJson = result;

                showAttendance();
            }

        }.execute(new String[]{rowFor , classId , status , date , branch , role , id});

    }


    /**
     * Shows a dialog with a DatePicker. OK writes the picked date into dateText, which onClick
     * later reads, and Cancel leaves the text as it was.
     */
    private void showDatePicker() {

        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getActivity()).create();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View dialogLayout = inflater.inflate(R.layout.dialog_date, null);
        dialog.setView(dialogLayout);

        TextView title = new TextView(getActivity());
        title.setText(R.string.selectDate);
        title.setBackgroundColor(Color.DKGRAY);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        dialog.setCustomTitle(title);

        final DatePicker datePicker = (DatePicker) dialogLayout.findViewById(R.id.datePicker);
        Button OK = (Button) dialogLayout.findViewById(R.id.btn_OK);
        Button Cancel = (Button) dialogLayout.findViewById(R.id.btn_Cancel);

        OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int day = datePicker.getDayOfMonth();
                // DatePicker months are zero-based, the same as Calendar, so the value passes
                // through unchanged.
                int month = datePicker.getMonth();
                int year =  datePicker.getYear();

                Calendar calendar = Calendar.getInstance();
                // Only year, month and day are set; the time fields keep the current time, which
                // the format below drops.
                calendar.set(year, month, day);

                // Zero-padded month/day/year: month index 2 and day 5 give "03/05/" followed by
                // the four-digit year.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                String strDate = dateFormat.format(calendar.getTime());

                dateText.setText(strDate);

                dialog.dismiss();
            }
        });

        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing without OK keeps the earlier date text.
                dialog.dismiss();

            }
        });


        dialog.show();
    }

}
