/*
 * Builds an Android reports screen whose tiles open dialogs backed by HTTP requests to PHP scripts
 * under MainActivity.domain. The member-statistics tile fires twelve background tasks, one per
 * count, and each writes one number into the dialog's text fields. The student-attendance tile
 * collects a class, a date range and a status, then posts them and fills a list with the returned
 * rows. Network work runs in AsyncTask subclasses. Their results come back on the main thread
 * through the shared fields memberJson and attendanceJson, which the parse methods read right
 * away. The teacher tile only shows a static layout, and the remaining tiles only show a toast.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter2.ClassListLoader;
import com.mitera.home.advsanaa.adapter2.AttendanceRecord;
import com.mitera.home.advsanaa.adapter2.ReportAdapter;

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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every report tile, and onClick tells the tiles apart by
 * view id.
 */
public class ReportsFragment extends Fragment implements View.OnClickListener {

    View rootView;
    /**
     * Report tiles found in onCreateView, each wired to this fragment's onClick.
     */
    LinearLayout studentAttendanceLayout, memberStatisticLayout, teacherAttendanceLayout, paymentLayout, studentVacationLayout, teacherVacationLayout, paperGradeLayout;

    /**
     * Statistic fields belong to the member dialog, not the fragment layout, so they stay null
     * until that dialog is opened and are replaced each time it is opened again.
     */
    TextView activeAdminText, inactiveAdminText, totalAdminText;
    TextView activeTeacherText, inactiveTeacherText, totalTeacherText;
    TextView activeStudentText, inactiveStudentText, totalStudentText;
    TextView activeParentText, inactiveParentText, totalParentText;

    /**
     * Raw response text, stored just before the matching parse method runs; the parse methods take
     * no argument and read these instead.
     */
    String memberJson, attendanceJson;
    /**
     * Parsed result arrays, overwritten on every parse and used only inside the parse methods.
     */
    JSONArray memberResults = null, attendanceResults = null;

