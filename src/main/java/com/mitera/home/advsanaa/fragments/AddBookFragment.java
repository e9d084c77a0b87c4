/*
 * Shows a book form that either creates a new book or edits an existing one, decided by whether
 * the fragment received arguments. onCreateView inflates the form and, in edit mode, fills the
 * fields from the argument bundle and remembers the book id. Tapping the submit button runs
 * saveBook, which wraps the field values in a JSON object under a books array and passes it to
 * sendJsonRequest. That method posts the JSON from a background AsyncTask to Update.php or
 * Insert.php and shows the server's reply in a toast.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;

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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBookFragment extends Fragment implements View.OnClickListener {

    private EditText bookNameInput;
    private EditText descriptionInput;
    private EditText authorInput;
    private EditText priceInput;
    private EditText typeInput;
    private EditText fileInput;
    private EditText statusInput;
    private Button submitButton;

    /**
     * Host activity taken from getContext(); the background task uses it to look up string
     * resources.
     */
    Activity hostActivity;
    Bundle args;
    int bookId;
    /**
     * Receives the localized network error text when the background request cannot reach the host
     * or hits a runtime error; null otherwise.
     */
    String networkError = null;
    /**
     * Holds "no" or "yes" as text; it becomes "yes" only in onCreateView when arguments exist, and
     * saveBook uses it to choose both the id field and the target script.
     */
    String isEditMode = "no";

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_book, container, false);

        bookNameInput = (EditText) rootView.findViewById(R.id.edit_BookName);
        descriptionInput = (EditText) rootView.findViewById(R.id.edit_BookDescription);
        authorInput = (EditText) rootView.findViewById(R.id.edit_BookAuthor);
        priceInput = (EditText) rootView.findViewById(R.id.edit_BookPrice);
        typeInput = (EditText) rootView.findViewById(R.id.edit_BookType);
        fileInput = (EditText) rootView.findViewById(R.id.edit_BookFile);
        statusInput = (EditText) rootView.findViewById(R.id.edit_BookStatus);
        submitButton = (Button) rootView.findViewById(R.id.btn_add_edit_Book);
        submitButton.setOnClickListener(this);

        hostActivity = (Activity) getContext();
        args = getArguments();
        // Any non-null bundle switches to edit mode, even one without the book keys; a missing id
        // then reads as 0 and missing strings leave their fields empty.
        if (args != null) {
            isEditMode = "yes";
            bookId = args.getInt("id");
            bookNameInput.setText(args.getString("BookName"));
            descriptionInput.setText(args.getString("Description"));
            authorInput.setText(args.getString("BookAuthor"));
            priceInput.setText(args.getString("BookPrice"));
            typeInput.setText(args.getString("BookType"));
            fileInput.setText(args.getString("BookFile"));
            statusInput.setText(args.getString("Status"));
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_edit_Book) {
            saveBook();
        }
    }

    /**
     * Builds a body such as {"books":[{"id":7,"bookName":"...",...}]} from the current field text,
     * with id present only in edit mode. Every value, price included, is sent as a raw string
     * without validation, so an empty form is posted as empty strings.
     */
    private void saveBook() {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            JSONObject bookObj = new JSONObject();
            if (isEditMode.equals("yes")) {
                bookObj.put("id", bookId);
            }
            bookObj.put("bookName", bookNameInput.getText().toString());
            bookObj.put("bookDescription", descriptionInput.getText().toString());
            bookObj.put("bookAuthor", authorInput.getText().toString());
            bookObj.put("bookPrice", priceInput.getText().toString());
            bookObj.put("bookType", typeInput.getText().toString());
            bookObj.put("bookFile", fileInput.getText().toString());
            bookObj.put("bookState", statusInput.getText().toString());
            jsonArray.put(bookObj);
            jsonObject.put("books", jsonArray);
            // Edit mode posts to Update.php with row code 20U, otherwise to Insert.php with 13I;
            // the code travels as the RowFor form field.
            if (isEditMode.equals("yes")) {
                sendJsonRequest(jsonObject.toString(), "20U", "Update.php");
            } else {
                sendJsonRequest(jsonObject.toString(), "13I", "Insert.php");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Send data to server
    private void sendJsonRequest(String books, final String rowFor, final String phpName) {

        // Declared inside the method so doInBackground can read phpName through the final
        // parameter, while the JSON and the row code arrive as params[0] and params[1].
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
                // Both values are form-encoded as UTF-8: JSON carries the serialized books object
                // and RowFor the row code.
                nameValuePairs.add(new BasicNameValuePair("JSON", params[0]));
                nameValuePairs.add(new BasicNameValuePair("RowFor", params[1]));
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    // The script name is appended to a fixed path on MainActivity.domain, so only
                    // phpName decides which endpoint receives the post.
                    HttpPost httppost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + phpName);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    // Reads the reply line by line and re-adds a newline after each, so a one-line
                    // reply "OK" becomes "OK\n" until onPostExecute trims it.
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
                result = result.trim();
                // The toast shows the server's own reply, so the success or failure wording comes
                // from the server script rather than the app.
                Toast.makeText(getActivity(), "" + result, Toast.LENGTH_LONG).show();
            }
        }
        // A new task is created per save because an AsyncTask instance can execute only once.
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(new String[]{books, rowFor});
    }
}
