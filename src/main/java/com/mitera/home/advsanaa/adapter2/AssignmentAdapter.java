/*
 * Binds a list of Event records to assignment cards and lets permitted users edit or delete each
 * one through dialogs that talk to the school server over HTTP POST. onBindViewHolder fills each
 * card, hides controls according to the stored role and wires the click handlers. The edit handler
 * opens a form whose class and subject choices are loaded by fetchClasses and fetchSubjects,
 * turned into shared fields by parseClasses and parseSubjects, and finally sent by
 * sendUpdateRequest. Deletion goes through sendDeleteRequest and the fragment's removeItem.
 * AssignmentFilter rebuilds the visible list from the full list by prefix. Every network call runs
 * in a local AsyncTask that shows a progress dialog and toasts a network error when nothing could
 * be read.
 */
package com.mitera.home.advsanaa.adapter2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.Login;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.fragments.SchoolAssignmentFragment;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentAdapter extends RecyclerView.Adapter<AssignmentAdapter.AssignmentViewHolder> {
    /**
     * The list currently shown. getItemCount and every bind read it, and AssignmentFilter replaces
     * its contents in place, so the list object the caller passed in is changed.
     */
    private List<Event> assignments;
    /**
     * The unfiltered source list. The filter only reads it, so it keeps every event whatever the
     * current query is.
     */
    private List<Event> allAssignments;
    /**
     * Loaded from the loginAndLogout store on each bind. The click handlers later read branch, id
     * and role from it, so they depend on a bind having already assigned it, which is true for any
     * card that can be clicked.
     */
    private SharedPreferences prefs;
    private Context context;
    private AssignmentFilter filter;
    private Activity activity;
    /**
     * Raw response bodies. Each fetch task's onPostExecute stores one here just before calling the
     * matching parse method, which reads it back.
     */
    String classesJson, subjectsJson;
    ArrayList<String> selectedItems;
    /**
     * Class ids chosen in the class dialog. The array is recreated empty each time that dialog
     * opens, and it is sent as a string inside the update payload.
     */
    JSONArray selectedClassIds = null;
    JSONArray subjectsArray = null;
    JSONArray classesArray = null;
    /**
     * Parallel lists: index i of subjectTitles is shown in the spinner, and index i of subjectIds
     * is the id sent for it. Index 0 holds a prompt entry whose id is "0".
     */
    private List<String> subjectTitles;
    private List<String> subjectIds;
    /**
     * The list view of the class dialog that is currently open. parseClasses attaches its adapter
     * here when the response arrives.
     */
    private ListView classListView;
    /**
     * Class rows stored as (id, name) tuples, kept in the same order as checkedStates.
     */
    private ArrayList<Tuple> classItems;
    /**
     * Check flags taken from the MultiSelectAdapter. They stay null until the class response is
     * parsed, and the Done handler's loop guard relies on that null.
     */
    private ArrayList<String> checkedStates;

    /**
     * The context is cast to Activity so the adapter can finish it when no login is stored. A
     * non-Activity context throws ClassCastException here.
     */
    public AssignmentAdapter(List<Event> assignments, List<Event> allAssignments, Context context) {
        this.assignments = assignments;
        this.allAssignments = allAssignments;
        // The filter is created once and bound to this adapter, so getFilter returns the same
        // instance every time.
        this.filter = new AssignmentFilter(this);
        this.context = context;
        this.activity = (Activity) context;
    }

    /**
     * Maps event fields onto the card. getTitle goes into the id field and is also the key sent on
     * delete and update. getPlace is shown as the title, getStartTime as the subject, getEndTime
     * as the deadline and getOrganizer as the teacher.
     */
    @Override
    public void onBindViewHolder(AssignmentViewHolder holder, final int position) {
        holder.idText.setText(assignments.get(position).getTitle());
        holder.titleText.setText(assignments.get(position).getPlace());
        holder.subjectText.setText(assignments.get(position).getStartTime());
        holder.deadlineText.setText(assignments.get(position).getEndTime());
        holder.teacherText.setText(assignments.get(position).getOrganizer());
        // Delete asks for confirmation first. Only the positive button starts the request.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle("تأكيد الحذف")
                        .setMessage("هل أنت متأكد أنك تريد حذف هذه الإضافة؟")
                        .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The request is started and the row is removed from the
                                // fragment's list straight away, without waiting for the server's
                                // reply. The reply appears later only as a toast. The position
                                // used is the one captured when this card was bound.
                                sendDeleteRequest(assignments.get(position).getTitle(), "Delete.php", "9D");
                                SchoolAssignmentFragment.removeItem(position);
                            }
                        })
                        .setNegativeButton("لا", new DialogInterface.OnClickListener() {
                            // The negative button needs no work, because the dialog closes itself
                            // on any button.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Add", Toast.LENGTH_LONG).show();
            }
        });
        // Add and download controls are hidden for every role, whatever listener they hold.
        holder.addButton.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.GONE);
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // This role check runs on every bind. Students and parents lose the edit and delete
        // buttons, while any other logged-in role keeps them as the layout defines them.
        prefs = this.context.getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        if (prefs.getString("log", "").equals("login")) {
            if (prefs.getString("role", "").equals("student")) {
                holder.editButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
            } else if (prefs.getString("role", "").equals("parent")) {
                holder.editButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
            }
        } else {
            // When no login is stored, the Login screen is started and the host activity is
            // finished, from inside binding.
            Intent intent = new Intent(this.context, Login.class);
            this.context.startActivity(intent);
            activity.finish();
        }
        // The edit listener is set for every role, but it can only be reached while the edit
        // button is visible.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit form is prefilled from the event: place as title, description as
                // details, end time as deadline. The class and subject choices start unselected
                // and must be made again.
                final Dialog editDialog = new Dialog(context);
                editDialog.setTitle(context.getString(R.string.EditAssignment));
                editDialog.setContentView(R.layout.edit_assignment);
                final TextView selectClassText = (TextView) editDialog.findViewById(R.id.txt_selectClass);
                final Spinner subjectSpinner = (Spinner) editDialog.findViewById(R.id.Sp_SubjectAssig);
                Button editAssignment = (Button) editDialog.findViewById(R.id.btn_EditAssig);
                final EditText editAssignTitle = (EditText) editDialog.findViewById(R.id.edit_AssignTitle);
                final EditText editAssignDetails = (EditText) editDialog.findViewById(R.id.edit_assignmentDetails);
                final TextView editAssignDeadLine = (TextView) editDialog.findViewById(R.id.txt_AssignDeadLine);
                editAssignTitle.setText(assignments.get(position).getPlace());
                editAssignDetails.setText(assignments.get(position).getDescription());
                editAssignDeadLine.setText(assignments.get(position).getEndTime());
                selectedItems = new ArrayList<String>();
                // A one-element array, so the Done handler (an inner class) can update the count
                // that the class label reports.
                final int[] selectedCount = {0};
                selectClassText.setText(context.getString(R.string.selectClass));
                selectClassText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each opening resets classItems, checkedStates and selectedClassIds, then
                        // starts fetchClasses. That call fills the list once its response is
                        // parsed; until then Done finds no check flags and selects nothing.
                        final Dialog choseClassesDialog = new Dialog(context);
                        choseClassesDialog.setTitle(context.getString(R.string.selectClass));
                        choseClassesDialog.setContentView(R.layout.dialog_absence);
                        classListView = (ListView) choseClassesDialog.findViewById(R.id.listView1);
                        Button done = (Button) choseClassesDialog.findViewById(R.id.btn_Select);
                        done.setVisibility(View.VISIBLE);
                        classItems = new ArrayList<>();
                        checkedStates = null;
                        selectedClassIds = new JSONArray();
                        // Branch, id and role come from the preferences read during bind and are
                        // passed in the order fetchClasses reads them.
                        fetchClasses("40S", prefs.getString("BranchName", ""), prefs.getString("id", ""), prefs.getString("role", ""));
                        done.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Counting restarts at zero and ids are written with put(index),
                                // so each press of Done writes from index 0. Example: flags
                                // Checked, Unchecked, Checked put the ids of items 0 and 2 at
                                // indexes 0 and 1, and the label becomes the Selected text, 2,
                                // then the Class text.
                                selectedCount[0] = 0;
                                try {
                                    for (int i = 0; checkedStates != null && i < checkedStates.size(); i++) {
                                        // matches needs the whole string to fit the pattern, so
                                        // only the exact value Checked counts.
                                        if (checkedStates.get(i).matches("Checked")) {
                                            Tuple item = classItems.get(i);
                                            selectedClassIds.put(selectedCount[0], item.getFirst());
                                            selectedCount[0]++;
                                        }
                                    }
                                    // Changing this label away from the selectClass prompt is what
                                    // the save handler later checks to decide that classes were
                                    // picked.
                                    selectClassText.setText(context.getString(R.string.Selected) + " " + selectedCount[0] + " " + context.getString(R.string.Class));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The dialog closes even when a JSONException cuts the loop short,
                                // and in that case the label is left unchanged.
                                choseClassesDialog.dismiss();
                            }
                        });
                        choseClassesDialog.show();
                    }
                });
                // The subject lists are rebuilt for every edit dialog with the prompt at index 0.
                // fetchSubjects then appends server subjects after it when its response arrives.
                subjectTitles = new ArrayList<>();
                subjectIds = new ArrayList<>();
                subjectTitles.add(context.getString(R.string.selectSubject));
                subjectIds.add("0");
                fetchSubjects("56S", prefs.getString("BranchName", ""), prefs.getString("role", ""), prefs.getString("id", ""), "Select.php");
                // The spinner's ArrayAdapter is built on the same subjectTitles list object that
                // parseSubjects later appends to.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, subjectTitles);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                subjectSpinner.setAdapter(dataAdapter);
                editAssignDeadLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog DialogDate = new Dialog(context);
                        DialogDate.setTitle(R.string.Deadline);
                        DialogDate.setContentView(R.layout.des_dialog_date);
                        final DatePicker datePicker = (DatePicker) DialogDate.findViewById(R.id.datePickerFromdate);
                        Button selectDate = (Button) DialogDate.findViewById(R.id.btn_selectDate);
                        selectDate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Day and month are zero-padded to two digits, and DatePicker
                                // months count from 0, so one is added first. Example: month index
                                // 2 and day 5 give 03 and 05, so the text reads year-03-05.
                                String mDay = String.valueOf(datePicker.getDayOfMonth());

                                if (mDay.length() == 1) {
                                    mDay = "0".concat(mDay);
                                }
                                String mMon = String.valueOf(datePicker.getMonth() + 1);
                                if (mMon.length() == 1) {
                                    if (mMon.matches("0")) {
                                        mMon = "12";
                                    } else {
                                        mMon = "0".concat(mMon);
                                    }
                                } else if (mMon.matches("00")) {
                                    mMon = "12";
                                }
                                String mYear = String.valueOf(datePicker.getYear());

                                // The result joins year, month and day with hyphens. It is the
                                // text shown in the deadline field and sent as AssignDeadLine.
                                String DeadLineDate = mYear.concat("-").concat(mMon).concat("-").concat(mDay);
                                editAssignDeadLine.setText(DeadLineDate);
                                DialogDate.dismiss();
                            }
                        });
                        DialogDate.show();
                    }
                });
                editAssignment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checks run in order: title, details, deadline, classes, subject. The
                        // first one that fails shows its toast. matches("") is true only for an
                        // empty string, so a title made of spaces passes.
                        if (!editAssignTitle.getText().toString().matches("")) {
                            if (!editAssignDetails.getText().toString().matches("")) {
                                if (!editAssignDeadLine.getText().toString().matches("")) {
                                    // Class selection is detected by the label no longer equalling
                                    // the selectClass prompt. That happens once Done has been
                                    // pressed, even with zero classes checked.
                                    if (!selectClassText.getText().toString().matches(context.getString(R.string.selectClass))) {
                                        // For an ArrayAdapter the item id is the position, so id 0
                                        // means the prompt entry is still selected. The same value
                                        // indexes subjectIds and subjectTitles below.
                                        if ((int) subjectSpinner.getSelectedItemId() != 0) {
                                            // The payload has the shape {"AssignData":[{...}]}
                                            // with a single object. ClassID holds the class id
                                            // array as a JSON string, not as a nested array.
                                            JSONArray jA = new JSONArray();
                                            final JSONObject obj = new JSONObject();
                                            try {
                                                JSONObject object = new JSONObject();
                                                object.put("id", assignments.get(position).getTitle());
                                                object.put("AssignTitle", editAssignTitle.getText().toString());
                                                object.put("SubjectsID", subjectIds.get((int) subjectSpinner.getSelectedItemId()));
                                                // The teacher id is carried over unchanged from the
                                                // event's category field.
                                                object.put("TeachersID", assignments.get(position).getCategory());
                                                object.put("ClassID", selectedClassIds.toString());
                                                object.put("AssignDetails", editAssignDetails.getText().toString());
                                                object.put("AssignDeadLine", editAssignDeadLine.getText().toString());
                                                jA.put(object);
                                                obj.put("AssignData", jA);
                                                // The update request runs asynchronously. The local
                                                // event and card are changed right after it starts,
                                                // not after the server confirms.
                                                sendUpdateRequest(obj.toString(), "7U", prefs.getString("BranchName", ""), "Update.php");
                                                assignments.get(position).setPlace(editAssignTitle.getText().toString());
                                                // The subject column shows the chosen subject's
                                                // title, so the event's start time field is
                                                // overwritten with that title.
                                                assignments.get(position).setStartTime(subjectTitles.get((int) subjectSpinner.getSelectedItemId()));
                                                assignments.get(position).setEndTime(editAssignDeadLine.getText().toString());
                                                assignments.get(position).setDescription(editAssignDetails.getText().toString());
                                                // Only this card is rebound, so the edited values
                                                // appear without redrawing the whole list.
                                                notifyItemChanged(position);
                                                editDialog.dismiss();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            Toast.makeText(context, context.getString(R.string.selectSubject), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.selectClass), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(context, context.getString(R.string.InsertAssignmentDeadline), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context, context.getString(R.string.InsertAssignmentDetails), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.InsertAssignmentTitle), Toast.LENGTH_LONG).show();
                        }

                    }
                });
                editDialog.show();
            }
        });
    }

    /**
     * Inflates the card layout with attachToRoot set to false, because RecyclerView attaches the
     * view itself.
     */
    @Override
    public AssignmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_assignments, parent, false);
        return new AssignmentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count follows the shown list, so it shrinks after a narrowing filter.
        return assignments.size();
    }

    /**
     * Returns the single filter created in the constructor. Calling filter(text) on it runs
     * performFiltering on a worker thread and publishResults on the main thread.
     */
    public AssignmentFilter getFilter() {
        return filter;
    }

    /**
     * Posts SAID (the event's title value) and RowFor to the given script under
     * MainActivity.domain. execute passes id and rowFor, and doInBackground reads them back at
     * indexes 0 and 1.
     */
    private void sendDeleteRequest(String id, String phpFile, String rowFor) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private Dialog loadingDialog;

            @Override
            protected String doInBackground(String... params) {
                String paramId = params[0];
                String paramRowFor = params[1];

                HttpClient httpClient = new DefaultHttpClient();
                // phpFile is read from the enclosing method's parameter, which a local class may
                // capture because it is never reassigned.
                HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + phpFile);
                // The initial capacity of 1 is only a hint; the list grows to hold both pairs.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("SAID", paramId));
                nameValuePairs.add(new BasicNameValuePair("RowFor", paramRowFor));
                InputStream inputStream = null;
                String result = null;
                try {
                    // With no charset given, the form entity uses the library's default encoding,
                    // whereas sendUpdateRequest asks for UTF-8.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();

                    inputStream = entity.getContent();
                    // The body is decoded as UTF-8 and read line by line, with a newline added
                    // after each line, so the result ends in a newline that onPostExecute trims.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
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
                    // The stream is closed in finally so it is released on both the success and
                    // the error path. A failure to close is ignored.
                    try {
                        if (inputStream != null) inputStream.close();
                    } catch (Exception squish) {
                    }
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog is shown on the main thread before the request and dismissed
                // first in onPostExecute, whatever the outcome.
                loadingDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }

            @Override
            protected void onPostExecute(String result) {
                loadingDialog.dismiss();
                if (result == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                String s = result.trim();
                // The server's reply text is shown as is once surrounding whitespace is trimmed.
                Toast.makeText(context, "" + s, Toast.LENGTH_LONG).show();
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(id, rowFor);
    }

    /**
     * Posts the JSON payload with RowFor and BranchName. The argument order in execute matches the
     * params indexes 0 to 2 read in doInBackground.
     */
    private void sendUpdateRequest(String json, String rowFor, String branchName, String phpFile) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private Dialog loadingDialog;

            @Override
            protected String doInBackground(String... params) {
                String paramJSON = params[0];
                String paramRowFor = params[1];
                String paramBranchName = params[2];

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + phpFile);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("JSON", paramJSON));
                nameValuePairs.add(new BasicNameValuePair("RowFor", paramRowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", paramBranchName));
                InputStream inputStream = null;
                String result = null;
                try {
                    // UTF-8 is named here, so non-Latin text in titles and details is
                    // percent-encoded from UTF-8 bytes.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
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
                        if (inputStream != null) inputStream.close();
                    } catch (Exception squish) {
                    }
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }

            @Override
            protected void onPostExecute(String result) {
                loadingDialog.dismiss();
                if (result == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                String s = result.trim();
                Toast.makeText(context, "" + s, Toast.LENGTH_LONG).show();
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(json, rowFor, branchName);
    }

    /**
     * Reads {"result":[{"id":..,"subjectTitle":..},...]} and appends each pair to subjectTitles
     * and subjectIds together, keeping them index-aligned after the prompt entry. A JSONException,
     * such as a missing key or a body that is not JSON, stops the loop and keeps what was added
     * before it.
     */
    protected void parseSubjects() {
        try {
            JSONObject obj = new JSONObject(subjectsJson);
            subjectsArray = obj.getJSONArray("result");

            for (int i = 0; i < subjectsArray.length(); i++) {
                JSONObject c = subjectsArray.getJSONObject(i);
                String id = c.getString("id");
                String subjectTitle = c.getString("subjectTitle");
                subjectTitles.add(subjectTitle);
                subjectIds.add(id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts RowFor, BranchName, role and id to the given script and passes the body to
     * parseSubjects on the main thread. The caller passes role before id, matching the index order
     * read in doInBackground.
     */
    private void fetchSubjects(String rowFor, String branchName, String role, String id, String phpFile) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private Dialog loadingDialog;

            @Override
            protected String doInBackground(String... params) {
                String paramRowFor = params[0];
                String paramBranchName = params[1];
                String paramrole = params[2];
                String paramid = params[3];
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + phpFile);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("RowFor", paramRowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", paramBranchName));
                nameValuePairs.add(new BasicNameValuePair("role", paramrole));
                nameValuePairs.add(new BasicNameValuePair("id", paramid));
                InputStream inputStream = null;
                String result = null;
                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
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
                        if (inputStream != null) inputStream.close();
                    } catch (Exception squish) {
                    }
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }

            @Override
            protected void onPostExecute(String result) {
                loadingDialog.dismiss();
                if (result == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // The body goes into the shared field first, because parseSubjects takes no
                // argument and reads it from there.
                subjectsJson = result;
                parseSubjects();
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(rowFor, branchName, role, id);
    }

    /**
     * Turns each result entry into a Tuple with id as first and className as second. It then
     * attaches a MultiSelectAdapter over these tuples to the open dialog's list view and keeps
     * that adapter's check flags, so checkedStates and classItems share indexes. On a
     * JSONException the adapter is not attached and checkedStates stays null.
     */
    protected void parseClasses() {
        try {
            JSONObject obj = new JSONObject(classesJson);
            classesArray = obj.getJSONArray("result");
            for (int i = 0; i < classesArray.length(); i++) {
                JSONObject c = classesArray.getJSONObject(i);
                String id = c.getString("id");
                final String className = c.getString("className");
                Tuple t = new Tuple();
                t.setFirst(id);
                t.setSecond(className);
                classItems.add(t);
            }
            MultiSelectAdapter adapter = new MultiSelectAdapter(context, classItems);
            classListView.setAdapter(adapter);
            // The Done handler reads these flags by index into classItems, so they must come from
            // the adapter built on this same list.
            checkedStates = adapter.getCheckedStates();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request pattern as fetchSubjects, but the script is fixed to Select.php and id comes
     * before role. The body is stored in classesJson and parsed by parseClasses.
     */
    private void fetchClasses(String rowFor, String branchName, String id, String role) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private Dialog loadingDialog;

            @Override
            protected String doInBackground(String... params) {
                String paramRowFor = params[0];
                String paramBranchName = params[1];
                String paramId = params[2];
                String paramRole = params[3];
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/Select.php");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("RowFor", paramRowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", paramBranchName));
                nameValuePairs.add(new BasicNameValuePair("id", paramId));
                nameValuePairs.add(new BasicNameValuePair("role", paramRole));
                InputStream inputStream = null;
                String result = null;
                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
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
                        if (inputStream != null) inputStream.close();
                    } catch (Exception squish) {
                    }
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }

            @Override
            protected void onPostExecute(String result) {
                loadingDialog.dismiss();
                if (result == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                classesJson = result;
                parseClasses();
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(rowFor, branchName, id, role);
    }

    /**
     * Filter bound to this adapter. It reads allAssignments and rewrites assignments, the list the
     * RecyclerView shows.
     */
    public class AssignmentFilter extends Filter {
        private AssignmentAdapter adapter;

        private AssignmentFilter(AssignmentAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        /**
         * An empty query returns every event. Otherwise the query is lower-cased and trimmed, and
         * an event matches when its lower-cased place starts with it. Example: "Ma " becomes "ma",
         * which matches a place of "Math test" but not "Homework math". The result is always built
         * from allAssignments, so an earlier query does not narrow a later one.
         */
        @Override
        protected Filter.FilterResults performFiltering(CharSequence charSequence) {
            final List<Event> filtered = new ArrayList<>();
            Filter.FilterResults results = new Filter.FilterResults();
            if (charSequence.length() == 0) {
                filtered.addAll(allAssignments);
            } else {
                String filterPattern = charSequence.toString().toLowerCase().trim();
                for (Event event : allAssignments) {
                    if (event.getPlace().toLowerCase().startsWith(filterPattern)) {
                        filtered.add(event);
                    }
                }
            }
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        /**
         * Replaces the shown list's contents with the filtered events and redraws all cards. The
         * list object itself stays the same, so any other holder of it sees the change.
         */
        @Override
        protected void publishResults(CharSequence contraint, Filter.FilterResults results) {
            assignments.clear();
            assignments.addAll((List<Event>) results.values);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the card's views once per inflated card, so binding only sets text, visibility and
     * listeners.
     */
    public class AssignmentViewHolder extends RecyclerView.ViewHolder {
        private TextView idText;
        private TextView titleText;
        private ImageButton editButton;
        private CardView cardView;
        private TextView subjectText;
        private TextView deadlineText;
        private TextView teacherText;
        private ImageButton deleteButton;
        private ImageButton addButton;
        private ImageButton downloadButton;
        public View itemView;

        public AssignmentViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            cardView = (CardView) itemView.findViewById(R.id.cv_SchoolAssignment);
            idText = (TextView) itemView.findViewById(R.id.text_id_SchoolAssignment);
            titleText = (TextView) itemView.findViewById(R.id.text_AssignTitle);
            subjectText = (TextView) itemView.findViewById(R.id.text_subjectTitle);
            deadlineText = (TextView) itemView.findViewById(R.id.text_AssignDeadLine);
            teacherText = (TextView) itemView.findViewById(R.id.txt_TeacherName);
            editButton = (ImageButton) itemView.findViewById(R.id.btn_edit_SchoolAssignment);
            deleteButton = (ImageButton) itemView.findViewById(R.id.btn_delete_SchoolAssignment);
            addButton = (ImageButton) itemView.findViewById(R.id.btn_add_SchoolAssignment);
            downloadButton = (ImageButton) itemView.findViewById(R.id.btn_download_SchoolAssignment);
        }

        /**
         * Adds the title text to the default description for easier reading in logs.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + titleText.getText() + "'";
        }
    }

}
