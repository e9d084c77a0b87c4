/*
 * Shows a form for creating a news item, or editing an existing one, with a title, content, target
 * roles, target classes and a news date, and posts it to a server script. onCreateView picks the
 * mode: a null argument Bundle means add mode, and any Bundle means edit mode with the fields and
 * the stored role codes and class ids filled in. onClick sends taps to a date dialog, a role
 * multi-select dialog, a class picker or submitNews. The class picker first fetches the class list
 * in loadClassList, then builds its dialog in showClassDialog. The confirm buttons of the two
 * dialogs set the selectedRoles and selectedClasses fields, and submitNews reads them to build a
 * {"news":[...]} payload that sendRequest posts on a background AsyncTask.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter.MultiSelectAdapter;
import com.mitera.home.advsanaa.adapter2.ClassItem;
import com.mitera.home.advsanaa.b.Session;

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
 * The fragment is its own click listener, so onClick tells the date label, class label, role label
 * and save button apart by view id.
 */
public class AddEditNewsFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    /**
     * Holds the inflated root layout. The dialog methods declare their own local view variables,
     * which hide this field inside them.
     */
    View view;

    private EditText newsTitle, newsContent;
    private TextView txt_class, txt_newsFor, txt_Address, txt_date;
    private Button btnSave;

    /**
     * Role options shown in the role dialog. They are rebuilt from scratch each time
     * openRolePicker runs, so ticks that were never confirmed are lost.
     */
    private ArrayList<Session> forItems;
    /**
     * A copy of forItems that the adapter receives as its displayed list. The search filter
     * narrows this list while forItems keeps every option.
     */
    private ArrayList<Session> forFiltered;
    /**
     * Role codes from the arguments, set only in edit mode. They are compared with the ParentsE,
     * teachersE and studentE strings, not with the display names.
     */
    private ArrayList<String> forRoles;

    /**
     * Classes parsed from the server reply each time the class dialog opens. Each Session holds
     * the class name as its token and the class id as its url.
     */
    private ArrayList<Session> classes;
    private ArrayList<Session> filteredClasses;
    /**
     * Class ids stored with the news, read from the arguments and set only in edit mode. They
     * preselect classes in the dialog and are the fallback payload when no new class choice was
     * confirmed.
     */
    private ArrayList<ClassItem> ClassIds;
    /**
     * Stays null until the class dialog's Select button runs, then holds copies of the ticked
     * classes.
     */
    private ArrayList<Session> selectedClasses;
    /**
     * The "result" array from the last parsed class list response.
     */
    JSONArray result = null;
    RecyclerView classes_rcv;

    Activity activity;
    Bundle arguments;

    /**
     * Set only in edit mode, from the "newsID" argument, and sent as the string field "Id" in the
     * update payload.
     */
    int newsId;

    /**
     * classJson holds the raw class list response. LoadClassRequest.onPostExecute stores it just
     * before it calls showClassDialog, which parses it.
     */
    String errorMessage = null, classJson;
    /**
     * A string flag, "yes" or "no", rather than a boolean. It turns "yes" only when arguments
     * exist, and it chooses between update and insert in submitNews and between preselection and a
     * blank list in both pickers.
     */
    String edit = "no";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_add_edit_newslist, container, false);

        newsTitle = view.findViewById(R.id.edit_newsTitle);
        newsContent = view.findViewById(R.id.edit_newsContent);
        txt_class = view.findViewById(R.id.txt_Class);
        txt_newsFor = view.findViewById(R.id.txt_newsFor);
        txt_Address = view.findViewById(R.id.txt_Address);
        txt_date = (TextView) view.findViewById(R.id.txt_date);
        btnSave = view.findViewById(R.id.btn_add_edit_newsList);

        txt_class.setOnClickListener(this);
        txt_newsFor.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        txt_date.setOnClickListener(this);


        // The host activity. Its resources give the label strings, and the background tasks also
        // use it to look up the network error text.
        activity = (Activity) getContext();
        arguments = getArguments();

        // The add mode labels are set first and then overwritten in the edit branch below, so add
        // mode needs no else branch.
        txt_Address.setText(activity.getResources().getString(R.string.Add_News));
        btnSave.setText(activity.getResources().getString(R.string.Add_News));

        // Any Bundle at all switches to edit mode. The code reads the keys newsID, newsTitle,
        // newsText, newsFor (a string list), classId (a parcelable ClassItem list) and newsDate.
        if(arguments != null) {

            txt_Address.setText(activity.getResources().getString(R.string.EditNews));
            btnSave.setText(activity.getResources().getString(R.string.EditNews));
            edit = "yes";

            newsId = arguments.getInt("newsID");

            newsTitle.setText(arguments.getString("newsTitle"));
            newsContent.setText(arguments.getString("newsText"));

            forRoles = arguments.getStringArrayList("newsFor");
            // The label shows a count built from resource strings. With two stored roles it reads
            // selectNumber, then "2", then For. submitNews only checks that this label is
            // non-empty, not the selection lists themselves.
            txt_newsFor.setText(getString(R.string.selectNumber) + " " + forRoles.size() + " " + getString(R.string.For));

            ClassIds = arguments.getParcelableArrayList("classId");
            txt_class.setText(getString(R.string.selectNumber) + " " + ClassIds.size() + " " + getString(R.string.Classes));

            // The stored date text is shown as it is. Dates chosen in the picker are written as
            // MM/dd/yyyy, and the same text is later sent as both newsDate and newsDateInt.
            txt_date.setText(arguments.getString("newsDate"));

        }

        return view;

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.txt_date:

                openDatePicker();

                break;

            case R.id.txt_Class:

                openClassPicker();

                break;

            case R.id.txt_newsFor:

                openRolePicker();

                break;

            case R.id.btn_add_edit_newsList:

                submitNews();

                break;

            default:
                break;

        }

    }

    /**
     * Both branches check five fields in a fixed order: title, content, roles label, classes label
     * and date label. The first empty one gets a toast and nothing is sent, so at most one message
     * shows per tap.
     */
    private void submitNews() {
        //تعديل خبر
        if(edit.equals("yes")) {
            if (newsTitle.getText().toString().equals(""))
                Toast.makeText(getContext(), "" + getString(R.string.EnterNewsTitle), Toast.LENGTH_LONG).show();
            else if (newsContent.getText().toString().equals(""))
                Toast.makeText(getContext(), "" + getString(R.string.EnterNewsContent), Toast.LENGTH_LONG).show();
            else if (txt_newsFor.getText().toString().equals(""))
                Toast.makeText(getContext(), "" + getActivity().getResources().getString(R.string.selectRole), Toast.LENGTH_LONG).show();
            else if (txt_class.getText().toString().equals(""))
                Toast.makeText(getActivity(), activity.getResources().getString(R.string.selectClass), Toast.LENGTH_LONG).show();
            else if (txt_date.getText().toString().equals(""))
                Toast.makeText(getActivity(), activity.getResources().getString(R.string.selectDate), Toast.LENGTH_LONG).show();
            else {
                try {
                    JSONArray classesJsonArray = new JSONArray();
                    JSONArray rolesJsonArray = new JSONArray();
                    // In edit mode a role dialog that was never confirmed leaves selectedRoles
                    // null, so the stored forRoles codes are sent unchanged. Otherwise each
                    // display token is mapped back to a code: Parents to ParentsE, Teachers to
                    // teachersE, and any other token to studentE.
                    if (selectedRoles == null)
                        rolesJsonArray = new JSONArray(forRoles);
                    else for (int i = 0; i < selectedRoles.size(); i++)
                        rolesJsonArray.put(selectedRoles.get(i).getToken().equals(getString(R.string.Parents))?getString(R.string.ParentsE):selectedRoles.get(i).getToken().equals(getString(R.string.Teachers))?getString(R.string.teachersE):getString(R.string.studentE));
                    // The same fallback applies to classes. Stored ClassItem ids are used when the
                    // class dialog was never confirmed, and the Session url of each chosen class
                    // is used otherwise.
                    if (selectedClasses == null)
                        for (ClassItem classItem : ClassIds) classesJsonArray.put(classItem.getId());
                    else for (int i = 0; i < selectedClasses.size(); i++)
                        classesJsonArray.put(selectedClasses.get(i).getUrl());

                    //creation date
                    Calendar c = Calendar.getInstance();
                    // The date is formatted as a two-digit month, two-digit day and four-digit
                    // year, separated by slashes. This matches the format the date picker writes
                    // into txt_date.
                    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                    String creation_date = df.format(c.getTime());


                    JSONArray jsonArray = new JSONArray();
                    JSONObject mainObject = new JSONObject();
                    JSONObject jsonObject = new JSONObject();
                    // classId and newsFor are JSON arrays turned into strings first, so the server
                    // gets array text such as ["3","7"] as a string value, not as a nested array.
                    jsonObject.put("Id", String.valueOf(newsId));
                    jsonObject.put("classId", classesJsonArray.toString());
                    jsonObject.put("newsFor", rolesJsonArray.toString());
                    jsonObject.put("newsTitle", newsTitle.getText().toString());
                    jsonObject.put("newsText", newsContent.getText().toString());
                    // newsDate and newsDateInt both carry the same label text. creationDate,
                    // date_modified and sys_date all carry today's formatted date.
                    jsonObject.put("newsDate", txt_date.getText().toString());
                    jsonObject.put("creationDate", creation_date);
                    jsonObject.put("newsDateInt", txt_date.getText().toString());
                    jsonObject.put("date_modified", creation_date);
                    jsonObject.put("sys_date", creation_date);

                    // The object is wrapped as {"news":[object]} and sent with the row code "12U"
                    // to Update.php.
                    jsonArray.put(jsonObject);
                    mainObject.put("news", jsonArray);
                    sendRequest(mainObject.toString(),"12U","Update.php");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Add mode runs the same five checks in the same order as edit mode.
            if (newsTitle.getText().toString().equals(""))
                Toast.makeText(getContext(), "" + getString(R.string.EnterNewsTitle), Toast.LENGTH_LONG).show();
            else if (newsContent.getText().toString().equals(""))
                Toast.makeText(getContext(), "" + getString(R.string.EnterNewsContent), Toast.LENGTH_LONG).show();
            else if (txt_newsFor.getText().toString().equals(""))
                Toast.makeText(getContext(), "" + getActivity().getResources().getString(R.string.selectRole), Toast.LENGTH_LONG).show();
            else if (txt_class.getText().toString().equals(""))
                Toast.makeText(getActivity(), activity.getResources().getString(R.string.selectClass), Toast.LENGTH_LONG).show();
            else if (txt_date.getText().toString().equals(""))
                Toast.makeText(getActivity(), activity.getResources().getString(R.string.selectDate), Toast.LENGTH_LONG).show();
            else {
                try {
                    JSONArray classesJsonArray = new JSONArray();
                    JSONArray rolesJsonArray = new JSONArray();
                    // There is no null fallback here. Add mode reads selectedRoles and
                    // selectedClasses directly, so it expects both dialogs to have been confirmed
                    // before the save button is tapped.
                    for (int i = 0; i < selectedRoles.size(); i++)
                        rolesJsonArray.put(selectedRoles.get(i).getToken().equals(getString(R.string.Parents))?getString(R.string.ParentsE):selectedRoles.get(i).getToken().equals(getString(R.string.Teachers))?getString(R.string.teachersE):getString(R.string.studentE));
                    for (int i = 0; i < selectedClasses.size(); i++)
                        classesJsonArray.put(selectedClasses.get(i).getUrl());

                    //creation date
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                    String creation_date = df.format(c.getTime());


                    JSONArray jsonArray = new JSONArray();
                    JSONObject mainObject = new JSONObject();
                    JSONObject jsonObject = new JSONObject();
                    // The insert payload has the same fields as the update one, minus "Id".
                    jsonObject.put("classId", classesJsonArray.toString());
                    jsonObject.put("newsFor", rolesJsonArray.toString());
                    jsonObject.put("newsTitle", newsTitle.getText().toString());
                    jsonObject.put("newsText", newsContent.getText().toString());
                    jsonObject.put("newsDate", txt_date.getText().toString());
                    jsonObject.put("creationDate", creation_date);
                    jsonObject.put("newsDateInt", txt_date.getText().toString());
                    jsonObject.put("date_modified", creation_date);
                    jsonObject.put("sys_date", creation_date);

                    jsonArray.put(jsonObject);
                    mainObject.put("news", jsonArray);
                    // Sent with the row code "8I" to Insert.php.
                    sendRequest(mainObject.toString(),"8I","Insert.php");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opening the class picker only starts the network fetch. The dialog appears later in
     * LoadClassRequest.onPostExecute, and the list is fetched again on every tap.
     */
    private void openClassPicker() {

           loadClassList("40S", "Select.php");

    }

    /**
     * Null until the role dialog's Select button runs. Each confirm replaces it with a new list.
     */
    private ArrayList<Session> selectedRoles;
    private void openRolePicker() {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
        android.support.v7.app.AlertDialog dialog = builder.create();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_multiselect, null);
        dialog.setView(view);
        TextView title = new TextView(getContext());
        title.setText(R.string.selectRole);
        title.setBackgroundColor(Color.DKGRAY);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        // A plain TextView serves as the dialog title so its colour, padding and size can be set
        // here. The class and date dialogs repeat the same styling.
        dialog.setCustomTitle(title);

        EditText search = (EditText) view.findViewById(R.id.edit_search);
        Button btnSelect = (Button) view.findViewById(R.id.btn_Select);
        Button btnCancel = (Button) view.findViewById(R.id.btn_Cancel);
        RecyclerView clsRcv = (RecyclerView) view.findViewById(R.id.rcv);

        // Add mode lists the three roles unticked, in the order Parents, Teachers, Students.
        if(edit.equals("no")) {
            forItems = new ArrayList<>();

            Session session = new Session();
            session.setActive(false);
            session.setToken(getString(R.string.Parents));
            forItems.add(session);

            session = new Session();
            session.setActive(false);
            session.setToken(getString(R.string.Teachers));
            forItems.add(session);

            session = new Session();
            session.setActive(false);
            session.setToken(getString(R.string.Students));
            forItems.add(session);
        }else {
            forItems = new ArrayList<>();

            // Roles already stored with the news are marked as selected
            for(int i = 0; i < 3; i++) {
                Session session = new Session();
                if(i<forRoles.size()) {
                    if (forRoles.get(i).equals(getString(R.string.ParentsE))) {
                        session.setActive(true);
                        session.setToken(getString(R.string.Parents));
                    } else if (forRoles.get(i).equals(getString(R.string.teachersE))) {
                        session.setActive(true);
                        session.setToken(getString(R.string.Teachers));
                    } else if(forRoles.get(i).equals(getString(R.string.studentE))) {
                        session.setActive(true);
                        session.setToken(getString(R.string.Students));
                    }
                    forItems.add(session);
                }
            }

            // Each role missing after the stored codes is appended unticked. With only Teachers
            // stored, the list becomes ticked Teachers, then Parents and Students, so the order
            // differs from add mode.
            String Parents = "no";
            for(int i = 0; i < forItems.size(); i++) {
                if(forItems.get(i).getToken().equals(getString(R.string.Parents)))
                    Parents = "yes";
            }

            if(Parents.equals("no")) {
                Session session = new Session();
                session.setActive(false);
                session.setToken(getString(R.string.Parents));
                forItems.add(session);
            }

            String Teachers = "no";
            for(int i = 0; i < forItems.size(); i++) {
                if(forItems.get(i).getToken().equals(getString(R.string.Teachers)))
                    Teachers = "yes";
            }

            if(Teachers.equals("no")) {
                Session session = new Session();
                session.setActive(false);
                session.setToken(getString(R.string.Teachers));
                forItems.add(session);
            }

            String Students = "no";
            for(int i = 0; i < forItems.size(); i++) {
                if(forItems.get(i).getToken().equals(getString(R.string.Students)))
                    Students = "yes";
            }

            if(Students.equals("no")) {
                Session session = new Session();
                session.setActive(false);
                session.setToken(getString(R.string.Students));
                forItems.add(session);
            }

        }

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        clsRcv.setLayoutManager(manager);
        forFiltered = new ArrayList<>();
        forFiltered.addAll(forItems);
        // The adapter gets the displayed list and the full list. The search box below filters on
        // every keystroke.
        final MultiSelectAdapter adapter = new MultiSelectAdapter(forFiltered, forItems, getContext());
        clsRcv.setAdapter(adapter);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each ticked item in the adapter's items is copied into a new Session holding
                // only the token and the active flag.
                selectedRoles = new ArrayList<Session>();
                for(int i = 0; i < forFiltered.size(); i++) {
                    if(adapter.getItems().get(i).getActive()) {
                        Session session;
                        session = new Session();
                        session.setActive(adapter.getItems().get(i).getActive());
                        session.setToken(adapter.getItems().get(i).getToken());
                        selectedRoles.add(session);
                    }
                }

                // Only a non-empty choice closes the dialog and updates the role count label.
                if(selectedRoles.size() != 0) {
                    dialog.dismiss();
                    txt_newsFor.setText(getString(R.string.selectNumber) + " " + selectedRoles.size() + " " + getString(R.string.For));
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves selectedRoles as it was, so an earlier confirmed choice still
                // applies at save time.
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Runs the POST on an AsyncTask defined inside this method. data and rowFor go in as execute
     * parameters, while phpFile is read from the enclosing method's parameter.
     */
    private void sendRequest(String data, String rowFor, String phpFile){

        class SendRequest extends AsyncTask<String,Void,String> {

            private Dialog loadingDialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {

                    // A modal progress dialog covers the form while the request runs, and
                    // onPostExecute dismisses it. Any exception while showing it is ignored.
                    loadingDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");

                } catch (Exception e){}

            }

            @Override
            protected String doInBackground(String... params) {
                BufferedReader reader=null;
                String result = null;

                String json = params[0];
                String rowFor = params[1];

                // The form body has two fields, JSON holding the payload text and RowFor holding
                // the row code, URL-encoded as UTF-8.
                List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
                pairs.add(new BasicNameValuePair("JSON", json));
                pairs.add(new BasicNameValuePair("RowFor", rowFor));

                InputStream is = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // The URL is built from MainActivity.domain plus a fixed path and the script
                    // name, so every script sits under the same base path.
                    HttpPost httpPost = new HttpPost("https://"+ MainActivity.domain+"/advsanaa/schoolphp/"+phpFile);


                    httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                    // The whole reply is read line by line with a newline added after each line.
                    // onPostExecute trims the extra whitespace.
                    reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (RuntimeException e) {
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                } catch (HttpHostConnectException e){
                    errorMessage = activity.getResources().getString(R.string.NetworkError);


                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (Exception ex) {

                }
                finally {
                    // The stream is closed whether or not the read worked, and errors from closing
                    // are ignored.
                    try {
                        if (is != null) {
                            is.close();
                        }

                    } catch (Exception ex) {

                    }
                }
                return result;

            }

            @Override
            protected void onPostExecute(String result) {

                    // A null result means any failure and shows the generic network error.
                    // Otherwise the server's trimmed reply is shown as-is, and it is not checked
                    // for success.
                    loadingDialog.dismiss();
                    if (result == null) {
                        Toast.makeText(getActivity(), getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                        return;
                    }
                    String trimmed = result.trim();
                    Toast.makeText(getActivity(), ""+trimmed, Toast.LENGTH_LONG).show();
            }
    }
        SendRequest sa =  new SendRequest();
        sa.execute(data,rowFor);


    }

    /**
     * Shows a DatePicker in a dialog. Only OK writes a date, and Cancel leaves txt_date unchanged.
     */
    private void openDatePicker() {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
        android.support.v7.app.AlertDialog dialog = builder.create();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_date, null);
        dialog.setView(view);
        TextView title = new TextView(getContext());
        title.setText(R.string.Select_BirthDate);
        title.setBackgroundColor(Color.DKGRAY);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        dialog.setCustomTitle(title);

        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        Button btnOK = (Button) view.findViewById(R.id.btn_OK);
        Button btnCancel = (Button) view.findViewById(R.id.btn_Cancel);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar calendar = Calendar.getInstance();
                // DatePicker months start at zero, like Calendar months, so the value is passed
                // through unchanged. The time of day stays the current time, but only the date is
                // formatted.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

                SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                String selectedDate = df.format(calendar.getTime());
                // This text is what submitNews checks for emptiness and sends as newsDate.
                txt_date.setText(selectedDate);

                dialog.dismiss();

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();

    }

    /**
     * Expects classJson shaped like {"result":[{"id":...,"className":...}]}. A JSON error prints a
     * stack trace and a NullPointerException is ignored, so in both cases no dialog appears.
     */
    protected void showClassDialog() {
        try {
            JSONObject jsonObject = new JSONObject(classJson);
            classes = new ArrayList<>();
            result = jsonObject.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject data = result.getJSONObject(i);
                String classId = data.getString("id");
                String className = data.getString("className");

                Session session = new Session();
                session.setToken(className);
                session.setUrl(classId);
                session.setActive(false);
                classes.add(session);
            }

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
            android.support.v7.app.AlertDialog dialog = builder.create();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_multiselect, null);
            dialog.setView(view);
            TextView title = new TextView(getContext());
            title.setText(R.string.selectClass);
            title.setBackgroundColor(Color.DKGRAY);
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            title.setTextSize(20);
            dialog.setCustomTitle(title);

            EditText search = (EditText) view.findViewById(R.id.edit_search);
            Button btnSelect = (Button) view.findViewById(R.id.btn_Select);
            Button btnCancel = (Button) view.findViewById(R.id.btn_Cancel);
            classes_rcv = (RecyclerView) view.findViewById(R.id.rcv);

            // In edit mode each class whose id matches a stored ClassIds entry is replaced by a
            // ticked copy. The preselection always comes from the stored ids, not from
            // selectedClasses, so reopening the dialog shows the original classes even after a new
            // choice was confirmed.
            if(edit.equals("yes")) {
                for(int i = 0; i < ClassIds.size(); i++) {
                    for(int j = 0; j < classes.size(); j++) {
                        if(ClassIds.get(i).getId().equals(classes.get(j).getUrl())) {
                            // Classes already stored with the news are marked as selected
                            Session session = new Session();
                            session.setToken(classes.get(j).getToken());
                            session.setUrl(classes.get(j).getUrl());
                            session.setActive(true);
                            classes.set(j, session);
                        }
                    }
                }
            }

            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            classes_rcv.setLayoutManager(manager);
            filteredClasses = new ArrayList<>();
            filteredClasses.addAll(classes);
            // As in the role dialog, the adapter gets the filtered copy and the full class list,
            // and search text feeds its filter.
            final MultiSelectAdapter adapter = new MultiSelectAdapter(filteredClasses, classes, getContext());
            classes_rcv.setAdapter(adapter);

            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    adapter.getFilter().filter(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticked classes are copied with token, url and active flag. The url carries
                    // the class id that submitNews puts in the payload.
                    selectedClasses = new ArrayList<Session>();
                    for(int i = 0; i < filteredClasses.size(); i++) {
                        if(adapter.getItems().get(i).getActive()) {
                            Session session;
                            session = new Session();
                            session.setActive(adapter.getItems().get(i).getActive());
                            session.setToken(adapter.getItems().get(i).getToken());
                            session.setUrl(adapter.getItems().get(i).getUrl());
                            selectedClasses.add(session);
                        }
                    }

                    // Only a non-empty choice closes the dialog and updates the class count label.
                    if(selectedClasses.size() != 0) {
                        dialog.dismiss();
                        txt_class.setText(getString(R.string.selectNumber) + " " + selectedClasses.size() + " " + getString(R.string.Classes));
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
        }


    }

    /**
     * Fetches the class list by posting only the RowFor field, "40S" from openClassPicker, with no
     * JSON field. Unlike sendRequest, it sets no explicit charset on the form entity.
     */
    private void loadClassList(String rowFor, String phpFile){

        // Unlike SendRequest, this task shows no progress dialog, so the form stays usable while
        // classes load.
        class LoadClassRequest extends AsyncTask<String,Void,String> {

            @Override
            protected String doInBackground(String... params) {
                BufferedReader reader=null;
                String result = null;

                String rowFor = params[0];

                List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
                pairs.add(new BasicNameValuePair("RowFor", rowFor));

                InputStream is = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://"+ MainActivity.domain+"/advsanaa/schoolphp/"+phpFile);


                    httpPost.setEntity(new UrlEncodedFormEntity(pairs));

                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                    reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (RuntimeException e) {
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                } catch (HttpHostConnectException e){
                    errorMessage = activity.getResources().getString(R.string.NetworkError);


                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (Exception ex) {

                }
                finally {
                    try {
                        if (is != null) {
                            is.close();
                        }

                    } catch (Exception ex) {

                    }
                }
                return result;

            }

            @Override
            protected void onPostExecute(String result) {
                // On failure the network error toast appears and no dialog opens.
                if (result == null) {
                    Toast.makeText(getActivity(), getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // The response must be stored before showClassDialog runs, because showClassDialog
                // parses classJson rather than taking the text as an argument.
                classJson = result;
                showClassDialog();
            }

        }

        LoadClassRequest loadRequest = new LoadClassRequest();
        loadRequest.execute( rowFor);

    }
}
