/*
 * Collects an event's title, description, place, date, target roles and target classes, then posts
 * them as JSON to a server script that either inserts a new event or updates an existing one. A
 * non-null argument Bundle switches the screen into edit mode and pre-fills every field from it.
 * Clicks on the date, role and class labels and on the submit button all go through onClick.
 * Picking classes is two-step: an HTTP request fetches the class list, stores the body in the
 * shared response field, and only then builds the class dialog. The pickers' Select buttons fill
 * selectedRoles and selectedClasses, which submitEvent later reads to build the payload.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

/**
 * Implements View.OnClickListener itself, so the three clickable labels and the submit button all
 * share the single switch in onClick.
 */
public class AddEditEventFragment extends Fragment implements View.OnClickListener {
    private EditText titleInput,contentInput,placeInput;
    private TextView classView,eventForView,addressView,dateView;
    private Button submitButton;
    /**
     * Class entries handed in through the arguments in edit mode. They are the fallback class ids
     * when the class picker is not confirmed, and they decide which classes start checked in the
     * class dialog.
     */
    private ArrayList<ClassItem> classIdList;
    /**
     * Session objects serve as list rows here: token holds the display name, url holds a class id
     * (classes only), and active holds the checked state. Each group is a full list, a copy handed
     * to the adapter as the shown list, and the confirmed selection built when Select is pressed.
     */
    private ArrayList<Session> roleItems,roleFiltered,selectedRoles,classItems,classFiltered,selectedClasses;
    /**
     * errorMessage is written by the background requests on network failures. response carries the
     * raw class-list body from fetchClassList to showClassDialog.
     */
    String errorMessage=null,response;
    /**
     * Holds the "result" array parsed from the class-list response.
     */
    JSONArray resultArray=null;
    Activity activity;
    RecyclerView recyclerView;
    /**
     * Read only in edit mode, and sent as a string under "eventId" in the update payload.
     */
    int eventId;
    /**
     * Role codes from the arguments (the ParentsE / teachersE / studentE values), not display
     * names.
     */
    private ArrayList<String>  eventForList;


