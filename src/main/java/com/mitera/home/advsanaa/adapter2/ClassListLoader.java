/*
 * Loads the signed-in user's class list from the server into two lists the caller supplies. The
 * constructor reads the "loginAndLogout" preferences. If the user is logged in, it starts a
 * background POST to Select.php with the stored id, role and branch and the row code "40S".
 * Otherwise it opens Login and finishes the activity. When the reply arrives, parseResponse runs
 * on the UI thread and appends each entry's id and className to the lists. The lists therefore
 * fill only after the constructor has returned.
 */
package com.mitera.home.advsanaa.adapter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.Login;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassListLoader {
    Activity activity;
    private SharedPreferences prefs;
    String errorMessage= null;
    JSONArray resultArray = null;
    private List<String> classNames;
    private ArrayList<String> classIds;
    String response;

    /**
     * The context must be an Activity, because it is cast for finish(). The given lists are
     * appended to, never replaced, so any entries already in them are kept.
     */
    public ClassListLoader(List<String> classNames, ArrayList<String > classIds, Context context) {
       activity = (Activity) context;
        this.classNames = classNames;
        this.classIds = classIds;
        prefs = context.getSharedPreferences("loginAndLogout",
                context.MODE_PRIVATE);
        // A missing "log" key reads as "", which counts as logged out and sends the user to Login.
        if (prefs.getString("log", "").equals("login")){
            loadClasses("40S",prefs.getString("id",""),prefs.getString("role",""), prefs.getString("BranchName", ""),"Select.php");
        } else { Intent intent = new Intent(context, Login.class);
            context.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Returns the caller's own list. It is still unfilled until the background request has
     * finished and been parsed.
     */
    public List<String> getClassNames() {
        return classNames;
    }
    public ArrayList<String> getClassIds() {
        return classIds;
    }

    /**
     * Expects a body shaped like {"result":[{"id":..,"className":..},...]}. Each id and name are
     * added together, so index i in both lists refers to the same class. On a JSON or null-pointer
     * failure the error is only logged, and entries appended before the failure stay in the lists.
     */
    protected void parseResponse(){
        try {
            JSONObject jsonObject = new JSONObject(response);
            resultArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject obj = resultArray.getJSONObject(i);
                String id = obj.getString("id");
                String name = obj.getString("className");
                classIds.add(id);
                classNames.add(name);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException npe){
            npe.printStackTrace();
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////// Php Request //////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    private void loadClasses(String RowFor,String id,String role,String branchName,String php){

        // The HTTP call runs in doInBackground on a worker thread. onPostExecute, and so
        // parseResponse and the list changes, run back on the UI thread.
        class Request extends AsyncTask<String, Void, String>{

            @Override
            protected String doInBackground(String... params) {
                String rowFor = params[0];
                String id= params[1];
                String role= params[2];
                String branchName= params[3];
                String result = null;

                // Four form fields are posted; the initial capacity of 1 only sizes the list at
                // the start, and it grows as needed.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("id", id));
                nameValuePairs.add(new BasicNameValuePair("role", role));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));
                InputStream is = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();// creating client object .. to communicate with server
                    // The endpoint is the app domain plus the script name passed in, here
                    // Select.php.
                    HttpPost httpPost = new HttpPost("https://"+MainActivity.domain+"/portal/schoolphp/"+php);// creating post request
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));// passing parameters with post request usint the pairs
                    HttpResponse response = httpClient.execute(httpPost);// fetching response from server
                    HttpEntity entity = response.getEntity();// getting the entity from the fetched response
                    is = entity.getContent();// getting the content from entity
                    // Each line is read and a "\n" is added back after it, so the result ends with
                    // a newline. The JSON parser ignores that whitespace.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n") ;
                    }
                    result = sb.toString();
                } catch (HttpHostConnectException hhce){
                    errorMessage= activity.getResources().getString(R.string.NetworkError);
                } catch (RuntimeException e){
                    errorMessage= activity.getResources().getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e){

                }finally {
                    // If the request failed before a stream was obtained, is is null; the
                    // exception from close is swallowed.
                    try{is.close();}catch(Exception squish){}
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // The toast is shown, but parsing still goes ahead with the result, which is null
                // after any failure.
                if(errorMessage != null){
                    Toast.makeText(activity, ""+errorMessage, Toast.LENGTH_LONG).show();
                }
                response = result;
                parseResponse();
            }
        }

        // The four strings are passed in the order doInBackground reads them as params[0..3]. The
        // script name is taken from the enclosing method instead.
        Request request= new Request();
        request.execute(RowFor,id,role,branchName);
    }
}