    /**
     * Shared between parseAttendance, which appends to it, and reportAdapter, which displays it,
     * so both must refer to the same list instance.
     */
    private ArrayList<AttendanceRecord> records;
    /**
     * Holds the row being built inside the parseAttendance loop; a new object is created for each
     * row before it is added to records.
     */
    private AttendanceRecord currentRecord;
    /**
     * Created fresh for each attendance report and notified by the fetch task once the rows are
     * parsed.
     */
    private ReportAdapter reportAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_reports, container, false);

        studentAttendanceLayout = (LinearLayout) rootView.findViewById(R.id.ll_StudentAttendenceReport);
        memberStatisticLayout = (LinearLayout) rootView.findViewById(R.id.ll_MemberStaticReport);
        teacherAttendanceLayout = (LinearLayout) rootView.findViewById(R.id.ll_TeacherAttendenceReport);
        paymentLayout = (LinearLayout) rootView.findViewById(R.id.ll_PaymentReports);
        studentVacationLayout = (LinearLayout) rootView.findViewById(R.id.ll_StudentVacationReport);
        teacherVacationLayout = (LinearLayout) rootView.findViewById(R.id.ll_TeacherVacationReport);
        paperGradeLayout = (LinearLayout) rootView.findViewById(R.id.ll_PaperGradeReport);

        studentAttendanceLayout.setOnClickListener(this);
        memberStatisticLayout.setOnClickListener(this);
        teacherAttendanceLayout.setOnClickListener(this);
        paymentLayout.setOnClickListener(this);
        studentVacationLayout.setOnClickListener(this);
        teacherVacationLayout.setOnClickListener(this);
        paperGradeLayout.setOnClickListener(this);

        // Created once per view so the list passed to each ReportAdapter is the one
        // parseAttendance appends to.
        records = new ArrayList<>();

        return rootView;
    }

    @Override
    public void onClick(View v) {

        // Tile ids are compared as constants, so each case must match an id set in onCreateView.
        switch (v.getId()) {

            case R.id.ll_MemberStaticReport:
                // A new dialog is built on every tap, so the text fields below are looked up again
                // each time and point at the newest dialog.
                final Dialog memberDialog = new Dialog(getActivity());
                memberDialog.setTitle("احصائيات الاعضاء");
                memberDialog.setContentView(R.layout.dialog_member_static_report);

                // Each group of three fields holds the active, inactive and total counts for one
                // member kind; showMemberCount fills them by index.
                activeAdminText = (TextView) memberDialog.findViewById(R.id.text_ActiveMembersAdmin);
                inactiveAdminText = (TextView) memberDialog.findViewById(R.id.text_NotActiveMemberAdmin);
                totalAdminText = (TextView) memberDialog.findViewById(R.id.text_totalMemberAdmin);

                activeTeacherText = (TextView) memberDialog.findViewById(R.id.text_ActiveMembersTeacher);
                inactiveTeacherText = (TextView) memberDialog.findViewById(R.id.text_NotActiveMemberTeacher);
                totalTeacherText = (TextView) memberDialog.findViewById(R.id.text_totalMemberTeacher);

                activeStudentText = (TextView) memberDialog.findViewById(R.id.text_ActiveMembersStudent);
                inactiveStudentText = (TextView) memberDialog.findViewById(R.id.text_NotActiveMemberStudent);
                totalStudentText = (TextView) memberDialog.findViewById(R.id.text_totalMemberStudent);

                activeParentText = (TextView) memberDialog.findViewById(R.id.text_ActiveMembersParent);
                inactiveParentText = (TextView) memberDialog.findViewById(R.id.text_NotActiveMemberParent);
                totalParentText = (TextView) memberDialog.findViewById(R.id.text_totalMemberParent);

                Button closeButton = (Button) memberDialog.findViewById(R.id.btn_closeDialog);

                // Each RowFor code from 1S to 12S is paired with a count index of the same number,
                // and showMemberCount uses that index to pick one JSON key and one field. All
                // twelve tasks run independently, so the fields fill in whatever order the
                // responses arrive.
                fetchMemberCount("1S", "Select.php", 1);
                fetchMemberCount("2S", "Select.php", 2);
                fetchMemberCount("3S", "Select.php", 3);
                fetchMemberCount("4S", "Select.php", 4);
                fetchMemberCount("5S", "Select.php", 5);
                fetchMemberCount("6S", "Select.php", 6);
                fetchMemberCount("7S", "Select.php", 7);
                fetchMemberCount("8S", "Select.php", 8);
                fetchMemberCount("9S", "Select.php", 9);
                fetchMemberCount("10S", "Select.php", 10);
                fetchMemberCount("11S", "Select.php", 11);
                fetchMemberCount("12S", "Select.php", 12);

                // The close button only dismisses the dialog; tasks still running go on to write
                // into the dismissed dialog's fields.
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        memberDialog.dismiss();
                    }
                });

                // Shown after the tasks start; their results arrive later on the main thread, so
                // the fields exist by then.
                memberDialog.show();
                break;
            case R.id.ll_StudentAttendenceReport:
                // Attendance dialog: the user fills in class, dates and status, and the print
                // button checks each in turn before fetching.
                final Dialog attendanceDialog = new Dialog(getActivity());
                attendanceDialog.setTitle("حضور الطلاب");
                attendanceDialog.setContentView(R.layout.des_dialog_attendance_student);

                final Spinner classSpinner = (Spinner) attendanceDialog.findViewById(R.id.Sp_ClassesForAttendDialog);
                final TextView fromDateText = (TextView) attendanceDialog.findViewById(R.id.text_fromDateRAttendencStudent);
                final TextView toDateText = (TextView) attendanceDialog.findViewById(R.id.text_toDateRAttendencStudent);
                final Spinner statusSpinner = (Spinner) attendanceDialog.findViewById(R.id.Sp_StatusAttendDialog);

                // Position 0 of both lists is a placeholder (id "0" and a prompt name), so a real
                // class starts at index 1 and the print check can reject position 0.
                final ArrayList<String> classIDs = new ArrayList<>();
                classIDs.add("0");
                List<String> classesNames = new ArrayList<>();
                classesNames.add("اختار الفصل");
                // The loader is handed the two seeded lists and the activity; the spinner is then
                // fed from the lists it returns.
                ClassListLoader fillclassesSpinner = new ClassListLoader(classesNames, classIDs, getActivity());

                // Names and ids are read as parallel lists, and the print handler indexes
                // classesIDs by spinner position, so both must keep the same order.
                final List<String> classes = fillclassesSpinner.getClassNames();
                final ArrayList<String> classesIDs = fillclassesSpinner.getClassIds();
                // An ArrayAdapter reports each item's position as its id, which is why
                // getSelectedItemId is used as an index below.
                final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, classes);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                classSpinner.setAdapter(dataAdapter);
                // A one-element array lets the anonymous click listener assign the chosen class
                // id, because a captured local must be final.
                final String[] classID = new String[1];

                // Tapping the start field opens a date picker and writes the chosen date back as
                // year/month/day text.
                fromDateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dateDialog = new Dialog(getActivity());
                        dateDialog.setTitle("حضور الطلاب");
                        dateDialog.setContentView(R.layout.des_dialog_date);
                        final DatePicker datePicker = (DatePicker) dateDialog.findViewById(R.id.datePickerFromdate);
                        Button selectDateButton = (Button) dateDialog.findViewById(R.id.btn_selectDate);
                        selectDateButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Pads the day to two digits, so day 5 becomes "05".
                                String day = String.valueOf(datePicker.getDayOfMonth());
                                if (day.length() == 1) {
                                    day = "0" + day;
                                }
                                // DatePicker months run from 0, so 1 is added; a month index of 2
                                // gives "3", which is then padded to "03".
                                String month = String.valueOf(datePicker.getMonth() + 1);
                                if (month.length() == 1) {

                                    if (month.matches("0")) {
                                        month = "12";
                                    } else {
                                        month = "0" + month;
                                    }

                                } else {
                                    if (month.matches("00")) {
                                        month = "12";
                                    }
                                }

                                // The year goes first, so day 5 with month index 2 is written as
                                // the year, then "/03/05"; the server receives this text
                                // unchanged.
                                String year = String.valueOf(datePicker.getYear());
                                fromDateText.setText(year + "/" + month + "/" + day);
                                dateDialog.dismiss();
                            }
                        });
                        dateDialog.show();
                    }
                });
                // Same picker flow as the start date, but the result is written into the end-date
                // field.
                toDateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dateDialog = new Dialog(getActivity());
                        dateDialog.setTitle("حضور الطلاب");
                        dateDialog.setContentView(R.layout.des_dialog_date);
                        final DatePicker datePicker = (DatePicker) dateDialog.findViewById(R.id.datePickerFromdate);
                        Button selectDateButton = (Button) dateDialog.findViewById(R.id.btn_selectDate);
                        selectDateButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String day = String.valueOf(datePicker.getDayOfMonth());
                                if (day.length() == 1) {
                                    day = "0" + day;
                                }
                                String month = String.valueOf(datePicker.getMonth() + 1);
                                if (month.length() == 1) {

                                    if (month.matches("0")) {
                                        month = "12";
                                    } else {
                                        month = "0" + month;
                                    }

                                } else {
                                    if (month.matches("00")) {
                                        month = "12";
                                    }
                                }

                                String year = String.valueOf(datePicker.getYear());
                                toDateText.setText(year + "/" + month + "/" + day);

                                dateDialog.dismiss();
                            }
                        });
                        dateDialog.show();
                    }
                });


                // Spinner positions map to the status codes sent by the print handler: 0 is the
                // prompt, 1 is "all", then attendance 1, absence 0, delay 2, excused delay 3,
                // early leave 4.
                List<String> status = new ArrayList<>();
                status.add(getString(R.string.Status_Chossing));
                status.add(getString(R.string.All));
                status.add(getString(R.string.Attendence));
                status.add(getString(R.string.Absence));
                status.add(getString(R.string.Delay));
                status.add(getString(R.string.ExcusedDelay));
                status.add(getString(R.string.EarlyCuting));

                ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, status);
                dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                statusSpinner.setAdapter(dataAdapter1);

                // The dialog is shown before the print button is looked up; the button comes from
                // the dialog's own content view.
                attendanceDialog.show();
                Button printStudentAttend = (Button) attendanceDialog.findViewById(R.id.btn_AttendStudentDialog);
                printStudentAttend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position 0 is the placeholder, so a class must be chosen before anything
                        // else is checked.
                        if ((int) classSpinner.getSelectedItemId() != 0) {
                            // Turns the spinner position into the server id; choosing position 2,
                            // for example, sends classesIDs.get(2).
                            classID[0] = String.valueOf(classesIDs.get((int) classSpinner.getSelectedItemId()));
                            String statusString = null;

                            // A field that still holds the selectDate prompt text has no date yet.
                            // The check is a regex match against that text.
                            if (!fromDateText.getText().toString().matches(getString(R.string.selectDate))) {
                                if (!toDateText.getText().toString().matches(getString(R.string.selectDate))) {
                                    // Only after class, both dates and a non-prompt status pass
                                    // does the dialog close and the request go out; each failed
                                    // check shows its own toast instead.
                                    if ((int) statusSpinner.getSelectedItemId() != 0) {
                                        attendanceDialog.dismiss();
                                        // Converts the status position to the code the server
                                        // expects, so position 3 (absence) sends "0" and position
                                        // 1 sends "all".
                                        if ((int) statusSpinner.getSelectedItemId() == 1) {
                                            statusString = "all";

                                        } else if ((int) statusSpinner.getSelectedItemId() == 2) {
                                            statusString = "1";

                                        } else if ((int) statusSpinner.getSelectedItemId() == 3) {
                                            statusString = "0";

                                        } else if ((int) statusSpinner.getSelectedItemId() == 4) {
                                            statusString = "2";

                                        } else if ((int) statusSpinner.getSelectedItemId() == 5) {
                                            statusString = "3";

                                        } else if ((int) statusSpinner.getSelectedItemId() == 6) {
                                            statusString = "4";

                                        }
                                        // Shows the exact values about to be posted.
                                        Toast.makeText(getActivity(), "ID=" + classID[0] + "\ndateFrom=" + fromDateText.getText() + "\ndateTo=" + toDateText.getText() + "\n status=" + statusString, Toast.LENGTH_LONG).show();
                                        // Rows from a previous report are dropped so the new list
                                        // shows only this request's results.
                                        records.clear();
                                        // The request is asynchronous, so the result dialog below
                                        // opens empty and fills in when the task calls
                                        // notifyDataSetChanged.
                                        fetchAttendance(classID[0], "try.php", fromDateText.getText().toString(), toDateText.getText().toString(), statusString, "16S");

                                        //printing result
                                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                                        // Builds the result dialog while the request is still
                                        // running.
                                        LayoutInflater inflater = getActivity().getLayoutInflater();
                                        View dialogView = inflater.inflate(R.layout.dialog_absence, null);
                                        builder.setView(dialogView);

                                        ListView listView = (ListView) dialogView.findViewById(R.id.listView1);

                                        // Assigned here, before the task's onPostExecute can run:
                                        // that callback runs on the main thread only after this
                                        // click handler returns, so reportAdapter is already set
                                        // when it is notified.
                                        reportAdapter = new ReportAdapter(records, getActivity());
                                        listView.setAdapter(reportAdapter);

                                        builder.setTitle(R.string.StudentAttendence);
                                        // The close button only dismisses the list; it does not
                                        // cancel the request.
                                        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                        );
                                        builder.show();
                                    } else {
                                        // Each prompt names the first field that failed, working
                                        // from class to dates to status.
                                        Toast.makeText(getActivity(), "" + getString(R.string.selectStatus), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "" + getString(R.string.insertToDate), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "" + getString(R.string.insertFromDate), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(getActivity(), "" + getString(R.string.selectClass), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            case R.id.ll_TeacherAttendenceReport:

                // Opens a static layout with no data loaded.
                final Dialog teacherDialog = new Dialog(getActivity());
                teacherDialog.setTitle("احصائيات المعلمين");
                teacherDialog.setContentView(R.layout.dialog_teacher_static_report);

                teacherDialog.show();
                break;
            case R.id.ll_PaymentReports:
                // These tiles only show a toast with the tile's id name.
                Toast.makeText(getActivity(), "ll_PaymentReports", Toast.LENGTH_LONG).show();
                break;
            case R.id.ll_StudentVacationReport:
                Toast.makeText(getActivity(), "ll_StudentVacationReport", Toast.LENGTH_LONG).show();
                break;
            case R.id.ll_TeacherVacationReport:
                Toast.makeText(getActivity(), "ll_TeacherVacationReport", Toast.LENGTH_LONG).show();
                break;
            case R.id.ll_PaperGradeReport:
                Toast.makeText(getActivity(), "ll_PaperGradeReport", Toast.LENGTH_LONG).show();
                break;
        }

    }

    /**
     * Parses memberJson and writes one count into the field chosen by CountIndex. Index 1–3 are
     * admin active, inactive and total; 4–6 teacher; 7–9 student; 10–12 parent.
     */
    protected void showMemberCount(int CountIndex) {
        try {
            // Expects an object with a "result" array; a missing key throws JSONException, which
            // is printed and leaves the fields unchanged.
            JSONObject jsonObj = new JSONObject(memberJson);
            // Getting JSON Array node
            memberResults = jsonObj.getJSONArray("result");

            // looping through all rows
            for (int i = 0; i < memberResults.length(); i++) {
                // Every row is read with the same key, so if the array holds several rows the last
                // one's value is what stays in the field.
                JSONObject c = memberResults.getJSONObject(i);
                String active;
                String notactive;
                String totalMember;
                // Each index reads one key, so index 4 reads "activatTeacher" and writes it into
                // activeTeacherText.
                if (CountIndex == 1) {
                    active = c.getString("activatAdmin");
                    activeAdminText.setText(active);
                }
                if (CountIndex == 2) {
                    notactive = c.getString("notactivatAdmin");
                    inactiveAdminText.setText(notactive);
                }
                if (CountIndex == 3) {
                    totalMember = c.getString("allMemberAdmin");
                    totalAdminText.setText(totalMember);
                }
                if (CountIndex == 4) {
                    active = c.getString("activatTeacher");
                    activeTeacherText.setText(active);
                }
                if (CountIndex == 5) {
                    notactive = c.getString("notactivatTeacher");
                    inactiveTeacherText.setText(notactive);
                }
                if (CountIndex == 6) {
                    totalMember = c.getString("allMemberTeacher");
                    totalTeacherText.setText(totalMember);
                }
                if (CountIndex == 7) {
                    active = c.getString("activatStudent");
                    activeStudentText.setText(active);
                }
                if (CountIndex == 8) {
                    notactive = c.getString("notactivatStudent");
                    inactiveStudentText.setText(notactive);
                }
                if (CountIndex == 9) {
                    totalMember = c.getString("allMemberStudent");
                    totalStudentText.setText(totalMember);
                }
                if (CountIndex == 10) {
                    active = c.getString("activatParent");
                    activeParentText.setText(active);
                }
                if (CountIndex == 11) {
                    notactive = c.getString("notactivatParent");
                    inactiveParentText.setText(notactive);
                }
                if (CountIndex == 12) {
                    totalMember = c.getString("allMemberParent");
                    totalParentText.setText(totalMember);
                }

            }
        } catch (JSONException e) {
            // JSON errors are only logged. A NullPointerException, for example from a field that
            // was never looked up, is caught and ignored, so that count simply stays blank.
            e.printStackTrace();
        } catch (NullPointerException e) {

        }
    }

    /**
     * Starts one background POST for a single member count; script picks the PHP file, RowFor is
     * posted as a form field, and countIndex picks the field that the result fills.
     */
    private void fetchMemberCount(String RowFor, final String script, final int countIndex) {
        // Local class so the task can read countIndex and script from the enclosing method and
        // call the fragment's methods.
        class GetStudentJSON extends AsyncTask<String, Void, String> {

            /**
             * Each task owns its own progress dialog, so twelve parallel tasks show and dismiss
             * twelve dialogs.
             */
            private Dialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the main thread before doInBackground starts.
                progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread, so writing to memberJson and then reading it in
                // showMemberCount cannot interleave with another task's result.
                showResult(result);
            }

            @Override
            protected String doInBackground(String... strings) {

                // The only argument, passed through execute(RowFor).
                String rowFor = strings[0];

                // The request body is a single form field, RowFor.
                List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));

                InputStream inputStream = null;
                String result = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // Endpoint is the advsanaa/schoolphp directory on MainActivity.domain plus the
                    // script name.
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + script);
                    // Built without a charset argument; the RowFor codes are plain ASCII, so the
                    // encoding does not change them.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    // The response is decoded as UTF-8 and read line by line; the 8-character
                    // buffer affects only speed, not the text returned.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Lines are rejoined with "\n", so the text gains a trailing newline, which
                    // JSON parsing ignores as whitespace.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    // Set only when the whole body was read; any protocol or I/O error leaves
                    // result null.
                    result = sb.toString();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed on every path, and a failure while closing is ignored.
                    try {
                        if (inputStream != null)
                            inputStream.close();
                    } catch (Exception squish) {
                    }
                }
                // Null here signals a network failure to showResult.
                return result;
            }

            /**
             * Hides the progress dialog first, whether or not the request worked.
             */
            protected void showResult(String s) {
                progressDialog.dismiss();
                // A null body means the request failed, so a network-error toast appears and no
                // field is touched.
                if (s == null) {
                    Toast.makeText(getActivity(), "" + getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                memberJson = s;
                // countIndex comes from the enclosing call, so each task updates only its own
                // field.
                showMemberCount(countIndex);
            }
        }
        GetStudentJSON task = new GetStudentJSON();
        // execute must be called on the main thread; the single argument becomes strings[0] in
        // doInBackground.
        task.execute(RowFor);
    }


    /**
     * Turns attendanceJson into AttendanceRecord rows appended to records, replacing each numeric
     * status with its display text.
     */
    protected void parseAttendance() {

        try {
            // Expects an object with a "resultsr" array whose rows carry date, full name, subject
            // and status keys.
            JSONObject jsonObj = new JSONObject(attendanceJson);
            // Getting JSON Array node
            attendanceResults = jsonObj.getJSONArray("resultsr");
            // looping through all rows
            for (int i = 0; i < attendanceResults.length(); i++) {
                // A row missing any of the four keys throws JSONException, which ends the loop;
                // rows added before it stay in records.
                JSONObject c = attendanceResults.getJSONObject(i);
                String date = c.getString("Datesr");
                String studentName = c.getString("fullNamesr");
                String studentSubject = c.getString("subjectTitlesr");
                String statusNumber = c.getString("statussr");

                currentRecord = new AttendanceRecord();
                currentRecord.setDate(date);
                currentRecord.setStudentName(studentName);
                currentRecord.setSubject(studentSubject);
                // Status codes mirror the ones sent in the request: "0" absence, "1" attendance,
                // "2" delay, "3" excused delay, "4" early leave. Any other code leaves the
                // attendance text unset.
                if (statusNumber.matches("0")) {
                    currentRecord.setAttendance(getString(R.string.Absence));
                } else if (statusNumber.matches("1")) {
                    currentRecord.setAttendance(getString(R.string.Attendence));
                } else if (statusNumber.matches("2")) {
                    currentRecord.setAttendance(getString(R.string.Delay));
                } else if (statusNumber.matches("3")) {
                    currentRecord.setAttendance(getString(R.string.ExcusedDelay));
                } else if (statusNumber.matches("4")) {
                    currentRecord.setAttendance(getString(R.string.EarlyCuting));
                }
                // Appends to the same list the adapter shows; the caller must call
                // notifyDataSetChanged afterward.
                records.add(currentRecord);
            }
        } catch (JSONException e) {
            // As with the member counts, JSON errors are logged and null pointers ignored, so the
            // list keeps whatever was parsed so far.
            e.printStackTrace();
        } catch (NullPointerException e) {

        }
    }

    /**
     * Posts the attendance filter to script in the background and fills records from the reply;
     * script is read from the closure, and the other five values go through execute.
     */
    private void fetchAttendance(String classID, final String script, String fromDate, String toDate, String status, String RowFor) {
        // Local task class, so it can read script and update the fragment's shared records and
        // adapter.
        class FetchAttendanceJSON extends AsyncTask<String, Void, String> {

            private Dialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Progress dialog shown on the main thread while the request runs.
                progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread after doInBackground, which is also after the click
                // handler has created reportAdapter.
                showResult(result);

            }

            @Override
            protected String doInBackground(String... strings) {

                // Indexes follow the execute call order: class id, start date, end date, status,
                // RowFor. This differs from the order of the method's parameters, where script
                // comes second.
                String classIDString = strings[0];
                String fromDateString = strings[1];
                String toDateString = strings[2];
                String statusString = strings[3];
                String rowFor = strings[4];

                // These five form field names are what the server script reads.
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("ClassID", classIDString));
                nameValuePairs.add(new BasicNameValuePair("fromDate", fromDateString));
                nameValuePairs.add(new BasicNameValuePair("toDate", toDateString));
                nameValuePairs.add(new BasicNameValuePair("selectStatus", statusString));
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));


                InputStream inputStream = null;
                String result = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + script);
                    // Encoded as UTF-8 so any non-ASCII text in the values is sent intact.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    // Read and rejoined exactly as in the member-count task.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null)
                            inputStream.close();
                    } catch (Exception squish) {
                    }
                }
                // Null means the request failed; showResult treats it as a network error.
                return result;
            }

            /**
             * Dismisses the progress dialog, then either reports a network error or parses the
             * rows and refreshes the list.
             */
            protected void showResult(String s) {
                progressDialog.dismiss();
                if (s == null) {
                    Toast.makeText(getActivity(), "" + getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // Stored in the shared field because parseAttendance reads its input from there.
                attendanceJson = s;
                parseAttendance();
                // Tells the open result dialog's list to redraw with the rows just appended.
                reportAdapter.notifyDataSetChanged();
            }
        }
        FetchAttendanceJSON task = new FetchAttendanceJSON();
        // Five arguments in the order doInBackground reads them.
        task.execute(classID, fromDate, toDate, status, RowFor);
    }


}