    Bundle arguments;
    View rootView;
    /**
     * String flag rather than a boolean; it becomes "yes" only when arguments are present and is
     * never reset afterwards.
     */
    String editMode="no";



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_edit_events, container, false);
        titleInput=(EditText) rootView.findViewById(R.id.edit_eventTitle);
        contentInput=(EditText) rootView.findViewById(R.id.edit_eventContent);
        placeInput=(EditText) rootView.findViewById(R.id.edit_eventPlace);
        classView=(TextView)rootView.findViewById(R.id.txt_Class);
        eventForView=(TextView)rootView.findViewById(R.id.txt_eventsFor);
        addressView=(TextView) rootView.findViewById(R.id.txt_Address);
        dateView=(TextView)rootView.findViewById(R.id.txt_date);
        submitButton=(Button)rootView.findViewById(R.id.btn_add_edit_events);
        classView.setOnClickListener(this);
        eventForView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        dateView.setOnClickListener(this);
        // Kept so resource strings can be read later, including from inside the background
        // requests.
        activity=(Activity)getContext();

        //taking the event data from the arguments and showing it on the EditText
        arguments=getArguments();
        // Add-mode labels are set first and overwritten just below when arguments are present.
        addressView.setText(activity.getResources().getString(R.string.Add_Event));
        submitButton.setText(activity.getResources().getString(R.string.Add_Event));
             // Any non-null Bundle means edit mode. The Bundle must carry the eventFor and classId
             // lists, because their sizes are read right away.
             if (arguments!=null){
                 addressView.setText(activity.getResources().getString(R.string.EditEvent));
                 submitButton.setText(activity.getResources().getString(R.string.EditEvent));
               editMode="yes";
               eventId=arguments.getInt("eventId");
               titleInput.setText(arguments.getString("eventTitle"));
                 eventForList=arguments.getStringArrayList("eventFor");
                 // Shows a count instead of names; for example, two roles give "<selectNumber> 2
                 // <For>". The non-empty text also lets the later validation pass without
                 // reopening the picker.
                 eventForView.setText(getString(R.string.selectNumber)+" "+eventForList.size()+" "+getString(R.string.For));
                 classIdList=arguments.getParcelableArrayList("classId");
                 classView.setText(getString(R.string.selectNumber)+" "+classIdList.size()+" "+getString(R.string.Classes));
               dateView.setText(arguments.getString("eventDate"));
               // The key is spelled "enentPlace", matching the key written into the submit
               // payload.
               placeInput.setText(arguments.getString("enentPlace"));
               contentInput.setText(arguments.getString("eventDescription"));
             }
       return rootView;

    }


    @Override
    public void onClick(View view) {

        // Dispatches by view id; views not listed here do nothing.
        switch (view.getId()){
            case R.id.txt_date:
                showDatePicker();
                break;
            case R.id.txt_eventsFor:
                showRoleDialog();
                break;

            case R.id.txt_Class:
                openClassPicker();
                break;
              case R.id.btn_add_edit_events:
                  submitEvent();
                  break;

        }



    }

    /**
     * Validates the form and builds {"events":[{...}]}. Edit mode adds eventId, reuses the
     * argument lists when a picker was not confirmed, and posts to Update.php with RowFor "13U".
     * Add mode posts to Insert.php with RowFor "9I".
     */
    private void submitEvent(){
        if(editMode.equals("yes")){
            // Checks run in the order title, description, role label, class label, date. The first
            // empty one shows its toast and nothing is sent. Role and class are checked through
            // their label text, not through the selection lists.
            if(!titleInput.getText().toString().equals((""))){
                if(!contentInput.getText().toString().equals("")){
                    if (!eventForView.getText().toString().equals("")){
                        if (!classView.getText().toString().equals("")){
                            if (!dateView.getText().toString().equals("")){
                                try {
                                    JSONArray jsonArray=new JSONArray();
                                    JSONArray classesArray=new JSONArray();
                                    // A null selectedRoles means the role dialog was never
                                    // confirmed, so the original codes are sent unchanged.
                                    // Otherwise each display name is mapped back to a code:
                                    // Parents gives ParentsE, Teachers gives teachersE, and
                                    // anything else gives studentE.
                                    if (selectedRoles==null)
                                        jsonArray=new JSONArray(eventForList);
                                    else for (int i=0;i<selectedRoles.size();i++){
                                        jsonArray.put(selectedRoles.get(i).getToken().equals(getString(R.string.Parents))
                                                ? getString(R.string.ParentsE)
                                                : selectedRoles.get(i).getToken().equals(getString(R.string.Teachers))
                                                ? getString(R.string.teachersE)
                                                : getString(R.string.studentE));

                                    }
                                    // Without a confirmed class selection, the ids come from the
                                    // argument ClassItems. A confirmed selection carries each
                                    // class id in its Session url.
                                    if (selectedClasses==null)
                                        for (ClassItem classItem : classIdList) classesArray.put(classItem.getId());
                                    else for (int k=0;k<selectedClasses.size();k++){
                                        classesArray.put(selectedClasses.get(k).getUrl());
                                    }
                                    Calendar cal = Calendar.getInstance();
                                    // Zero-padded month, day, then four-digit year; the date
                                    // picker uses the same pattern, so both date values share one
                                    // format.
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                                    String today = dateFormat.format(cal.getTime());
                                    JSONArray jsonArray1 = new JSONArray();
                                    JSONObject jsonObject2 = new JSONObject();
                                    JSONObject jsonObj1 = new JSONObject();
                                    jsonObj1.put("eventId", String.valueOf(eventId));
                                    // classId and eventFor are stored as JSON text inside a string
                                    // field, not as nested arrays. For example, ids 4 and 7 become
                                    // the string ["4","7"].
                                    jsonObj1.put("classId", classesArray.toString());
                                    jsonObj1.put("eventFor", jsonArray.toString());
                                    jsonObj1.put("eventTitle", titleInput.getText().toString());
                                    jsonObj1.put("eventDescription", contentInput.getText().toString());
                                    jsonObj1.put("enentPlace", placeInput.getText().toString());
                                    // eventDate and newsDateInt both take the picked date, while
                                    // eventDateInt, sys_date and date_modified all take today's
                                    // date.
                                    jsonObj1.put("eventDate", dateView.getText().toString());
                                    jsonObj1.put("eventDateInt", today);
                                    jsonObj1.put("newsDateInt", dateView.getText().toString());
                                    jsonObj1.put("sys_date", today);
                                    jsonObj1.put("date_modified", today);
                                    jsonArray1.put(jsonObj1);
                                    // The single event object is wrapped in a one-element array
                                    // under "events".
                                    jsonObject2.put("events", jsonArray1);
                                    // Runs asynchronously; this method returns before the server
                                    // answers, and the reply is shown later as a toast.
                                    postEvent(jsonObject2.toString(),"13U","Update.php");


                                }catch (JSONException e){
                                    // A JSON failure is only printed; the user gets no message and
                                    // no request is sent.
                                    e.printStackTrace();
                                }
                            }else {
                                Toast.makeText(getActivity(),activity.getResources().getString(R.string.selectDate),Toast.LENGTH_LONG).show();
                            }
                        }else {
                            Toast.makeText(getActivity(),activity.getResources().getString(R.string.selectClass),Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(getContext(),""+getActivity().getResources().getString(R.string.selectRole) ,Toast.LENGTH_LONG).show();
                    }

                }else {
                    Toast.makeText(getContext(),""+ getString(R.string.EnterEventContent),Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(getContext(),""+getString(R.string.EnterEventTitle),Toast.LENGTH_LONG).show();
            }


        }else {
            // Add mode has no fallback lists. It relies on the Select buttons of both pickers
            // having set selectedRoles and selectedClasses.
            if(!titleInput.getText().toString().equals((""))){
                if(!contentInput.getText().toString().equals("")){
                    if (!eventForView.getText().toString().equals("")){
                        if (!classView.getText().toString().equals("")){
                            if (!dateView.getText().toString().equals("")){
                                try {
                                    JSONArray jsonArray=new JSONArray();
                                    JSONArray classesArray=new JSONArray();
                                    // Uses the same display-name-to-code mapping as the edit
                                    // branch, with Students as the default case.
                                    for (int i=0;i<selectedRoles.size();i++){
                                        jsonArray.put(selectedRoles.get(i).getToken().equals(getString(R.string.Parents))
                                                ? getString(R.string.ParentsE)
                                                : selectedRoles.get(i).getToken().equals(getString(R.string.Teachers))
                                                ? getString(R.string.teachersE)
                                                : getString(R.string.studentE));

                                    }
                                    // Each selected class contributes the id kept in its Session
                                    // url.
                                    for (int k=0;k<selectedClasses.size();k++){
                                        classesArray.put(selectedClasses.get(k).getUrl());
                                    }
                                    Calendar cal = Calendar.getInstance();
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                                    String today = dateFormat.format(cal.getTime());
                                    JSONArray jsonArray1 = new JSONArray();
                                    JSONObject jsonObject2 = new JSONObject();
                                    JSONObject jsonObj1 = new JSONObject();
                                    // Same fields as the update payload minus eventId, since the
                                    // server creates the event.
                                    jsonObj1.put("classId", classesArray.toString());
                                    jsonObj1.put("eventFor", jsonArray.toString());
                                    jsonObj1.put("eventTitle", titleInput.getText().toString());
                                    jsonObj1.put("eventDescription", contentInput.getText().toString());
                                    jsonObj1.put("enentPlace", placeInput.getText().toString());
                                    jsonObj1.put("eventDate", dateView.getText().toString());
                                    jsonObj1.put("eventDateInt", today);
                                    jsonObj1.put("newsDateInt", dateView.getText().toString());
                                    jsonObj1.put("sys_date", today);
                                    jsonObj1.put("date_modified", today);
                                    jsonArray1.put(jsonObj1);
                                    jsonObject2.put("events", jsonArray1);
                                    // The insert request goes to Insert.php with its own RowFor
                                    // value.
                                    postEvent(jsonObject2.toString(),"9I","Insert.php");


                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }else {
                                Toast.makeText(getActivity(),activity.getResources().getString(R.string.selectDate),Toast.LENGTH_LONG).show();
                            }
                        }else {
                            Toast.makeText(getActivity(),activity.getResources().getString(R.string.selectClass),Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(getContext(),""+getActivity().getResources().getString(R.string.selectRole) ,Toast.LENGTH_LONG).show();
                    }

                }else {
                    Toast.makeText(getContext(),""+ getString(R.string.EnterEventContent),Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(getContext(),""+getString(R.string.EnterEventTitle),Toast.LENGTH_LONG).show();
            }

        }


    }

    //open dialog box to choose between
    // the classes which you want to send the event to them
    private void openClassPicker(){

        // Only starts the fetch; the dialog appears later, from the fetch task's onPostExecute,
        // once the class list has arrived.
        fetchClassList("40S","Select.php");
    }
    //open dialog to choose between the roles which
    //you want to send the events to them (parents, teachers, students)
    private void showRoleDialog(){
        // Builds a fresh dialog and a fresh role list each time it opens, so checks made in an
        // earlier dialog are not carried over.
        final android.support.v7.app.AlertDialog dialog=new android.support.v7.app.AlertDialog.Builder(getContext()).create();
        LayoutInflater adbInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View eventLayout = adbInflater.inflate(R.layout.dialog_multiselect, null);
        dialog.setView(eventLayout);
        //Set tittle
        TextView title=new TextView(getContext());
        title.setText(R.string.selectRole);
        title.setBackgroundColor(Color.DKGRAY);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);

        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        dialog.setCustomTitle(title);
        final EditText search=(EditText)eventLayout.findViewById(R.id.edit_search);
        final Button selectButton=(Button)eventLayout.findViewById(R.id.btn_Select);
        Button cancelButton=(Button)eventLayout.findViewById(R.id.btn_Cancel);


        RecyclerView recyclerView=(RecyclerView)eventLayout.findViewById(R.id.rcv);
       // In add mode, all three roles start unchecked, in the order Parents, Teachers, Students.
       if(editMode.equals("no")){
           roleItems=new ArrayList<>();
           Session parentsItem=new Session();
           parentsItem.setActive(false);
           parentsItem.setToken(getString(R.string.Parents));
           roleItems.add(parentsItem);
           Session teachersItem=new Session();
           teachersItem.setActive(false);
           teachersItem.setToken(getString(R.string.Teachers));
           roleItems.add(teachersItem);
           Session studentsItem=new Session();
           studentsItem.setActive(false);
           studentsItem.setToken(getString(R.string.Students));
           roleItems.add(studentsItem);

       }else {
           // In edit mode, up to the first three codes from the arguments become checked rows
           // carrying their display names. The list is built from eventForList, not from
           // selectedRoles, so reopening shows the original selection.
           roleItems=new ArrayList<>();
           for (int i=0;i<3;i++){
               Session session=new Session();
               // Guards the index, so fewer than three codes simply give fewer rows here.
               if (i<eventForList.size()){
                   if (eventForList.get(i).equals(getString(R.string.ParentsE))){
                       session.setActive(true);
                       session.setToken(getString(R.string.Parents));
                   }else if (eventForList.get(i).equals(getString(R.string.teachersE))){
                       session.setActive(true);
                       session.setToken(getString(R.string.Teachers));
                   }else if (eventForList.get(i).equals(getString(R.string.studentE))){
                       session.setActive(true);
                       session.setToken(getString(R.string.Students));
                   }
                   roleItems.add(session);
               }

           }
           // The three passes that follow append any role not yet present as an unchecked row, so
           // the list ends with each of the three roles. For example, codes [teachersE] give
           // Teachers (checked), then Parents and Students (unchecked).
           String hasParents="no";
           for (int k=0;k<roleItems.size();k++){
               hasParents=roleItems.get(k).getToken().equals(getString(R.string.Parents))
                       ?"yes"
                       :hasParents;
           }
           if(!hasParents.equals("yes")){
               Session session=new Session();
               session.setActive(false);
               session.setToken(getString(R.string.Parents));
               roleItems.add(session);
           }
           String hasTeachers="no";
           for (int i=0;i<roleItems.size();i++){
               hasTeachers=roleItems.get(i).getToken().equals(getString(R.string.Teachers))
                       ?"yes"
                       :hasTeachers;
           }
           if(!hasTeachers.equals("yes")){
               Session session=new Session();
               session.setActive(false);
               session.setToken(getString(R.string.Teachers));
               roleItems.add(session);
           }
           String hasStudents="no";
           for (int i=0;i<roleItems.size();i++){
               hasStudents=roleItems.get(i).getToken().equals(getString(R.string.Students))
                       ?"yes"
                       :hasStudents;
           }
           if(!hasStudents.equals("yes")){
               Session session=new Session();
               session.setActive(false);
               session.setToken(getString(R.string.Students));
               roleItems.add(session);
           }

       }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets a separate copy to display next to the full list, so filtering can
        // narrow what is shown without losing rows.
        roleFiltered=new ArrayList<>();
        roleFiltered.addAll(roleItems);
        final MultiSelectAdapter multiSelectAdapter=new MultiSelectAdapter(roleFiltered, roleItems,getContext());
        recyclerView.setAdapter(multiSelectAdapter);
        //filter the roles list while typing in the search box
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Re-filters on every keystroke using the adapter's Filter.
                multiSelectAdapter.getFilter().filter(charSequence.toString());

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //pressing select button, all selected roles will be added in an ArrayList used when submitting the event.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the selection from the adapter's current items, iterating up to
                // roleFiltered's size, and copies only the checked rows' state and name.
                selectedRoles=new ArrayList<>();
                for (int i=0;i<roleFiltered.size();i++){
                    if(multiSelectAdapter.getItems().get(i).getActive()){
                        Session session=new Session();
                        session.setActive(multiSelectAdapter.getItems().get(i).getActive());
                        session.setToken(multiSelectAdapter.getItems().get(i).getToken());
                        selectedRoles.add(session);
                    }
                }
                // With nothing checked, the dialog stays open and the label is left as it was.
                if (!(selectedRoles.size()==0)){
                    dialog.dismiss();
                    // Only the count is shown, in the same format as the edit-mode label set in
                    // onCreateView.
                    eventForView.setText(getString(R.string.selectNumber)+" "+selectedRoles.size()+" "+getString(R.string.For));
                }
            }
        });

        //dismiss the dialog box so you won't need to select roles
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog and leaves selectedRoles and the label untouched.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //send the event to (insert.php) to make  a request to the server in order to add event
    //or send the event to (update.php) to make  a request to the server in order to update event
    private void postEvent(String json,String RowFor,String Link){
        // A local AsyncTask: request runs off the main thread, and showResult runs back on it.
        class Request extends AsyncTask<String, Object, Object> {
            private android.app.Dialog progressDialog;

            @Override
            protected Object doInBackground(String... params) {
                // params arrive in the order passed to execute: the JSON first, then RowFor.
                return (request(params));
            }

            @Override
            protected void onPostExecute(Object result) {
                // request returns a String or null, so the cast holds either way.
                showResult((String) result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // Any failure while showing the progress dialog is ignored.
                    progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {
                }
            }

            protected String request(String... params) {
                final String JSON=params[0];
                final String RowFor=params[1];
                // Two form fields, JSON and RowFor, are sent as a UTF-8 url-encoded body.
                final List<NameValuePair> p = new ArrayList<>(1);
                p.add(new BasicNameValuePair("JSON",JSON));
                p.add(new BasicNameValuePair("RowFor", RowFor));

                String result = null;
                InputStream is = null;
                try {
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        // The URL is built from MainActivity.domain plus a fixed path and the
                        // script name; for example, Link "Update.php" ends in
                        // schoolphp/Update.php.
                        HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/"+Link);
                        httpPost.setEntity(new UrlEncodedFormEntity(p, HTTP.UTF_8));
                        HttpResponse response = httpClient.execute(httpPost);
                        is = response.getEntity().getContent();
                        try {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8), 8);
                            StringBuilder sb = new StringBuilder();
                            String line;
                            // Every line gets a "\n" appended, so the body always ends in a
                            // newline; showResult trims it off before display.
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + "\n");
                            }
                            result = sb.toString();
                        } catch (RuntimeException e) {
                            // On any failure, result stays null. That null, not errorMessage, is
                            // what triggers the network-error toast in showResult.
                            errorMessage = activity.getResources().getString(R.string.NetworkError);
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (HttpHostConnectException e) {
                        errorMessage = activity.getResources().getString(R.string.NetworkError);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        errorMessage = activity.getResources().getString(R.string.NetworkError);
                    } catch (Exception e) {
                    }
                } finally {
                    // Closes the response stream whether or not reading succeeded, and ignores
                    // errors while closing.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                    }
                }
                return result;
            }


            /**
             * Closes the progress dialog, then shows either a network-error toast or the server's
             * trimmed reply text exactly as returned.
             */
            protected void showResult(String result) {
                progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(getActivity(), getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                String str = result.trim();
                Toast.makeText(getActivity(), "" + str, Toast.LENGTH_LONG).show();

            }
        }
        // The argument order here must match the params indexes read in request.
        new Request().execute(json,RowFor);
    }

    //open a dialog to add or edit the date manually
    private void showDatePicker(){
        // Builds a dialog around a DatePicker. OK writes the chosen date into dateView, and Cancel
        // leaves dateView unchanged.
        final android.support.v7.app.AlertDialog dialog=new android.support.v7.app.AlertDialog.Builder(getContext()).create();
        LayoutInflater adbInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View datePickerLayout = adbInflater.inflate(R.layout.dialog_date,null);
        dialog.setView(datePickerLayout);
        //Set tittle
        TextView title=new TextView(getContext());
        title.setText(R.string.Select_BirthDate);
        title.setBackgroundColor(Color.DKGRAY);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        dialog.setCustomTitle(title);
        final DatePicker datePicker=(DatePicker)datePickerLayout.findViewById(R.id.datePicker);
        Button Ok=(Button)datePickerLayout.findViewById(R.id.btn_OK);
        Button Cancel=(Button)datePickerLayout.findViewById(R.id.btn_Cancel);

        // Method for OK button
        Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Format the date
                Calendar dc= Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so they pass straight through.
                // The time of day stays at the current time, but only the date is formatted.
                dc.set(datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth());
                // For example, month index 0 and day 5 format as 01/05/ followed by the year.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                String date = dateFormat.format(dc.getTime());

                // This label text is what submitEvent checks for emptiness and sends as eventDate
                // and newsDateInt.
                dateView.setText(date);
                dialog.dismiss();
            }
        });
        // Method for Cancel button
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }
    //fill an ArrayList with the names of the classes and show them in a multi select dialog
    protected void showClassDialog() {
        try {
            JSONObject jsonObject = new JSONObject(response);
            classItems =new ArrayList<>();
            resultArray = jsonObject.getJSONArray("result");

            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject child = resultArray.getJSONObject(i);

                String ID = child.getString("id");
                String className = child.getString("className");

                Session session=new Session();
                session.setToken(className);
                session.setUrl(ID);
                session.setActive(false);
                classItems.add(session);

            }
            //open multi selected dialog to choose between the student class
            final android.support.v7.app.AlertDialog dialog=new android.support.v7.app.AlertDialog.Builder(getContext()).create();
            LayoutInflater adbInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View eventLayout = adbInflater.inflate(R.layout.dialog_multiselect, null);
            dialog.setView(eventLayout);
            //Set tittle
            TextView title=new TextView(getContext());
            title.setText(R.string.selectClass);
            title.setBackgroundColor(Color.DKGRAY);
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);

            title.setTextColor(Color.WHITE);
            title.setTextSize(20);
            dialog.setCustomTitle(title);
            final EditText search=(EditText)eventLayout.findViewById(R.id.edit_search);
            final Button selectButton=(Button)eventLayout.findViewById(R.id.btn_Select);
            Button cancelButton=(Button)eventLayout.findViewById(R.id.btn_Cancel);


            recyclerView=(RecyclerView)eventLayout.findViewById(R.id.rcv);
            // In edit mode, each class whose id equals an id in classIdList is replaced by a
            // checked copy. The check always comes from the arguments, not from an earlier
            // confirmed selection.
            if (editMode.equals("yes")){

                for ( int i=0;i<classIdList.size();i++){
                    for (int k=0;k<classItems.size();k++){
                        if(classIdList.get(i).getId().equals(classItems.get(k).getUrl())){
                            Session session=new Session();
                            session.setToken(classItems.get(k).getToken());
                            session.setUrl(classItems.get(k).getUrl());
                            session.setActive(true);
                            classItems.set(k,session);
                        }

                    }
                }

            }
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            // As in the role dialog, the adapter gets a display copy plus the full list for
            // filtering.
            classFiltered=new ArrayList<>();
            classFiltered.addAll(classItems);
            final MultiSelectAdapter multiSelectAdapter=new MultiSelectAdapter(classFiltered, classItems,getContext());
            recyclerView.setAdapter(multiSelectAdapter);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    multiSelectAdapter.getFilter().filter(charSequence.toString());

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // Select copies the checked rows' name, id and state into selectedClasses, which
            // submitEvent reads. With none checked, the dialog stays open.
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedClasses=new ArrayList<>();
                    // Iterates up to classFiltered's size, reading rows from the adapter's item
                    // list.
                    for (int i=0;i<classFiltered.size();i++){
                        if(multiSelectAdapter.getItems().get(i).getActive()){
                            Session session=new Session();
                            session.setActive(multiSelectAdapter.getItems().get(i).getActive());
                            session.setToken(multiSelectAdapter.getItems().get(i).getToken());
                            session.setUrl(multiSelectAdapter.getItems().get(i).getUrl());
                            selectedClasses.add(session);
                        }
                    }
                    if (!(selectedClasses.size()==0)){
                        dialog.dismiss();
                        // Only the count of chosen classes is shown, for example "<selectNumber> 3
                        // <Classes>".
                        classView.setText(getString(R.string.selectNumber)+" "+selectedClasses.size()+" "+getString(R.string.Classes));
                    }
                }
            });


            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }catch (JSONException e){
            e.printStackTrace();
        }catch (NullPointerException e){
        }

    }
    //fetch all names of classes
    private void fetchClassList(String RowFor,String Link) {
        class HttpPostRequest extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {

                final String RowFor = params[0];
                final List<NameValuePair> p = new ArrayList<>(1);
                p.add(new BasicNameValuePair("RowFor", RowFor));
                String result = null;
                InputStream is = null;
                try {
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpPost httpPost = new HttpPost("https://"+ MainActivity.domain+"/advsanaa/schoolphp/"+Link);
                        // The form entity here uses the default encoding, while the reply is read
                        // as UTF-8 below.
                        httpPost.setEntity(new UrlEncodedFormEntity(p));
                        HttpResponse response = httpClient.execute(httpPost);
                        is = response.getEntity().getContent();
                        try {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                            StringBuilder sb = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + "\n");
                            }
                            result = sb.toString();
                        } catch (RuntimeException e) {
                            errorMessage=activity.getResources().getString(R.string.NetworkError);
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (HttpHostConnectException e) {
                        errorMessage=activity.getResources().getString(R.string.NetworkError);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        errorMessage=activity.getResources().getString(R.string.NetworkError);
                    } catch (Exception e) {
                    }
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                    }
                }
                return result;
            }
            @Override
            protected void onPostExecute(String result) {
                // A null result, meaning any failure in doInBackground, gives a toast and no
                // dialog.
                if (result == null) {
                    Toast.makeText(getActivity(), getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // response must be set before showClassDialog runs, because that method reads the
                // field rather than taking a parameter.
                response=result;
                showClassDialog();
            }

        }
        HttpPostRequest httpPostRequest = new HttpPostRequest();
        // The request runs in the background; the callback above finishes the flow on the main
        // thread.
        httpPostRequest.execute(RowFor);



    }

}
