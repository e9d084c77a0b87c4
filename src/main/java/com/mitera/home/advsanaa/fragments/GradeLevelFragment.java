/*
 * Collects five grade fields, checks that each is filled, and posts them with a fixed row tag to a
 * server script on MainActivity.domain. The post runs in a local AsyncTask: a progress dialog
 * appears on the UI thread first, the HTTP request and response reading happen on a background
 * thread, and the dialog is then dismissed and the server's reply text shown in a toast. Each
 * click creates and executes a new task.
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

public class GradeLevelFragment extends Fragment {

    View rootView;
    EditText gradeNameInput;
    EditText gradeDescriptionInput;
    EditText gradePointsInput;
    EditText gradeFromInput;
    EditText gradeToInput;
    Button addButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add__grade_levels, container, false);
        gradeNameInput=(EditText) rootView.findViewById(R.id.edit_gradeName);
        gradeDescriptionInput=(EditText) rootView.findViewById(R.id.edit_gradeDescription);
        gradePointsInput=(EditText) rootView.findViewById(R.id.edit_gradePoints);
        gradeFromInput=(EditText) rootView.findViewById(R.id.edit_gradeFrom);
        gradeToInput=(EditText) rootView.findViewById(R.id.edit_gradeTo);
        addButton=(Button) rootView.findViewById(R.id.btn_add_GradeLevels);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in the order name, description, points, from, to; the first
                // empty one gets its own toast and stops there, and only when all five are filled
                // is the grade sent. Values are sent as typed, without trimming or numeric
                // parsing, so a field holding only spaces passes.
                if(!gradeNameInput.getText().toString().equals("")){
                    if(!gradeDescriptionInput.getText().toString().equals("")){
                        if(!gradePointsInput.getText().toString().equals("")){
                            if(!gradeFromInput.getText().toString().equals("")){
                                if(!gradeToInput.getText().toString().equals("")){
                                    // "6I" is sent as the RowFor value, and the script name is
                                    // passed separately and reaches the task through the local
                                    // class rather than through execute's arguments.
                                    insertGrade("6I",
                                            gradeNameInput.getText().toString(),
                                            gradeDescriptionInput.getText().toString(),
                                            gradePointsInput.getText().toString(),
                                            gradeFromInput.getText().toString(),
                                            gradeToInput.getText().toString(),
                                            "Insert.php");
                                }else {
                                    Toast.makeText(getActivity(),
                                            getString(R.string.PleaseEnter)+" "+getString(R.string.ToGrade),
                                            Toast.LENGTH_LONG).show();
                                }
                            }else {
                                Toast.makeText(getActivity(),
                                        getString(R.string.PleaseEnter)+" "+getString(R.string.fromgrade),
                                        Toast.LENGTH_LONG).show();
                            }
                        }else {
                            Toast.makeText(getActivity(),
                                    getString(R.string.PleaseEnter)+" "+getString(R.string.GradeLevel),
                                    Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(getActivity(),
                                getString(R.string.PleaseEnter)+" "+getString(R.string.gradeDescription),
                                Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(getActivity(),
                            getString(R.string.PleaseEnter)+" "+getString(R.string.Level),
                            Toast.LENGTH_LONG).show();
                }

            }
        });
        return rootView;
    }
    /**
     * Defines a local AsyncTask that captures phpFile from this method and runs it with the six
     * field values in a fixed order that postData reads back by index.
     */
    private void insertGrade(String rowFor,String gradeName,String gradeDescription,String gradePoints,
                             String gradeFrom,String gradeTo,String phpFile)
    {
        class SendGrade extends AsyncTask<String, Void, String> {
            /**
             * Created in onPreExecute and dismissed in showResult, both of which run on the UI
             * thread.
             */
            private Dialog loadingDialog;

            @Override
            protected String doInBackground(String... params) {
                // Runs on a background thread; params arrive in the same order they are given to
                // execute.
                return postData(params);

            }
            @Override
            protected void onPostExecute(String result) {
                showResult(result);

            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // Any exception while showing the dialog is swallowed, and the task still goes
                    // on to post.
                    loadingDialog=ProgressDialog.show(getActivity(),"Please wait","Loading...");
                }
                catch (Exception e){}
            }
            protected String postData(String... params) {
                InputStream inputStream = null;
                String result = null;
                // Indices 0 to 5 must follow the argument order of the execute call at the end of
                // insertGrade.
                String rowFor=params[0];
                String gradeName=params[1];
                String gradeDescription=params[2];
                String gradePoints=params[3];
                String gradeFrom=params[4];
                String gradeTo=params[5];
                // The capacity of 1 is only an initial size; the list grows to hold all six pairs.
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
                nameValuePair.add(new BasicNameValuePair("RowFor",rowFor));
                nameValuePair.add(new BasicNameValuePair("gradeName",gradeName));
                nameValuePair.add(new BasicNameValuePair("gradeDescription",gradeDescription));
                nameValuePair.add(new BasicNameValuePair("gradePoints",gradePoints));
                nameValuePair.add(new BasicNameValuePair("gradeFrom",gradeFrom));
                nameValuePair.add(new BasicNameValuePair("gradeTo",gradeTo));
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // The URL joins https, MainActivity.domain, the fixed schoolphp path and
                    // phpFile, so "Insert.php" selects the insert script.
                    HttpPost httpPost = new HttpPost("https://"+MainActivity.domain+"/advsanaa/schoolphp/"+phpFile);
                    // The pairs are form-encoded as UTF-8, so non-ASCII input such as Arabic text
                    // is percent-encoded correctly.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));

                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity =response.getEntity();
                    inputStream=entity.getContent();
                }
                catch(HttpHostConnectException e){

                }
                catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                catch(RuntimeException e){}
                catch(Exception e){}
                // If the request failed, every exception above was caught and inputStream is still
                // null; building the reader then throws, the generic catch below swallows it, and
                // result stays null.
                try {
                    // Each line is re-appended with "\n", so a successful result always ends with
                    // a newline even if the body did not.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"),8);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null ;
                    while ((line = bufferedReader.readLine())!= null){
                        stringBuilder.append(line+"\n");
                    }
                    result=stringBuilder.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }
                finally {
                    // The stream is closed whether or not reading succeeded, and errors from
                    // closing are ignored.
                    try{if(inputStream !=null)inputStream.close(); }catch(Exception e){}
                }
                return result;
            }

            protected void showResult(String result) {
                loadingDialog.dismiss();
                // Concatenating with "" turns a null result into the text "null", so a failed
                // request still shows a toast.
                Toast.makeText(getActivity(),result+"",Toast.LENGTH_LONG).show();



            }
        }
        SendGrade sendGrade = new SendGrade();
        sendGrade.execute(rowFor,gradeName,gradeDescription,gradePoints,gradeFrom,gradeTo);
    }
}
