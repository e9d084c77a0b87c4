/*
 * Drives a student form that is used both to add a new student and to edit one passed in through
 * the fragment arguments. At view creation it wires the tappable views, seeds the class lists with
 * a placeholder entry and starts a background request for classes. When that reply arrives,
 * populateClasses fills the spinner and, if arguments exist, switches to edit mode and pre-fills
 * every field. The year label fetches academic years and opens a searchable pick dialog, the
 * picture label opens an image chooser, and the birthday label opens a date dialog; each writes
 * its result into fields that saveStudent reads later. saveStudent validates the inputs, posts the
 * student as JSON to an update or insert script and, when an image path was picked, uploads that
 * file as multipart form data on a separate thread, with background work passing results back
 * through fields such as networkError, classJson and yearJson.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter.YearChoiceAdapter;
import com.mitera.home.advsanaa.adapter2.ClassItem;
import com.mitera.home.advsanaa.adapter2.FileUtils;
import com.mitera.home.advsanaa.b.Book;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
 * The fragment is its own click listener, so the four tappable views share one onClick that
 * dispatches by view id.
 */
public class EditStudentFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    private EditText fullNameInput;
    private EditText knowInput;
    private EditText usernameInput;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText addressInput;
    private EditText phoneInput;
    private EditText mobileInput;
    private EditText transportInput;
    private EditText hostelInput;
    private RadioGroup genderGroup;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    /**
     * Shows the picked image path, or the stored photo name in edit mode; saveStudent reads its
     * text back when it decides how to send the photo.
     */
    private TextView picturePathText;
    /**
     * Holds the birthday as MM/dd/yyyy text from the date dialog, or the args value in edit mode;
     * this text is sent unchanged as "birthday".
     */
    private TextView birthdayText;
    private TextView titleText;
    /**
     * Tapping this label starts the year fetch; it displays the chosen year title, while the
     * matching id lives in academicYearId.
     */
    private TextView yearTitleText;
    private Button submitButton;

    private Spinner classSpinner;
    /**
     * Spinner labels. Index 0 is the placeholder prompt, so spinner position i always lines up
     * with classItems.get(i).
     */
    List<String> classNames;
    /**
     * Parallel to classNames: index 0 is a dummy item with id "0", and the server class at index k
     * of the reply lands at index k + 1 here.
     */
    private List<ClassItem> classItems;
    /**
     * Scratch reference that is reassigned for every class added; the list holds the real items.
     */
    ClassItem classItem;
    /**
     * Taken from getContext() at view creation and used for string resources, including inside the
     * background tasks' catch blocks.
     */
    Activity hostActivity;
    /**
     * Non-null arguments mean edit mode; populateClasses reads the student's current values from
     * this Bundle.
     */
    Bundle args;
    /**
     * Filled from the "id" argument in edit mode and sent as "id" so the update script knows which
     * row to change.
     */
    int studentId;

    /**
     * Log tag used for the upload response line in uploadFile.
     */
    private static final String TAG = EditTeacherFragment.class.getSimpleName();
    /**
     * Null until an image is picked in onActivityResult; saveStudent uses it to decide whether a
     * photo file is uploaded.
     */
    private String selectedFilePath;
    /**
     * Upload progress dialog: saveStudent shows it right before starting the upload thread and
     * uploadFile dismisses it when it finishes.
     */
    ProgressDialog progressDialog;

    /**
     * Set by the background tasks when the host cannot be reached or a runtime exception occurs;
     * nothing in this class sets it back to null.
     */
    String networkError = null;
    /**
     * String flag "no" or "yes"; it becomes "yes" only inside populateClasses, after the class
     * list has loaded and only when arguments exist.
     */
    String isEditMode = "no";

    /**
     * Built once when the fragment object is constructed, so MainActivity.domain must already be
     * set by then; the other requests build their URL at call time instead.
     */
    private String uploadUrl = "https://"+MainActivity.domain+"/upload_test/upload_profile.php";

    /**
     * "0" means no academic year has been chosen yet, and saveStudent refuses to send while it
     * still holds "0".
     */
    String academicYearId = "0";
    /**
     * Set during the edit pre-fill; saveStudent takes the class id from the spinner position, not
     * from this field.
     */
    String studentClassId = "0";
    /**
     * Turns to "yes" on the first tap of the year label; populateYears reads it to choose between
     * opening the dialog and silently matching the argument year.
     */
    private String yearRequested = "no";
    private int selectedClassIndex = 0;

    /**
     * Parsed "result" arrays of the class and year replies, kept as fields so the populate methods
     * can fill them.
     */
    JSONArray classResult = null;
    JSONArray extraResult = null;
    JSONArray yearResult = null;
    /**
     * Raw class reply text; GetClassReqAsyncTask stores it here before calling populateClasses,
     * which parses it.
     */
    String classJson;
    /**
     * Raw year reply text; GetYearReqAsyncTask stores it here before calling populateYears.
     */
    String yearJson;

    View rootView;

    /**
     * Every year from the last reply, rebuilt on each populateYears call.
     */
    ArrayList<Book> yearItems;
    /**
     * The list the year adapter displays; it starts as a copy of yearItems and is narrowed by the
     * search box filter.
     */
    ArrayList<Book> filteredYearItems;
    /**
     * Book is reused as a year record: title holds the year id, author holds the display title,
     * and published marks the chosen entry.
     */
    Book yearItem;
    YearChoiceAdapter yearAdapter;

    /**
     * Inflates the form, caches its views, sets defaults for add mode and starts the class fetch
     * whose reply decides whether the form switches to edit mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_edit_students, container, false);
        classSpinner = (Spinner) rootView.findViewById(R.id.sp_ClassStudent);

        fullNameInput = (EditText) rootView.findViewById(R.id.edit_fallname_student);
        knowInput = (EditText) rootView.findViewById(R.id.edit_know_student);
        usernameInput = (EditText) rootView.findViewById(R.id.edit_username_students);
        emailInput = (EditText) rootView.findViewById(R.id.edit_email_student);
        passwordInput = (EditText) rootView.findViewById(R.id.edit_Password_Students);
        addressInput = (EditText) rootView.findViewById(R.id.edit_addressStudents);
        phoneInput = (EditText) rootView.findViewById(R.id.edit_numberphoneStudents);
        mobileInput = (EditText) rootView.findViewById(R.id.edit_numbermobileStudents);
        transportInput = (EditText) rootView.findViewById(R.id.edit_transportStudents);
        hostelInput = (EditText) rootView.findViewById(R.id.edit_HostelStudents);
        genderGroup = (RadioGroup) rootView.findViewById(R.id.rdg_gender);
        maleRadio = (RadioButton) rootView.findViewById(R.id.rd_mail);
        femaleRadio = (RadioButton) rootView.findViewById(R.id.rd_famel);
        picturePathText = (TextView) rootView.findViewById(R.id.txt_PicturePath);
        birthdayText = (TextView) rootView.findViewById(R.id.txt_birthdayStudents);
        titleText = (TextView) rootView.findViewById(R.id.txt_Title);
        yearTitleText = (TextView) rootView.findViewById(R.id.txt_yearTitle);

        submitButton = (Button) rootView.findViewById(R.id.btn_add_edit_Students);


        //initialize button click listeners
        birthdayText.setOnClickListener(this);
        // Only these views and the submit button get this listener; the radio buttons and text
        // fields are read directly in saveStudent.
        picturePathText.setOnClickListener(this);
        yearTitleText.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Both class lists get a placeholder at index 0 before any server data arrives, which
        // keeps spinner positions and classItems indexes equal.
        classNames = new ArrayList<>();
        classNames.add("أختار الفصل");
        classItems = new ArrayList<>();
        classItem = new ClassItem();
        classItem.setId("0");
        classItem.setName("g");
        classItems.add(classItem);
        // Cast assumes the fragment is hosted by an Activity, since getContext() returns the
        // host's context.
        hostActivity = (Activity) getContext();
        args = getArguments();
        // Add-mode labels by default; populateClasses replaces both texts when arguments are
        // present.
        titleText.setText(hostActivity.getResources().getString(R.string.Add_Student));

        submitButton.setText(hostActivity.getResources().getString(R.string.Add_Teacher));
        // Runs asynchronously. The edit pre-fill happens only when this request succeeds, so if it
        // fails the form stays in add mode with empty fields.
        fetchClasses("40S","Select.php");

        return rootView;
    }
    //  method called when clicked
    @Override
    public void onClick(View v) {
        // Dispatches by the clicked view's id; ids that are not listed are ignored.
        switch (v.getId()) {
            case R.id.txt_yearTitle:
                // The flag is set after the fetch starts, yet it is already "yes" when
                // populateYears runs, because onPostExecute is delivered on the UI thread only
                // after this handler returns.
                fetchYears("54S", "Select.php");
                yearRequested = "yes";
                break;
            case R.id.txt_PicturePath:
                openFilePicker();
                break;
            case R.id.txt_birthdayStudents:
                showDatePicker();
                break;
            case R.id.btn_add_edit_Students:
                saveStudent();
                break;
            default:
                break;
        }
    }
    /**
     * Request code 1 here must match the check in onActivityResult, or the picked image is
     * ignored.
     */
    private void openFilePicker() {
        Intent selectionIntent = new Intent();
        selectionIntent.setType("image/*");
        // ACTION_GET_CONTENT with an image MIME type lets any installed picker return a content
        // URI for one image.
        selectionIntent.setAction(Intent.ACTION_GET_CONTENT);
        // Calling the fragment's startActivityForResult sends the result back to this fragment's
        // onActivityResult rather than only to the activity.
        startActivityForResult(Intent.createChooser(selectionIntent, "Choose File to Upload.."), 1);
    }

    /**
     * Turns the picker's content URI into a file path, stores it in selectedFilePath and shows it
     * in the picture label.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves selectedFilePath and the label as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if(data == null){
                    //no data present
                    return;
                }
                Uri selectedFileUri = data.getData();
                // uploadFile later opens this path as a java.io.File, so a file path is needed
                // here, not the content URI.
                selectedFilePath = FileUtils.getPath(getActivity(),selectedFileUri);

                // Only a non-null, non-empty path is shown; otherwise the user gets a toast and
                // the label keeps its earlier text.
                if(selectedFilePath != null && !selectedFilePath.equals("")) {
                    picturePathText.setText(selectedFilePath);
                } else {
                    Toast.makeText(getActivity(),
                            "Cannot upload file to server",
                            Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Runs on a worker thread and sends the file as one multipart/form-data part to uploadUrl. It
     * returns the HTTP status code, or 0 when the path is not a regular file or an exception is
     * caught before a status is read. UI work such as toasts is posted to the UI thread, and the
     * shared progress dialog is dismissed before a normal return.
     */
    public int uploadFile(final String selectedFilePath){

        int serverResponseCode = 0;

        HttpURLConnection connection;
        DataOutputStream dataOutputStream;

        // Multipart framing: each part opens with "--" + boundary + CRLF and the body closes with
        // "--" + boundary + "--" + CRLF, so with "*****" the lines read "--*****" and "--*****--".
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary =  "*****";


        int bytesRead,bytesAvailable,bufferSize;
        byte[] buffer;
        // 1024*1024*1024 = 1,073,741,824, which still fits in an int; in practice the chunk size
        // is whatever available() reports.
        int maxBufferSize = 1024*1024*1024;
        File selectedFile = new File(selectedFilePath);


        // Last path segment, e.g. "/sdcard/pics/a.jpg" splits into "", "sdcard", "pics", "a.jpg"
        // and yields "a.jpg"; saveStudent derives the same name for the "photo" field.
        String[]parts = selectedFilePath.split("/");
        final String fileName = parts[parts.length-1];

        // A missing or non-regular file ends the upload before any connection is opened: the
        // dialog is closed, the user is told on the UI thread, and 0 is returned.
        if (!selectedFile.isFile()){
            progressDialog.dismiss();
            // Toasts are posted through runOnUiThread because this method runs on the thread
            // started in saveStudent.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(),"\"Source File Doesn't Exist: " + selectedFilePath,
                            Toast.LENGTH_SHORT).show();
                }
            });
            return 0;
        }else{
            try{
                // Opening the file first means a missing file fails with FileNotFoundException
                // before any network traffic.
                FileInputStream fileInputStream = new FileInputStream(selectedFile);
                URL url = new URL(uploadUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                // setDoOutput(true) lets the connection send a request body, which the multipart
                // data needs.
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                // This boundary must match the one written into the body below, or the server
                // cannot split the parts.
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
                connection.setRequestProperty("uploaded_file", selectedFilePath);
                dataOutputStream = new DataOutputStream(connection.getOutputStream());

                // Part header: the opening boundary, then a Content-Disposition that names the
                // form field "uploaded_file", then a blank line separating headers from file
                // bytes.
                dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
                dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\""
                        + selectedFilePath + "\"" + lineEnd);
                dataOutputStream.writeBytes(lineEnd);

                // The first chunk size comes from available(), capped by maxBufferSize; the buffer
                // is allocated once with that size.
                bytesAvailable = fileInputStream.available();

                bufferSize = Math.min(bytesAvailable,maxBufferSize);
                buffer = new byte[bufferSize];

                bytesRead = fileInputStream.read(buffer,0,bufferSize);

                // Copy loop: a 500-byte file gives available() = 500, reads and writes 500 bytes,
                // then available() = 0 makes read(buffer, 0, 0) return 0 and the loop ends; a read
                // of -1 ends it as well.
                while(bytesRead > 0){
                    dataOutputStream.write(buffer,0,bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                // A CRLF ends the file content, then the closing boundary with trailing "--" ends
                // the whole body.
                dataOutputStream.writeBytes(lineEnd);
                dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                // getResponseCode() completes sending the request and blocks until the server
                // answers.
                serverResponseCode = connection.getResponseCode();
                final String serverResponseMessage = connection.getResponseMessage();

                Log.i(TAG, "Server Response is: " + serverResponseMessage + ": " + serverResponseCode);

                // Only HTTP 200 produces a success toast; other codes are only logged and returned
                // to the caller.
                if(serverResponseCode == HttpURLConnection.HTTP_OK){

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(),"\"File Upload completed.\\n\\n You can see the uploaded file here: \\n\\n" +
                                    "\" + \"http://192.168.1.104/advsanaa/upload_test/uploads/\"+ fileName",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Streams are closed only after a full exchange; when an exception jumps to the
                // catch blocks, these lines are skipped.
                fileInputStream.close();
                dataOutputStream.flush();
                dataOutputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(),"File Not Found",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "URL error!", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                // Other I/O failures are only printed; the return value stays 0 unless a status
                // code was already read.
                e.printStackTrace();
            }
            // Reached after the success path and after each caught exception, so the dialog closes
            // in all of those cases.
            progressDialog.dismiss();
            return serverResponseCode;
        }
    }


    // Send data to server
    @SuppressWarnings("unchecked")
    private void sendJsonRequest(String students, final String rowFor, String phpName) {

        // Local task that shows its own loading dialog, posts the JSON text and RowFor value as
        // form fields to the script named by phpName, and shows the trimmed server reply as a
        // toast.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            /**
             * This task's own dialog hides the fragment's progressDialog field, so the save dialog
             * and the upload dialog open and close independently.
             */
            private Dialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {
                }
            }
            @Override
            protected String doInBackground(String... params) {

                // params holds the JSON text and rowFor in the order passed to execute() at the
                // end of sendJsonRequest.
                String json = params[0];
                String rowFor = params[1];

                InputStream inputStream = null;
                String result = null;
                // Holds the two form fields; the list grows past its initial capacity of 1 when
                // the second pair is added.
                List nameValuePairs = new ArrayList(1);
                // The script receives the payload under "JSON" and the action selector under
                // "RowFor".
                nameValuePairs.add(new BasicNameValuePair("JSON", json));
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://"+MainActivity.domain+"/advsanaa/schoolphp/" +phpName);
                    // The form body is encoded as UTF-8 so non-ASCII names and addresses keep
                    // their characters.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    // json is UTF-8 by default
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Each line is appended with "\n", so the text ends with a newline;
                    // onPostExecute trims it before showing it.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (HttpHostConnectException e) {
                    networkError = hostActivity.getResources().getString(R.string.NetworkError);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    networkError = hostActivity.getResources().getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    // The response stream is closed in finally so it is released whether reading
                    // succeeded or failed.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // The dialog is dismissed before the result is checked, so it closes on both
                // failure and success.
                progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(getActivity(), getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // Any non-null reply, including an error text from the script, is shown to the
                // user as-is after trimming.
                result = result.trim();
                    Toast.makeText(getActivity(), "" + result, Toast.LENGTH_LONG).show();
                }
            }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        // Only the payload and rowFor travel as parameters; phpName reaches the task as a captured
        // parameter of sendJsonRequest.
        sendPostReqAsyncTask.execute(new String[]{students, rowFor});
    }
    // show date picker dialog
    private void showDatePicker() {
        // Builds a dialog from the dialog_date layout, which has its own OK and Cancel buttons
        // instead of the dialog's built-in ones.
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(
                getContext());
        final android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

        LayoutInflater inflater =(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialoglayout = inflater.inflate(R.layout.dialog_date, null);

        alertDialog.setView(dialoglayout);

        // A plain TextView is used as a custom title so it can have its own colours, padding and
        // centring.
        TextView textView = new TextView(getContext());
        textView.setText(R.string.Select_BirthDate);
        textView.setBackgroundColor(Color.DKGRAY);
        textView.setPadding(10, 10, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(20);

        alertDialog.setCustomTitle(textView);

        final DatePicker datePicker = (DatePicker) dialoglayout.findViewById(R.id.datePicker);

        final Button btnOK = (Button) dialoglayout.findViewById(R.id.btn_OK);
        Button btnCancel = (Button) dialoglayout.findViewById(R.id.btn_Cancel);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months are zero-based and so is Calendar.set, so the month passes
                // across unchanged.
                Calendar calendar = Calendar.getInstance();

                calendar.set(datePicker.getYear(),
                        datePicker.getMonth(),
                        datePicker.getDayOfMonth());
                // Formatting the picked date, e.g. year 2010, month index 2, day 5, gives
                // "03/05/2010", because Calendar month 2 is March.
                String strDate = new SimpleDateFormat("MM/dd/yyyy")
                        .format(calendar.getTime());

                // The label's text is what saveStudent later sends as "birthday".
                birthdayText.setText(strDate);
                alertDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
    // populate classes
    protected void populateClasses() {
        // Parses classJson as an object with a "result" array of {id, className} entries; a
        // JSONException or NullPointerException is caught, which leaves the spinner and fields as
        // they were at that point.
        try {
            JSONObject result = new JSONObject(classJson);
            classResult = result.getJSONArray("result");
            // Each class is appended to both lists in the same step, keeping spinner position and
            // classItems index equal after the placeholder.
            for (int i = 0; i < classResult.length(); i++) {
                JSONObject c = classResult.getJSONObject(i);
                String id = c.getString("id");
                String className = c.getString("className");

                classItem = new ClassItem();
                classItem.setId(id);
                classItem.setName(className);
                classItems.add(classItem);

                classNames.add(className);

            }
            // The adapter is built after the loop, so the spinner shows the placeholder followed
            // by every class from the reply.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item,classNames);
            dataAdapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);
            classSpinner.setAdapter(dataAdapter);

                // Arguments present means edit mode: titles change, the flag is set and each field
                // is filled from the Bundle keys.
                if(args!=null){
                    titleText.setText(hostActivity.getResources().getString(R.string.EditStudent));
                    submitButton.setText(hostActivity.getResources().getString(R.string.EditTeacher));
                    isEditMode = "yes";
                    studentId = args.getInt("id");
                    transportInput.setText(args.getString("transport"));
                    fullNameInput.setText(args.getString("fullName"));
                    usernameInput.setText(args.getString("username"));
                    emailInput.setText(args.getString("email"));
                    passwordInput.setText(args.getString("password"));
                    addressInput.setText(args.getString("address"));
                    phoneInput.setText(args.getString("phoneNo"));
                    mobileInput.setText(args.getString("mobileNo"));
                    birthdayText.setText(args.getString("birthday"));
                    picturePathText.setText(args.getString("photo"));
                    hostelInput.setText(args.getString("hostel"));

                    // The gender is matched against both the localized and the English strings, so
                    // either stored form checks the right radio button; a missing "gender" key
                    // throws a NullPointerException, caught below, which skips the class and year
                    // steps.
                    if(args.getString("gender").equals(hostActivity.getResources().getString(R.string.male)) ||
                            args.getString("gender").equals(hostActivity.getResources().getString(R.string.maleEn))){
                        maleRadio.performClick();
                    }else if(args.getString("gender").equals(hostActivity.getResources().getString(R.string.female)) ||
                            args.getString("gender").equals(hostActivity.getResources().getString(R.string.femaleEn))){
                        femaleRadio.performClick();
                    }
                    submitButton.setText(hostActivity.getResources().getString(R.string.EditStudent));
                    // Scans every class for the argument's class id; when more than one item
                    // matches, the last match decides the selection.
                    for(int i=0;i<classItems.size();i++){
                        if(classItems.get(i).getId().equals(args.getString("studentClassId"))){
                            // Setting the spinner position matters because saveStudent reads
                            // getSelectedItemPosition() to pick the class id.
                            classSpinner.setSelection(i);
                            studentClassId = classItems.get(i).getId();
                            selectedClassIndex = i;
                        }
                    }
                    // The year label and id come straight from the arguments, so an edit can be
                    // saved without opening the year dialog.
                    yearTitleText.setText(args.getString("yearTitle"));
                    academicYearId =args.getString("academicYearId");
                }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e){

        }
    }
    // Fetch classes from server
    private void fetchClasses(String rowFor, String phpName) {

    // Local task that posts only the RowFor field to phpName and, on a non-null reply, stores it
    // in classJson and calls populateClasses.
    class GetClassReqAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String paramRowFor = strings[0];

            InputStream inputStream = null;
            String result = null;
            List nameValuePairs = new ArrayList(1);
            nameValuePairs.add(new BasicNameValuePair("RowFor", paramRowFor));
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://"+MainActivity.domain+"/advsanaa/schoolphp/" +phpName);
                // Unlike sendJsonRequest, no charset is passed, so the entity uses its default
                // encoding for the single RowFor value.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                inputStream = entity.getContent();
                // json is UTF-8 by default
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                result = sb.toString();
            } catch (HttpHostConnectException e) {
                // A failure leaves result null; onPostExecute then shows a toast and
                // populateClasses never runs for this request.
                networkError = hostActivity.getResources().getString(R.string.NetworkError);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                networkError = hostActivity.getResources().getString(R.string.NetworkError);
            } catch (Exception e) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            // On failure the spinner keeps only the placeholder and, since populateClasses does
            // not run, the form stays in add mode.
            if (result == null) {
                Toast.makeText(getActivity(), getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                return;
            }
            // classJson must be stored before the call, because populateClasses reads the field
            // rather than taking a parameter.
            classJson = result;
            populateClasses();
        }
    }
        GetClassReqAsyncTask getClassReqAsyncTask = new GetClassReqAsyncTask();
        getClassReqAsyncTask.execute(new String[]{rowFor});
    }

    /**
     * Parses yearJson into Book records, builds the searchable year dialog and either opens it or,
     * while yearRequested is "no", copies the argument year into the label and academicYearId
     * without showing it.
     */
    protected void populateYears(){
        try {
            JSONObject result = new JSONObject(yearJson);
            yearResult = result.getJSONArray("result");
                // Recreated on each call, so fetching the years again replaces the list instead of
                // adding duplicates.
                yearItems = new ArrayList<Book>();
                for (int i = 0; i < yearResult.length(); i++) {
                    JSONObject c = yearResult.getJSONObject(i);
                    // Storing each json item in variable
                    String id = c.getString("id");
                    String yearTitle = c.getString("yearTitle");
                    String isDefault = c.getString("isDefault");

                    // Each year starts with published false; the OK handler treats published true
                    // as the chosen mark.
                    yearItem = new Book();
                    yearItem.setTitle(id);
                    yearItem.setAuthor(yearTitle);
                    yearItem.setPublished(false);

                    yearItems.add(yearItem);
            }
            // Built the same way as the date dialog: a custom layout holding its own buttons, plus
            // a custom title view.
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(
                    getContext());
            final android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

            LayoutInflater inflater =(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialoglayout = inflater.inflate(R.layout.dialog_select_year, null);

            alertDialog.setView(dialoglayout);

            TextView textView = new TextView(getContext());
            textView.setText(R.string.Select_Year);
            textView.setBackgroundColor(Color.DKGRAY);
            textView.setPadding(10, 10, 10, 10);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(20);

            alertDialog.setCustomTitle(textView);

            RecyclerView recyclerView = (RecyclerView) dialoglayout.findViewById(R.id.rc_all);
            final EditText editText = (EditText) dialoglayout.findViewById(R.id.edit_search_all);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The adapter gets a displayed copy and the full list, so filtering can narrow the
            // copy while the full list stays intact.
            filteredYearItems = new ArrayList<Book>();
            filteredYearItems.addAll(yearItems);
            yearAdapter = new YearChoiceAdapter(filteredYearItems, yearItems,getActivity());
            recyclerView.setAdapter(yearAdapter);

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke re-filters by the search box text; Android's Filter runs the
                    // filtering off the UI thread and publishes the result afterwards.
                    yearAdapter.getFilter().filter(s.toString());
                }
                @Override
                public void afterTextChanged(Editable s) {}
            });

            Button btnOk = (Button) dialoglayout.findViewById(R.id.btn_OK);
            Button btnCancel = (Button) dialoglayout.findViewById(R.id.btn_Cancel);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks the displayed items and copies the title and id of each one marked
                    // published; the last marked item wins, and with none marked the label and
                    // academicYearId stay unchanged.
                    for (int i=0;i<filteredYearItems.size();i++) {
                        if (yearAdapter.getItems().get(i).getPublished()) {
                            yearTitleText.setText(yearAdapter
                                    .getItems()
                                    .get(i).getAuthor());
                            academicYearId = yearAdapter
                                    .getItems()
                                    .get(i).getTitle();
                        }
                    }
                    // The dialog closes on OK whether or not a year was picked.
                    alertDialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            // With yearRequested still "no", the year whose id equals the argument's
            // academicYearId is copied across silently; with "yes", the dialog opens so the user
            // can choose.
            if(yearRequested.equals("no")){
                for(int i=0;i<yearItems.size();i++){
                    if(yearItems.get(i).getTitle().equals(args.getString("academicYearId"))){
                        yearTitleText.setText(yearAdapter
                                .getItems()
                                .get(i).getAuthor());

                        academicYearId = yearAdapter
                                .getItems()
                                .get(i).getTitle();
                    }
                }
            }else {
                alertDialog.show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e){

        }
    }

    // Fetch academic years from server
    private void fetchYears(String rowFor, String phpName) {

        // Local task with the same request pattern as the class fetch; a non-null reply is stored
        // in yearJson and passed to populateYears.
        class GetYearReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... strings) {
                String paramRowFor = strings[0];

                InputStream inputStream = null;
                String result = null;
                List nameValuePairs = new ArrayList(1);
                nameValuePairs.add(new BasicNameValuePair("RowFor", paramRowFor));
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://"+MainActivity.domain+"/advsanaa/schoolphp/" +phpName);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    // json is UTF-8 by default
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (HttpHostConnectException e) {
                    // Any caught failure leaves result null, so onPostExecute shows the network
                    // toast and no dialog opens.
                    networkError = hostActivity.getResources().getString(R.string.NetworkError);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    networkError = hostActivity.getResources().getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                        }
                    }
                }
                return result;
            }
            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    Toast.makeText(getActivity(), getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // yearJson must be set first, since populateYears parses the field.
                yearJson = result;
                populateYears();
            }
        }
        GetYearReqAsyncTask getYearReqAsyncTask = new GetYearReqAsyncTask();
        getYearReqAsyncTask.execute(new String[]{rowFor});
    }

    // validate input and save student
    private void saveStudent(){
        // Edit and add branches run the same checks in the same order: full name, username,
        // password, class, year label, year id. The first check that fails shows its toast and
        // nothing is sent.
        if(isEditMode.equals("yes")){
            if (!fullNameInput.getText().toString().equals("")) {

                if (!usernameInput.getText().toString().equals("")) {

                    if (!passwordInput.getText().toString().equals("")) {

                        // For an ArrayAdapter the item id equals the position, so 0 here means the
                        // placeholder is still selected.
                        if (classSpinner.getSelectedItemId() != 0) {
                            if(!yearTitleText.getText().equals(classNames.get(0))){
                                // "0" is the initial value, so this rejects a save before any year
                                // has been chosen or loaded from the arguments.
                                if(!academicYearId.equals("0")) {
                                    try {

                                        // The payload is {"students": [ {...} ]}, a single student
                                        // wrapped in an array under "students".
                                        JSONArray jsonArray = new JSONArray();
                                        JSONObject jsonObject = new JSONObject();
                                        JSONObject studentObj = new JSONObject();

                                        // Only the edit branch sends "id", taken from the
                                        // arguments, so the update script can find the row.
                                        studentObj.put("id", studentId);
                                        studentObj.put("username", usernameInput.getText().toString());
                                        studentObj.put("email", emailInput.getText().toString());
                                        studentObj.put("password", passwordInput.getText().toString());
                                        studentObj.put("fullName", fullNameInput.getText().toString());
                                        studentObj.put("role", "student");
                                        studentObj.put("show_marksheet", "1");
                                        studentObj.put("activatedAcc", "1");
                                        studentObj.put("birthday", birthdayText.getText().toString());
                                        studentObj.put("address", addressInput.getText().toString());
                                        studentObj.put("phoneNo", phoneInput.getText().toString());
                                        studentObj.put("mobileNo", mobileInput.getText().toString());
                                        studentObj.put("transport", transportInput.getText().toString());
                                        studentObj.put("hostel", hostelInput.getText().toString());
                                        studentObj.put("know", knowInput.getText().toString());
                                        // The class id comes from classItems at the spinner
                                        // position, e.g. position 3 maps to the third class in the
                                        // server reply.
                                        studentObj.put("studentClass", classItems.get(classSpinner.getSelectedItemPosition()).getId());
                                        // The username is also sent as the student roll id.
                                        studentObj.put("studentRollId", usernameInput.getText().toString());
                                        studentObj.put("studentAcademicYear", academicYearId);
                                        // Gender is sent in its English form whatever the display
                                        // language; if male is not checked, the female value is
                                        // sent, even when neither radio is checked.
                                        if (maleRadio.isChecked()) {
                                            studentObj.put("gender", getString(R.string.maleEn));
                                        } else {
                                            studentObj.put("gender", getString(R.string.femaleEn));
                                        }

                                        if (picturePathText.getText().toString().equals("null") &&
                                                picturePathText.getText().toString().equals("")) {
                                            studentObj.put("photo", args.getString("photo"));
                                            jsonArray.put(studentObj);
                                            jsonObject.put("students", jsonArray);
                                            sendJsonRequest(jsonObject.toString(), "10U", "Update.php");
                                        } else {
                                            // With a picked path, only the file name goes into
                                            // "photo", the update is posted, and the file itself
                                            // is uploaded afterwards; without one, the stored
                                            // photo from the arguments is kept.
                                            if (selectedFilePath != null) {
                                                String[] parts = selectedFilePath.split("/");
                                                final String fileName = parts[parts.length - 1];
                                                studentObj.put("photo", fileName);
                                                jsonArray.put(studentObj);
                                                jsonObject.put("students", jsonArray);
                                                sendJsonRequest(jsonObject.toString(), "10U", "Update.php");

                                                // Shown on the UI thread before the worker starts;
                                                // uploadFile dismisses it when the upload ends.
                                                progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Uploading...");
                                                // The update task has only just been queued, so this
                                                // can only report a failure that was already
                                                // recorded, typically by an earlier request, and the
                                                // upload still starts afterwards.
                                                if (networkError != null) {
                                                    progressDialog.dismiss();
                                                    Toast.makeText(getContext(), "" + networkError, Toast.LENGTH_LONG).show();
                                                }
                                                // uploadFile blocks on network I/O, and Android does
                                                // not allow network calls on the main thread, so it
                                                // runs on its own thread.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        uploadFile(selectedFilePath);
                                                    }
                                                }).start();
                                            } else {
                                                // No image picked in this session, so the photo
                                                // value stored for the student is sent back
                                                // unchanged.
                                                studentObj.put("photo", args.getString("photo"));
                                                jsonArray.put(studentObj);
                                                jsonObject.put("students", jsonArray);
                                                sendJsonRequest(jsonObject.toString(), "10U", "Update.php");
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    Toast.makeText(getActivity(), hostActivity.getResources().getString(R.string.PleaseSelect)
                                            +" "+hostActivity.getResources().getString(R.string.ACADEMIC_YEARS),
                                            Toast.LENGTH_LONG).show();
                                }
                            }else {
                                Toast.makeText(getActivity(), hostActivity.getResources().getString(R.string.PleaseSelect)
                                        +" "+hostActivity.getResources().getString(R.string.ACADEMIC_YEARS),
                                        Toast.LENGTH_LONG).show();
                            }
                        }else {
                            Toast.makeText(getActivity(), hostActivity.getResources().getString(R.string.PleaseSelect)
                                    +" "+hostActivity.getResources().getString(R.string.Class), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), hostActivity.getResources().getString(R.string.Enter_user_password), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "" + getActivity().getResources().getString(R.string.Enter_user_name), Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getContext(), "" + getString(R.string.EnterFullName), Toast.LENGTH_LONG).show();
            }

        }else{
            // The add branch sends no "id" and adds "login_start" = "0"; otherwise it builds the
            // same fields as the edit branch.
            if (!fullNameInput.getText().toString().equals("")) {

                if (!usernameInput.getText().toString().equals("")) {

                    if (!passwordInput.getText().toString().equals("")) {

                        if (classSpinner.getSelectedItemId() != 0) {
                            if(!yearTitleText.getText().equals(classNames.get(0))){
                                if(!academicYearId.equals("0")) {
                                    try {

                                        JSONArray jsonArray = new JSONArray();
                                        JSONObject jsonObject = new JSONObject();
                                        JSONObject studentObj = new JSONObject();

                                        studentObj.put("username", usernameInput.getText().toString());
                                        studentObj.put("email", emailInput.getText().toString());
                                        studentObj.put("password", passwordInput.getText().toString());
                                        studentObj.put("fullName", fullNameInput.getText().toString());
                                        studentObj.put("role", "student");
                                        studentObj.put("login_start", "0");
                                        studentObj.put("show_marksheet", "1");
                                        studentObj.put("activatedAcc", "1");
                                        studentObj.put("birthday", birthdayText.getText().toString());
                                        studentObj.put("address", addressInput.getText().toString());
                                        studentObj.put("phoneNo", phoneInput.getText().toString());
                                        studentObj.put("mobileNo", mobileInput.getText().toString());
                                        studentObj.put("transport", transportInput.getText().toString());
                                        studentObj.put("hostel", hostelInput.getText().toString());
                                        studentObj.put("know", knowInput.getText().toString());
                                        studentObj.put("studentClass", classItems.get(classSpinner.getSelectedItemPosition()).getId());
                                        studentObj.put("studentRollId", usernameInput.getText().toString());
                                        studentObj.put("studentAcademicYear", academicYearId);
                                        if (maleRadio.isChecked()) {
                                            studentObj.put("gender", getString(R.string.maleEn));
                                        } else {
                                            studentObj.put("gender", getString(R.string.femaleEn));
                                        }
                                        // Without a picked path the new student is inserted with
                                        // an empty photo, and no upload runs.
                                        if (selectedFilePath != null) {
                                            if (picturePathText.getText().toString().equals("null") &&
                                                    picturePathText.getText().toString().equals("")) {
                                                studentObj.put("photo", "");
                                                jsonArray.put(studentObj);
                                                jsonObject.put("students", jsonArray);
                                                sendJsonRequest(jsonObject.toString(), "5I", "Insert.php");
                                            } else {
                                                // As in the edit branch, the file name is sent as
                                                // "photo", the insert request is queued, and then
                                                // the file is uploaded on a worker thread.
                                                String[] parts = selectedFilePath.split("/");
                                                final String fileName = parts[parts.length - 1];
                                                studentObj.put("photo", fileName);
                                                jsonArray.put(studentObj);
                                                jsonObject.put("students", jsonArray);
                                                sendJsonRequest(jsonObject.toString(), "5I", "Insert.php");

                                                // Same pattern as the edit branch: the dialog is
                                                // shown before the worker starts and uploadFile
                                                // closes it.
                                                progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Uploading...");
                                                if (networkError != null) {
                                                    progressDialog.dismiss();
                                                    Toast.makeText(getContext(), "" + networkError, Toast.LENGTH_LONG).show();
                                                }
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        uploadFile(selectedFilePath);
                                                    }
                                                }).start();
                                            }
                                        } else {
                                            studentObj.put("photo", "");
                                            jsonArray.put(studentObj);
                                            jsonObject.put("students", jsonArray);
                                            sendJsonRequest(jsonObject.toString(), "5I", "Insert.php");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    Toast.makeText(getActivity(), hostActivity.getResources().getString(R.string.PleaseSelect)
                                            +" "+hostActivity.getResources().getString(R.string.ACADEMIC_YEARS),
                                            Toast.LENGTH_LONG).show();
                                }
                            }else {
                                Toast.makeText(getActivity(), hostActivity.getResources().getString(R.string.PleaseSelect)
                                        +" "+hostActivity.getResources().getString(R.string.ACADEMIC_YEARS),
                                        Toast.LENGTH_LONG).show();
                            }
                        }else {
                            Toast.makeText(getActivity(), hostActivity.getResources().getString(R.string.PleaseSelect)
                                    +" "+hostActivity.getResources().getString(R.string.Class), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), hostActivity.getResources().getString(R.string.Enter_user_password), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "" + getActivity().getResources().getString(R.string.Enter_user_name), Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getContext(), "" + getString(R.string.EnterFullName), Toast.LENGTH_LONG).show();
            }
        }


    }
}
