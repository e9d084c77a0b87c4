/*
 * Lets the user pick a subject from a spinner filled by the server, see the teacher names linked
 * to it, and edit the subject through a dialog. onCreateView seeds two parallel lists, subjectIds
 * and subjectTitles, with a placeholder at index 0. loadSubjects then fetches the subjects in the
 * background, and parseSubjects appends them after that placeholder. Choosing a non-zero spinner
 * position maps the position to its id, and loadTeacherNames fills the names list. In the edit
 * dialog, a nested dialog fetches the selectable teachers (fetchTeachers, parseTeachers) and
 * collects the checked ones; the submit button validates the fields and posts them through
 * submitJson. Every request runs in a local AsyncTask that reads the whole reply as UTF-8 text,
 * returns null on any failure, and shows a network-error toast for null in onPostExecute.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter2.MultiSelectAdapter;
import com.mitera.home.advsanaa.adapter2.Tuple;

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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for the spinner and for the edit, delete and more-teacher
 * buttons, so onItemSelected and onClick handle every widget set up in onCreateView.
 */
public class MaterialsFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private Spinner subjectSpinner;
    private ListView teacherNamesList;
    View rootView;
    /**
     * Holds the spinner position as text; loadSelectedSubject parses it back to an int to index
     * subjectIds.
     */
    String selectedPosition = "0";
    /**
     * Stays empty until a subject other than the placeholder has been chosen; the edit button
     * checks it before opening the dialog.
     */
    String selectedSubjectId = "";
    String subjectsJson;
    String teacherNamesJson;
    String teachersJson;
    ImageButton editButton, deleteButton;
    private Button moreTeacherButton;

    /**
     * Parallel to subjectIds: the title at index i belongs to the id at index i, and index 0 is
     * the placeholder entry.
     */
    List<String> subjectTitles;
    private ArrayList<String> subjectIds;

    JSONArray subjectsArray = null;
    JSONArray teacherNamesArray = null;
    /**
     * Starts as an empty array, so the more-teacher dialog shows an empty list until
     * parseTeacherNames has run once.
     */
    private String[] teacherNames = {};
    JSONArray teachersArray = null;
    /**
     * Rebuilt each time the teacher-selection dialog opens; its indices line up with
     * checkedStates, which the select button relies on.
     */
    private ArrayList<Tuple> teachers;
    private ListView teachersList;

    /**
     * One entry per teacher row; the select button counts a row as chosen only when its entry is
     * exactly "Checked".
     */
    private ArrayList<String> checkedStates;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_materials, container, false);
        subjectSpinner = (Spinner) rootView.findViewById(R.id.Sp_Materials);
        teacherNamesList = (ListView) rootView.findViewById(R.id.lv_TeacherNameClassesFrag);
        editButton= (ImageButton) rootView.findViewById(R.id.btn_edit_matrial);
        deleteButton= (ImageButton) rootView.findViewById(R.id.btn_delete_matrial);
        moreTeacherButton= (Button) rootView.findViewById(R.id.btn_MoreTeacher);
        subjectSpinner.setOnItemSelectedListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        moreTeacherButton.setOnClickListener(this);
        // Seeds index 0 with id "0" and a placeholder title, so real subjects start at position 1
        // in both lists.
        subjectIds=new ArrayList<>();
        subjectIds.add("0");
        subjectTitles=new ArrayList<>();
        subjectTitles.add("اختار الماده");
        // Runs asynchronously, so it returns before any subject arrives; the adapter below wraps
        // this same subjectTitles list, which parseSubjects later appends to.
        loadSubjects();
        //creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, subjectTitles);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subjectSpinner.setAdapter(dataAdapter);

        return rootView;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position is stored even for the placeholder, but it is read only after a real
        // subject is chosen.
        selectedPosition = String.valueOf(position);
        // Position 0 is the placeholder, which has no teachers to load.
        if(position !=0) {
            loadSelectedSubject();
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    public void loadSelectedSubject()
    {
        // Because index 0 holds the placeholder "0", choosing spinner position 2 gives
        // subjectIds.get(2), the id of the second subject parsed from the server.
        selectedSubjectId = subjectIds.get(Integer.parseInt(selectedPosition));
        loadTeacherNames(selectedSubjectId);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // Delete only shows a toast here; no request is sent.
            case R.id.btn_delete_matrial:
                Toast.makeText(getActivity(), "delete", Toast.LENGTH_LONG).show();
                break;
            case R.id.btn_edit_matrial:
                if(selectedSubjectId == "")
                {
                    Toast.makeText(getActivity(), ""+getString(R.string.selectSubject),Toast.LENGTH_LONG).show();
                }else {
                    // Starts empty so that the select button collects nothing until parseTeachers
                    // replaces it with the adapter's list.
                    checkedStates = new ArrayList<>();
                    // A one-element array lets the anonymous listeners below change the count,
                    // since Java only lets them capture effectively final locals.
                    final int[] selectedCount = {0};
                    // Shared by the selection dialog, which fills it, and the submit handler,
                    // which serializes it.
                    final JSONArray teacherIds = new JSONArray();
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setTitle(getActivity().getString(R.string.EditSubject));
                    dialog.setContentView(R.layout.edit_subject);
                    final EditText subjectEdit = (EditText) dialog.findViewById(R.id.edit_SubjectEditting);
                    final EditText successDegreeEdit = (EditText) dialog.findViewById(R.id.edit_successDegree);
                    final EditText finalDegreeEdit = (EditText) dialog.findViewById(R.id.edit_FinalDegree);
                    final TextView teacherText = (TextView) dialog.findViewById(R.id.txt_selectTeacher);
                    Button editSubject = (Button) dialog.findViewById(R.id.btn_EditSubject);
                    // Prefills the name field with the title currently shown in the spinner.
                    subjectEdit.setText(subjectSpinner.getSelectedItem()+"");
                    teacherText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This inner dialog shadows the outer edit dialog, so the dismiss in
                            // the select handler closes only the teacher list.
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.setTitle(getActivity().getString(R.string.SelectTeachers));
                            dialog.setContentView(R.layout.dialog_absence);
                            teachersList = (ListView) dialog.findViewById(R.id.listView1);
                            Button button = (Button) dialog.findViewById(R.id.btn_Select);
                            // teachers and teachersList must both be set before fetchTeachers'
                            // onPostExecute runs, because parseTeachers appends to teachers and
                            // binds its adapter to teachersList.
                            teachers = new ArrayList<Tuple>();
                            fetchTeachers("32S", "Select.php");
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clears the count and the previous ids, so opening the
                                    // selection again replaces the earlier picks instead of adding
                                    // to them.
                                    selectedCount[0] = 0;
                                    while (teacherIds.length() > 0) teacherIds.remove(0);
                                    try {
                                        // For example, with checkedStates ["Checked", "x",
                                        // "Checked"], the ids of teachers 0 and 2 go into slots 0
                                        // and 1 of teacherIds, and the count ends at 2.
                                        for (int i = 0; i < checkedStates.size(); i++) {
                                            if (checkedStates.get(i).matches("Checked")) {
                                                Tuple teacher = teachers.get(i);
                                                teacherIds.put(selectedCount[0], teacher.getFirst());
                                                selectedCount[0]++;
                                            }
                                        }
                                        // The label shows the count, e.g. "2"; the submit check
                                        // below compares this label against the SelectTeachers
                                        // prompt.
                                        teacherText.setText(getString(R.string.Selected) + " " + selectedCount[0] + " " + getString(R.string.Teacher));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });
                    editSubject.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // matches("") is true only for empty text, so each field must hold at
                            // least one character. The checks run in order (name, teachers, pass
                            // grade, final grade), and the first failure shows its own toast.
                            if (!subjectEdit.getText().toString().matches("")) {
                            // Needs both a label changed from the prompt and a count above zero;
                            // the count alone is zero again if the last selection picked nobody.
                            if (!teacherText.getText().toString().matches(getString(R.string.SelectTeachers)) && selectedCount[0] != 0) {
                                if (!successDegreeEdit.getText().toString().matches("")) {
                                    if (!finalDegreeEdit.getText().toString().matches("")) {
                                        // Builds {"SubjectData":[{...}]} with one object.
                                        // TeachersID holds the id array as a JSON text, e.g.
                                        // "[\"7\",\"9\"]", not as a nested array.
                                        JSONArray jsonArray = new JSONArray();
                                        JSONObject subjectData = new JSONObject();
                                        try {
                                            JSONObject obj = new JSONObject();
                                            obj.put("SubjectName", subjectEdit.getText());
                                            obj.put("TeachersID", teacherIds.toString());
                                            obj.put("SubjectsID", selectedSubjectId);
                                            obj.put("passGrade", successDegreeEdit.getText());
                                            obj.put("finalGrade", finalDegreeEdit.getText());
                                            jsonArray.put(obj);
                                            subjectData.put("SubjectData", jsonArray);
                                            // The request is sent in the background; the edit
                                            // dialog stays open, and the server's reply is shown
                                            // as a toast.
                                            submitJson(subjectData.toString(), "6U", "Update.php");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }else{
                                        Toast.makeText(getActivity(), ""+getString(R.string.InsertFinalDegree), Toast.LENGTH_LONG).show();
                                    }
                                }else{
                                    Toast.makeText(getActivity(), ""+getString(R.string.InsertSuccessDegree), Toast.LENGTH_LONG).show();
                                }
                                } else {
                                    Toast.makeText(getActivity(), ""+getString(R.string.SelectTeachers), Toast.LENGTH_LONG).show();
                                }
                            }else {
                                Toast.makeText(getActivity(), ""+getString(R.string.InsertSubjectName), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.btn_MoreTeacher:
                // For an ArrayAdapter the item id equals the position, so id 0 is the placeholder
                // subject.
                if((int) subjectSpinner.getSelectedItemId() != 0) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.dialog_absence);
                    dialog.setTitle(R.string.MoreTeacher);
                    ListView listView = (ListView) dialog.findViewById(R.id.listView1);
                    Button dialogButton = (Button) dialog.findViewById(R.id.btn_Select);
                    // The select button from the shared layout is reused here as a plain close
                    // button.
                    dialogButton.setText(R.string.Close);
                    // if button is clicked, close the custom dialog
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Shows the names from the most recent parseTeacherNames, or nothing if none
                    // have loaded.
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, teacherNames);
                    listView.setAdapter(dataAdapter);
                    dialog.show();
                }else {
                    Toast.makeText(getActivity(), ""+getString(R.string.selectSubject),Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Reads the "result" array and appends each entry's id and subjectTitle to the parallel lists
     * after the placeholder. On a JSONException, the entries already appended stay in place and
     * the rest are skipped.
     */
    protected void parseSubjects() {
        try {
            JSONObject jsonObject  = new JSONObject(subjectsJson);
            subjectsArray = jsonObject.getJSONArray("result");

            for(int i=0;i<subjectsArray.length();i++){
                JSONObject C = subjectsArray.getJSONObject(i);

                // Storing  JSON item in a Variable
                String id = C.getString("id");
                String subjectTitle = C.getString("subjectTitle");

                subjectIds.add(id);
                subjectTitles.add(subjectTitle);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void loadSubjects() {

        // A local class, so it can reach the fragment's fields and call parseSubjects once the
        // download finishes.
        class SubjectsLoader extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... params) {

                String result = null;

                // The URL is built from the shared domain held in MainActivity; this request sends
                // no body, only a JSON content type header.
                String httpURL = "https://"+MainActivity.domain+"/advsanaa/schoolphp/retreiveAllSubjects.php";

                HttpClient httpClient;
                HttpPost httpPost;

                httpClient = new DefaultHttpClient(new BasicHttpParams());

                // Passing HTTP URL to HttpPost.
                httpPost = new HttpPost(httpURL);

                httpPost.setHeader("Content-type", "application/json");

                InputStream inputStream = null;

                // Try block to send the request and read the subjects list.
                try {

                    // Getting HTTP response.
                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    // Getting Entity from HTTP response.
                    HttpEntity httpEntity = httpResponse.getEntity();

                    // Getting content from Http entity.
                    inputStream = httpEntity.getContent();

                    // Reads the reply line by line as UTF-8 with an 8-character buffer; each line
                    // gets its newline back, so the text keeps its line breaks.
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"), 8);

                    StringBuilder stringBuilder = new StringBuilder();

                    String stringBuffer;

                    // Reading whole data came from server into BufferReader.
                    while ((stringBuffer = reader.readLine()) != null) {
                        stringBuilder.append(stringBuffer + "\n");
                    }

                    // Storing whole JSON response received from server into
                    // JSONString.
                    result = stringBuilder.toString();
                } catch (Exception e) {

                }
                // Finally block starts here.
                finally {
                    // Try block to close Input Stream.
                    try {
                        // Closing Input Stream.
                        inputStream.close();
                    } catch (Exception ignored) {

                    }
                }
                // null signals failure to onPostExecute; the ignored close error cannot change
                // this value.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // On failure the spinner keeps only the placeholder entry.
                if (result == null) {
                    Toast.makeText(getActivity(), ""+getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                subjectsJson = result;
                parseSubjects();
            }
        }
        new SubjectsLoader().execute();
    }
    /**
     * Replaces teacherNames with a new array sized to "resultTeacherName", copies each
     * "teacherNames" value in order, and rebinds the names list to it. The more-teacher dialog
     * reads the same array.
     */
    protected void parseTeacherNames() {
        try {
            JSONObject jsonObject  = new JSONObject(teacherNamesJson);
            teacherNamesArray = jsonObject.getJSONArray("resultTeacherName");
            teacherNames=new String[teacherNamesArray.length()];
            for(int i=0;i<teacherNamesArray.length();i++){

                JSONObject C = teacherNamesArray.getJSONObject(i);
                // Storing  JSON item in a Variable
                String teacherName = C.getString("teacherNames");
                teacherNames[i]=teacherName;

            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,teacherNames);
            teacherNamesList.setAdapter(dataAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts the chosen subject id as the form field SubjectID and hands the reply to
     * parseTeacherNames.
     */
    private void loadTeacherNames(String Subject)
    {

        class TeacherNamesLoader extends AsyncTask<String, String, String> {
            private Dialog dialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The progress dialog is shown on the UI thread before the request starts, and
                // onPostExecute dismisses it whether the request failed or not.
                dialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
            }
            @Override
            protected String doInBackground(String... params) {

                // The subject id arrives through execute() rather than by capturing the enclosing
                // parameter.
                String Subject= params[0];
                String result = null;
                List< NameValuePair > nameValuePairList = new ArrayList<NameValuePair>(1);
                nameValuePairList.add(new BasicNameValuePair("SubjectID",Subject));
                InputStream inputStream = null;
                try {
                    HttpClient httpClient;
                    HttpPost httpPost;
                    httpClient = new DefaultHttpClient();

                    // Unlike loadSubjects, this request sends a form-encoded body, which
                    // UrlEncodedFormEntity encodes with its default charset.
                    String httpURL = "https://"+MainActivity.domain+"/advsanaa/schoolphp/retreiveTeacherNameForDetermineSubjects.php";
                    httpPost = new HttpPost(httpURL);
                    // Setting nameValuePairList to HttpPost.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();

                    // Getting content from Http entity.
                    inputStream = httpEntity.getContent();

                    // The response is read as UTF-8.
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"), 8);



                    StringBuilder stringBuilder = new StringBuilder();

                    String stringBuffer;

                    // Reading whole data came from server into BufferReader.
                    while ((stringBuffer = reader.readLine()) != null) {


                        stringBuilder.append( stringBuffer + "\n" );

                    }

                    // Storing whole JSON response received from server into
                    // JSONString.
                    result = stringBuilder.toString();
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {

                } finally {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                // Each specific exception is printed and then leaves result null, just like the
                // catch-all branch.
                return result;
            }
            @Override
            protected void onPostExecute(String result) {
                dialog.dismiss();
                if (result == null) {
                    Toast.makeText(getActivity(), ""+getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // The raw text is stored in a field because parseTeacherNames reads it from there,
                // not from a parameter.
                teacherNamesJson = result;
                parseTeacherNames();

            }
        }
        new TeacherNamesLoader().execute(Subject);
    }
    /**
     * RowFor travels to the task through execute(), while php is captured from this method's
     * parameter and becomes the last part of the URL.
     */
    private void fetchTeachers(String RowFor,String php) {
        class TeachersLoader extends AsyncTask<String, String, String> {

            private Dialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                dialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
            }

            @Override
            protected String doInBackground(String... params) {

                String RowFor = params[0];

                String result = null;
                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>(1);
                nameValuePairList.add(new BasicNameValuePair("RowFor", RowFor));

                InputStream inputStream = null;

                try {

                    HttpClient httpClient;
                    HttpPost httpPost;

                    httpClient = new DefaultHttpClient();

                    String httpURL = "https://"+MainActivity.domain+"/advsanaa/schoolphp/"+ php;

                    // Creating HTTP Post.
                    httpPost = new HttpPost(httpURL);

                    // Adding nameValuePairList to HttpPost.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList));

                    // Making HTTP Request.
                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    HttpEntity httpEntity = httpResponse.getEntity();

                    // Getting content from Http entity.
                    inputStream = httpEntity.getContent();

                    // The response is read as UTF-8.
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"), 8);



                    StringBuilder stringBuilder = new StringBuilder();

                    String stringBuffer;

                    // Reading whole data came from server into BufferReader.
                    while ((stringBuffer = reader.readLine()) != null) {


                        stringBuilder.append( stringBuffer + "\n" );

                    }

                    // Storing whole JSON response received from server into
                    // JSONString.
                    result = stringBuilder.toString();
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {

                } finally {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                dialog.dismiss();
                if (result == null) {
                    // On failure checkedStates is emptied, so the select button then collects zero
                    // teachers and the label reads 0.
                    checkedStates = new ArrayList<>();
                    Toast.makeText(getActivity(), ""+getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                teachersJson = result;
                // teachersJson is set first because parseTeachers reads the reply only from that
                // field.
                parseTeachers();

            }
        }
        new TeachersLoader().execute(new String[]{RowFor});
    }
    /**
     * Appends each "resultTeacher" entry as a Tuple (first = teacherID, second = teacherName) to
     * teachers, then binds a MultiSelectAdapter to teachersList. It must run after teachers has
     * been created in the selection dialog.
     */
    protected void parseTeachers(){
        try {
            JSONObject jsonObject  = new JSONObject(teachersJson);
            teachersArray = jsonObject.getJSONArray("resultTeacher");
            for(int i=0;i<teachersArray.length();i++){
                JSONObject c = teachersArray.getJSONObject(i);
                // Storing  JSON item in a Variable
                String teacherID = c.getString("teacherID");
                String teacherName = c.getString("teacherName");
                Tuple tuple= new Tuple();
                tuple.setFirst(teacherID);
                tuple.setSecond(teacherName);
                teachers.add(tuple);

            }
            MultiSelectAdapter teachersAdapter = new MultiSelectAdapter(getActivity(), teachers);
            teachersList.setAdapter(teachersAdapter);
            // Taking the adapter's own list keeps each checked state at the same index as its
            // Tuple in teachers, which the select button needs when it maps states to ids.
            checkedStates = teachersAdapter.getCheckedStates();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts a JSON text and a RowFor code to the named script, then shows the server's reply as a
     * toast; the edit dialog calls it with Update.php.
     */
    private void submitJson(String Data,String RowFor,String php)
    {
        class JsonSubmitTask extends AsyncTask<String, String, String> {

            private Dialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                dialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
            }

            @Override
            protected String doInBackground(String... params) {

                String json= params[0];
                String rowFor= params[1];
                String result = null;
                List< NameValuePair > nameValuePairList = new ArrayList<NameValuePair>(1);
                // Both values go as form fields; the server gets the JSON as text in the JSON
                // field, not as a raw request body.
                nameValuePairList.add(new BasicNameValuePair("JSON", json));
                nameValuePairList.add(new BasicNameValuePair("RowFor", rowFor));
                InputStream inputStream = null;
                try {
                    HttpClient httpClient;
                    HttpPost httpPost;
                    httpClient = new DefaultHttpClient();

                    String httpURL = "https://"+MainActivity.domain+"/advsanaa/schoolphp/"+ php;

                    // Creating HTTP Post.
                    httpPost = new HttpPost(httpURL);

                    // Adding nameValuePairList to HttpPost.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList, HTTP.UTF_8));

                    // Making HTTP Request.
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();

                    // Getting content from Http entity.
                    inputStream = httpEntity.getContent();

                    // The response is read as UTF-8.
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"), 8);



                    StringBuilder stringBuilder = new StringBuilder();

                    String stringBuffer;

                    // Reading whole data came from server into BufferReader.
                    while ((stringBuffer = reader.readLine()) != null) {


                        stringBuilder.append( stringBuffer + "\n" );

                    }

                    // Storing whole JSON response received from server into
                    // JSONString.
                    result = stringBuilder.toString();
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {

                } finally {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                return result;
            }
            @Override
            protected void onPostExecute(String result) {
                dialog.dismiss();
                if (result == null) {
                    Toast.makeText(getActivity(), ""+getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // trim drops the trailing newline that the read loop adds after the last line.
                String Message=result.trim();
                Toast.makeText(getActivity(), ""+Message,Toast.LENGTH_LONG).show();

            }
        }
        // Data and RowFor go in as params[0] and params[1], while php is captured from this
        // method's parameter.
        new JsonSubmitTask().execute(new String[]{Data,RowFor});
    }

}
