/*
 * Signs a user in against a remote PHP endpoint and stores the result. A tap on the login button
 * turns the typed username and password into {"Login":[{"username":...,"password":...}]}.
 * LoginTask posts this off the UI thread, together with the branch number and a row tag. The
 * response text lands in responseJson and is parsed by handleLoginResponse, which saves the first
 * returned user to the "loginAndLogout" preferences and opens MainActivity. The errorMessage field
 * is cleared before each request and may be set in the background; handleResult uses it to decide
 * whether the response is parsed or shown as a toast.
 */
package com.mitera.home.advsanaa.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.b.Category;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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

public class Login extends AppCompatActivity implements View.OnClickListener {
    /**
     * Host part of the URL built in request; changing it redirects every login post.
     */
    public static String serverHost = "schoolapp.example";

    SharedPreferences prefs;
    String username;
    String password;
    /**
     * Raw response text, set in handleResult just before handleLoginResponse reads it.
     */
    String responseJson;
    Category user;
    ArrayList<Category> users;
    private EditText usernameField;
    private EditText passwordField;
    private Button loginButton;
    private Button chooseBranchButton;
    private LinearLayout branchLayout;
    private LinearLayout loginLayout;
    private Spinner branchSpinner;
    JSONArray resultArray = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_login);

        usernameField = (EditText) findViewById(R.id.edit_username);
        passwordField = (EditText) findViewById(R.id.edit_password);

        loginButton = (Button) findViewById(R.id.btn_login);
        chooseBranchButton = (Button) findViewById(R.id.btn_ChooseBranch);

        branchLayout = (LinearLayout) findViewById(R.id.ly_ChoosBranch);
        loginLayout = (LinearLayout) findViewById(R.id.lyLogin);
        branchSpinner = (Spinner) findViewById(R.id.Sp_ChooseBranch);
        loginButton.setOnClickListener(this);
        chooseBranchButton.setOnClickListener(this);
        // The same preference file is written on a successful login; MODE_PRIVATE limits it to
        // this app.
        prefs = getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);

    }


    /**
     * Expects an object whose "result" array holds users with id, username, password, role and
     * fullName strings. A missing key throws JSONException, which is only logged, so nothing is
     * saved. An empty array is treated as bad credentials.
     */
    protected void handleLoginResponse() {
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            resultArray = jsonObject.getJSONArray("result");
            users = new ArrayList<Category>();
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject e = resultArray.getJSONObject(i);
                String id = e.getString("id");
                String username = e.getString("username");
                String password = e.getString("password");
                String role = e.getString("role");
                String fullName = e.getString("fullName");
                user = new Category();
                user.setId(id);
                user.setUsername(username);
                user.setFullName(fullName);
                user.setPassword(password);
                user.setRole(role);
                users.add(user);
            }
            if (users.size() > 0) {
                Intent intent = new Intent(this, MainActivity.class);
                // This username is the field typed by the user, not the loop variable, whose scope
                // ended with the loop.
                intent.putExtra("USERNAME", username);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("log", "login");
                // Only the first returned user is stored, even if several came back.
                editor.putString("id", users.get(0).getId());
                editor.putString("username", users.get(0).getUsername());
                editor.putString("fullName", users.get(0).getFullName());
                editor.putString("role", users.get(0).getRole());
                // Spinner item id plus one, so the first entry is stored as "1"; the request
                // itself sent the position plus one.
                editor.putString("BranchName", String.valueOf((int) branchSpinner.getSelectedItemId() + 1));
                // Stores the flag "first" under firstLogin; commit writes synchronously before
                // this screen closes.
                editor.putString("firstLogin", "first");
                editor.commit();
                this.finish();
                startActivity(intent);
            } else {
                Toast.makeText(this, "Invalid User Name or Password", Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Swaps the branch panel for the login panel; the spinner's selection stays and is
            // read when the login button is pressed.
            case R.id.btn_ChooseBranch: {
                branchLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.btn_login: {
                username = usernameField.getText().toString();
                password = passwordField.getText().toString();
                // Empty fields stop here with a toast, and no request is sent; whitespace-only
                // input is not treated as empty.
                if (username.equals(""))
                {
                    Toast.makeText(this, "من فضلك ادخل اسم المستخدم", Toast.LENGTH_LONG).show();
                } else if (password.equals(""))
                {
                    Toast.makeText(this, "من فضلك ادخل كلمة المرور", Toast.LENGTH_LONG).show();
                } else
                {
                    JSONArray arr = new JSONArray();
                    JSONObject dt = new JSONObject();
                    JSONObject d = new JSONObject();
                    try {
                        d.put("username", username);
                        d.put("password", password);
                        arr.put(d);
                        dt.put("Login", arr);
                        // The branch is the spinner position plus one, so position 0 is sent as
                        // "1". "61Login" is passed through as the RowFor field, and "Select.php"
                        // picks the script.
                        sendRequest(dt.toString(), String.valueOf(branchSpinner.getSelectedItemPosition() + 1), "61Login", "Select.php");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            default:
                break;
        }
    }
    public void sendRequest(String json, String branch, String rowFor, String script)
    {
        // Cleared so an error from an earlier attempt does not block parsing of this one.
        errorMessage = null;
        (new LoginTask()).execute(new String[]{json, branch, rowFor, script});
    }
    private class LoginTask extends AsyncTask<String, Void, String>
    {
        private Dialog progressDialog;

        protected String doInBackground(String... param)
        {
            return request(param);
        }

        protected void onPostExecute(String output)
        {
            // Runs on the UI thread after doInBackground, so toasts and view updates in
            // handleResult are allowed.
            handleResult(output);
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                progressDialog = android.app.ProgressDialog.show(Login.this, "Please wait", "Loading...");
            }
            catch (Exception e) {}
        }
        /**
         * Takes the JSON text, branch number, row tag and script name in that order. Returns the
         * whole response body, or null if reading it did not complete.
         */
        protected String request(String... params)
        {
            String json = params[0];
            String branchName = params[1];
            String rowFor = params[2];
            String script = params[3];
            // The initial capacity of 1 only sizes the list; all three form fields are added.
            List list = new ArrayList(1);
            list.add(new BasicNameValuePair("JSON", json));
            list.add(new BasicNameValuePair("BranchName", branchName));
            list.add(new BasicNameValuePair("RowFor", rowFor));
            InputStream inputStream = null;
            String response = null;
            try {
                org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost((new StringBuilder()).append("https://").append(serverHost).append("/portal/schoolphp/").append(script).toString());
                // Fields are form-encoded as UTF-8, so the JSON travels as the value of a field
                // named JSON.
                httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
                inputStream = httpClient.execute(httpPost).getEntity().getContent();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);

                StringBuilder stringBuilder ;
                stringBuilder = new StringBuilder();
                String line ;
                while ((line = bufferedReader.readLine()) != null) {
                    // Each line gets a newline appended, so non-empty returned text ends with one.
                    stringBuilder.append((new StringBuilder()).append(line).append("\n").toString());
                }
                response = stringBuilder.toString();
            }
            catch (RuntimeException runtimeexception)
            {
                errorMessage = runtimeexception.getMessage().toString();
            }
            catch (HttpHostConnectException httphostConnectException)
            {
               errorMessage = httphostConnectException.getMessage().toString();

                }
            catch (ClientProtocolException clientprotocolexception)
            {
                clientprotocolexception.printStackTrace();
            }
            catch (UnsupportedEncodingException unsupportedencodingexception)
            {
                unsupportedencodingexception.printStackTrace();
            }
            catch (IOException ioexception)
            {
                ioexception.printStackTrace();
            } finally {
                try{
                    // inputStream is still null if no response arrived; the empty catch absorbs
                    // the resulting exception.
                    inputStream.close();
                }catch (Exception ex){

                }
            }
            return response;
        }

        /**
         * Chooses between parsing and showing an error solely by errorMessage, not by whether str
         * is null.
         */
        protected void handleResult(String str)
        {
            super.onPostExecute(str);
            progressDialog.dismiss();
            if (errorMessage == null)
            {
                responseJson = str;
                handleLoginResponse();
                if (str != null) {
                    str.trim();
                }
            }
            else
            {
                Toast.makeText(Login.this, (new StringBuilder()).append("").append(errorMessage).toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Cleared by sendRequest on the UI thread, possibly written by request on the background
     * thread, then read in handleResult. AsyncTask runs these steps in order, so the background
     * write is seen in onPostExecute.
     */
    String errorMessage = null;

}
