/*
 * Shows a teacher form that adds a new teacher or edits an existing one, switching to edit mode
 * when the fragment has arguments. Taps on the birthday and picture fields open a date picker
 * dialog and an image chooser, and onActivityResult keeps the chosen image's path in
 * selectedFilePath. saveTeacher requires full name, username and password, builds a JSON object
 * under a teachers array and posts it from an AsyncTask to Update.php or Insert.php. When an image
 * was chosen it also shows the fragment's progressDialog and starts a thread running uploadFile,
 * which sends the file as a multipart POST and dismisses that dialog. The JSON post and the upload
 * run at the same time with no ordering between them.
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
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter2.FileUtils;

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

public class EditTeacherFragment extends Fragment implements View.OnClickListener {

    private EditText fullNameInput;
    private EditText usernameInput;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText addressInput;
    private EditText phoneInput;
    private EditText mobileInput;
    private EditText transportInput;
    private RadioGroup genderGroup;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    /**
     * Shows the chosen image path and is also the tap target that opens the image chooser.
     */
    private TextView picturePathText;
    /**
     * Shows the birthday as MM/dd/yyyy once picked, and its text is exactly what saveTeacher
     * sends.
     */
    private TextView birthdayText;
    private TextView titleText;
    private Button submitButton;

    Activity hostActivity;
    Bundle args;
    int teacherId;

    private static final String TAG = EditTeacherFragment.class.getSimpleName();
    /**
     * Set only by onActivityResult; a non-null value makes saveTeacher send the file name and
     * start the upload.
     */
    private String selectedFilePath;
    /**
     * Shown by saveTeacher just before the upload thread starts and dismissed by uploadFile, which
     * expects it to be non-null.
     */
    ProgressDialog progressDialog;

    String networkError = null;
    /**
     * Text flag "yes" or "no"; "yes" also means args is non-null, which saveTeacher relies on when
     * it copies role, flags and photo from args.
     */
    String isEditMode = "no";

    /**
     * Built once when the fragment object is created, from the value MainActivity.domain has at
     * that moment.
     */
    private String uploadUrl = "https://" + MainActivity.domain + "/upload_test/upload_profile.php";

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_teacher, container, false);

        fullNameInput = (EditText) rootView.findViewById(R.id.edit_fallname_teacher);
        usernameInput = (EditText) rootView.findViewById(R.id.edit_username_teacher);
        emailInput = (EditText) rootView.findViewById(R.id.edit_email_teacher);
        passwordInput = (EditText) rootView.findViewById(R.id.edit_Password_teacher);
        addressInput = (EditText) rootView.findViewById(R.id.edit_addressTeacher);
        phoneInput = (EditText) rootView.findViewById(R.id.edit_numberphoneTeacher);
        mobileInput = (EditText) rootView.findViewById(R.id.edit_numbermobileTeacher);
        transportInput = (EditText) rootView.findViewById(R.id.edit_transportTeacher);
        genderGroup = (RadioGroup) rootView.findViewById(R.id.rdg_gender);
        maleRadio = (RadioButton) rootView.findViewById(R.id.rd_mail);
        femaleRadio = (RadioButton) rootView.findViewById(R.id.rd_famel);
        picturePathText = (TextView) rootView.findViewById(R.id.txt_PicturePath);
        birthdayText = (TextView) rootView.findViewById(R.id.txt_birthdayTeacher);
        titleText = (TextView) rootView.findViewById(R.id.txt_Title);
        submitButton = (Button) rootView.findViewById(R.id.btn_add_edit_Teacher);

        birthdayText.setOnClickListener(this);
        picturePathText.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Assumes an Activity context; the background task later reads string resources through
        // hostActivity.
        hostActivity = (Activity) getContext();
        args = getArguments();
        // The add labels are the default and are replaced below when arguments put the form in
        // edit mode.
        titleText.setText(hostActivity.getResources().getString(R.string.Add_Teacher));
        submitButton.setText(hostActivity.getResources().getString(R.string.Add_Teacher));

        if (args != null) {
            titleText.setText(hostActivity.getResources().getString(R.string.EditTeacher));
            submitButton.setText(hostActivity.getResources().getString(R.string.EditTeacher));
            isEditMode = "yes";
            teacherId = args.getInt("id");
            transportInput.setText(args.getString("transport"));
            fullNameInput.setText(args.getString("fullName"));
            usernameInput.setText(args.getString("username"));
            emailInput.setText(args.getString("email"));
            // Edit mode prefills the password as well, so the password passed in the arguments is
            // resent on save unless the user changes it.
            passwordInput.setText(args.getString("password"));
            addressInput.setText(args.getString("address"));
            phoneInput.setText(args.getString("phoneNo"));
            mobileInput.setText(args.getString("mobileNo"));
            birthdayText.setText(args.getString("birthday"));
            picturePathText.setText(args.getString("photo"));

            // Accepts the gender in either its localized or its English wording, and performClick
            // checks the matching radio button. A value matching neither leaves both unchecked,
            // and saveTeacher then sends the female value because it only tests maleRadio.
            String gender = args.getString("gender", "");
            if (gender.equals(hostActivity.getResources().getString(R.string.male)) ||
                    gender.equals(hostActivity.getResources().getString(R.string.maleEn))) {
                maleRadio.performClick();
            } else if (gender.equals(hostActivity.getResources().getString(R.string.female)) ||
                    gender.equals(hostActivity.getResources().getString(R.string.femaleEn))) {
                femaleRadio.performClick();
            }
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three views registered in onCreateView; any other id is ignored.
        switch (v.getId()) {
            case R.id.txt_PicturePath:
                openFilePicker();
                break;
            case R.id.txt_birthdayTeacher:
                showDatePicker();
                break;
            case R.id.btn_add_edit_Teacher:
                saveTeacher();
                break;
            default:
                break;
        }
    }

    /**
     * Lets the user pick any image through a chooser; request code 1 is what onActivityResult
     * matches to accept the reply.
     */
    private void openFilePicker() {
        Intent selectionIntent = new Intent();
        selectionIntent.setType("image/*");
        selectionIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(selectionIntent, "Choose File to Upload.."), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes leave selectedFilePath unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if (data == null) {
                    return;
                }
                Uri selectedFileUri = data.getData();
                // The Uri is resolved to a file system path through FileUtils.getPath because
                // uploadFile opens the file by path with File and FileInputStream.
                selectedFilePath = FileUtils.getPath(getActivity(), selectedFileUri);

                // A null or empty path is reported with a toast and the picture text keeps its
                // previous value.
                if (selectedFilePath != null && !selectedFilePath.equals("")) {
                    picturePathText.setText(selectedFilePath);
                } else {
                    Toast.makeText(getActivity(), "Cannot upload file to server", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Blocks while sending the file, so it must run off the UI thread; it posts its toasts through
     * runOnUiThread and returns the HTTP status, or 0 when the file is missing or the request
     * failed before a status was read.
     */
    public int uploadFile(final String selectedFilePath) {

        int serverResponseCode = 0;

        HttpURLConnection connection;
        DataOutputStream dataOutputStream;

        // Hand-built multipart framing: the body is "--*****" and CRLF, a Content-Disposition
        // line, a blank line, the file bytes, CRLF, then "--*****--" and CRLF, matching the
        // boundary named in Content-Type.
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";

        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        // Caps one buffer at 1024*1024*1024 bytes, which is 1 GiB and still fits in an int.
        int maxBufferSize = 1024 * 1024 * 1024;
        File selectedFile = new File(selectedFilePath);

        // A path that is not a regular file, such as a directory, dismisses the dialog and returns
        // 0 without opening a connection.
        if (!selectedFile.isFile()) {
            progressDialog.dismiss();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "Source File Doesn't Exist: " + selectedFilePath,
                            Toast.LENGTH_SHORT).show();
                }
            });
            return 0;
        } else {
            try {
                FileInputStream fileInputStream = new FileInputStream(selectedFile);
                URL url = new URL(uploadUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                // The full local path is also sent as a request header named uploaded_file.
                connection.setRequestProperty("uploaded_file", selectedFilePath);
                dataOutputStream = new DataOutputStream(connection.getOutputStream());

                dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
                // The form field is named uploaded_file and its filename is the full local path,
                // not just the last segment that saveTeacher stores as photo.
                dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\""
                        + selectedFilePath + "\"" + lineEnd);
                dataOutputStream.writeBytes(lineEnd);

                // Sizes the buffer from available(): a 200000-byte file reporting 200000 gets one
                // 200000-byte buffer and one read, then available() gives 0, the zero-length read
                // returns 0 and the loop ends.
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    dataOutputStream.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                dataOutputStream.writeBytes(lineEnd);
                dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                // Reading the response code completes the request, so it must come after the
                // closing boundary has been written.
                serverResponseCode = connection.getResponseCode();
                String serverResponseMessage = connection.getResponseMessage();

                Log.i(TAG, "Server Response is: " + serverResponseMessage + ": " + serverResponseCode);

                // Only HTTP 200 gets a success toast; any other code is only logged.
                if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "File Upload completed.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                fileInputStream.close();
                dataOutputStream.flush();
                dataOutputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "File Not Found", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached after success or any caught exception, so the upload dialog closes in either
            // case.
            progressDialog.dismiss();
            return serverResponseCode;
        }
    }

    // Send data to server
    private void sendJsonRequest(String teachers, final String rowFor, final String phpName) {

        // Local task class whose own progressDialog field hides the fragment's progressDialog, so
        // this dialog and the upload dialog are separate objects and can be open together.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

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
                InputStream inputStream = null;
                String result = null;
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                // Posts the JSON text as form field JSON and the row code as RowFor, both UTF-8
                // encoded.
                nameValuePairs.add(new BasicNameValuePair("JSON", params[0]));
                nameValuePairs.add(new BasicNameValuePair("RowFor", params[1]));
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + phpName);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    // Each line gets a newline appended, so a reply "Saved" becomes "Saved\n"
                    // until onPostExecute trims it.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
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
                progressDialog.dismiss();
                // The server's reply is the only feedback the user gets for the JSON save.
                result = result.trim();
                Toast.makeText(getActivity(), "" + result, Toast.LENGTH_LONG).show();
            }
        }
        // A new task is created per call because an AsyncTask instance can execute only once.
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(new String[]{teachers, rowFor});
    }

    // show date picker dialog
    private void showDatePicker() {
        // Builds the dialog from the dialog_date layout with a custom dark title; the layout's own
        // OK and Cancel buttons close it instead of standard dialog buttons.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        final AlertDialog alertDialog = alertDialogBuilder.create();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialoglayout = inflater.inflate(R.layout.dialog_date, null);

        alertDialog.setView(dialoglayout);

        TextView textView = new TextView(getContext());
        textView.setText(R.string.Select_BirthDate);
        textView.setBackgroundColor(Color.DKGRAY);
        textView.setPadding(10, 10, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(20);

        alertDialog.setCustomTitle(textView);

        final DatePicker datePicker = (DatePicker) dialoglayout.findViewById(R.id.datePicker);

        Button btnOK = (Button) dialoglayout.findViewById(R.id.btn_OK);
        Button btnCancel = (Button) dialoglayout.findViewById(R.id.btn_Cancel);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so getMonth() passes straight
                // in; picking March gives 2, which formats as 03.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                // The formatted text is stored in birthdayText and later sent unchanged as
                // birthday.
                String strDate = new SimpleDateFormat("MM/dd/yyyy").format(calendar.getTime());
                birthdayText.setText(strDate);
                alertDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the birthday text untouched.
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    // validate input and save teacher
    private void saveTeacher() {
        // Checks run in order and stop at the first empty required field with its message; a value
        // of only spaces passes, and email, phone and the other fields may stay empty.
        if (fullNameInput.getText().toString().equals("")) {
            Toast.makeText(getContext(), "" + getString(R.string.EnterFullName), Toast.LENGTH_LONG).show();
            return;
        }
        if (usernameInput.getText().toString().equals("")) {
            Toast.makeText(getContext(), "" + getString(R.string.Enter_user_name), Toast.LENGTH_LONG).show();
            return;
        }
        if (passwordInput.getText().toString().equals("")) {
            Toast.makeText(getContext(), "" + getString(R.string.Enter_user_password), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            JSONObject teacherObj = new JSONObject();

            // Edit mode sends the id and carries role, show_marksheet and activatedAcc over from
            // the arguments, since the form has no inputs for them; a new teacher gets role
            // teacher, login_start 0, show_marksheet 1 and activatedAcc 1, and only new teachers
            // send login_start.
            if (isEditMode.equals("yes")) {
                teacherObj.put("id", teacherId);
                teacherObj.put("role", args.getString("role"));
                teacherObj.put("show_marksheet", args.getString("show_marksheet"));
                teacherObj.put("activatedAcc", args.getString("activatedAcc"));
            } else {
                teacherObj.put("role", "teacher");
                teacherObj.put("login_start", "0");
                teacherObj.put("show_marksheet", "1");
                teacherObj.put("activatedAcc", "1");
            }
            teacherObj.put("username", usernameInput.getText().toString());
            teacherObj.put("email", emailInput.getText().toString());
            teacherObj.put("password", passwordInput.getText().toString());
            teacherObj.put("fullName", fullNameInput.getText().toString());
            teacherObj.put("birthday", birthdayText.getText().toString());
            teacherObj.put("address", addressInput.getText().toString());
            teacherObj.put("phoneNo", phoneInput.getText().toString());
            teacherObj.put("mobileNo", mobileInput.getText().toString());
            teacherObj.put("transport", transportInput.getText().toString());
            // The female value is sent whenever the male radio is unchecked, including when
            // neither button is selected.
            if (maleRadio.isChecked()) {
                teacherObj.put("gender", getString(R.string.maleEn));
            } else {
                teacherObj.put("gender", getString(R.string.femaleEn));
            }

            // Photo priority: a newly picked file sends its last path segment, so
            // /sdcard/DCIM/pic.jpg gives pic.jpg; otherwise edit mode resends the photo from the
            // arguments and a new teacher gets an empty string.
            if (selectedFilePath != null) {
                String[] parts = selectedFilePath.split("/");
                String fileName = parts[parts.length - 1];
                teacherObj.put("photo", fileName);
            } else if (isEditMode.equals("yes")) {
                teacherObj.put("photo", args.getString("photo"));
            } else {
                teacherObj.put("photo", "");
            }
            jsonArray.put(teacherObj);
            jsonObject.put("teachers", jsonArray);

            // Edit mode posts to Update.php with row code 21U, otherwise to Insert.php with 14I.
            if (isEditMode.equals("yes")) {
                sendJsonRequest(jsonObject.toString(), "21U", "Update.php");
            } else {
                sendJsonRequest(jsonObject.toString(), "14I", "Insert.php");
            }

            // The upload starts right after the JSON task is queued and neither waits for the
            // other; the dialog must be shown before the thread starts because uploadFile
            // dismisses it.
            if (selectedFilePath != null) {
                progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Uploading...");
                // A separate thread is used because uploadFile performs blocking network I/O.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadFile(selectedFilePath);
                    }
                }).start();
            }
        } catch (JSONException e) {
            // A JSONException skips both the request and the upload.
            e.printStackTrace();
        }
    }
}
