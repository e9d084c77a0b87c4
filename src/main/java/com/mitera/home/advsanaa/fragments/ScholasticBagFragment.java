/*
 * Loads teaching-material records for the logged-in user's branch, id and role from a server
 * script and shows them in a searchable list. onCreateView reads those values from the
 * "loginAndLogout" preferences and starts requestMaterials, whose background task posts them as a
 * form and hands the raw reply back on the UI thread. populateList then parses the "result" array
 * into Contact objects in items, copies them into filteredItems and binds a ScholasticBagAdapter
 * that receives both lists. The search box and the static removeItem only act once that adapter
 * exists, and removeItem reaches the fragment through the static instance.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter2.Contact;
import com.mitera.home.advsanaa.adapter2.ScholasticBagAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScholasticBagFragment extends Fragment {

    /**
     * Set at the end of onCreateView, so it points to the fragment whose view was created most
     * recently; removeItem works only through it.
     */
    static ScholasticBagFragment instance;
    String response;
    private SharedPreferences preferences;
    Activity activity;
    private RecyclerView recyclerView;
    /**
     * Full list of parsed materials; filteredItems holds the subset shown, and the adapter
     * receives both.
     */
    public static List<Contact> items;
    ScholasticBagAdapter adapter;
    private EditText searchBox;
    private List<Contact> filteredItems;
    Contact currentMaterial;
    private String errorMessage;
    View rootView;
    JSONArray results = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scholastic__bag, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_ScholasticBag);
        searchBox = (EditText) rootView.findViewById(R.id.edit_search_ScholasticBag);

        // Recreated on each view creation; populateList appends to it without clearing.
        items = new ArrayList<>();

        // Any value missing from the stored login data is sent as an empty string.
        preferences = getActivity().getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        activity = getActivity();
        try {
            // "53S" is sent as the RowFor form field and "Select.php" names the script added to
            // the server path; the request runs asynchronously, so the list is still empty when
            // onCreateView returns.
            requestMaterials("53S", preferences.getString("BranchName", ""),
                    preferences.getString("id", ""),
                    preferences.getString("role", ""), "Select.php");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        searchBox.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Until populateList builds the adapter, typing has no effect on the list.
                if (adapter != null)
                    adapter.getSearchFilter().filter(s.toString());
            }

        });




        instance = this;
        return rootView;
    }

    /**
     * Removes the entry at pos from the shown list, then drops that same object from the full list
     * (items.remove with an object, matched by equals), and binds a new adapter to the changed
     * lists. Example: shown [A, C] of full [A, B, C], pos 1 removes C from both, leaving [A] and
     * [A, B]. Needs instance and filteredItems set, that is, a completed populateList.
     */
    public static void removeItem(int pos) {
        instance.items.remove(instance.filteredItems.remove(pos));
        instance.adapter = new ScholasticBagAdapter(instance.filteredItems,
                instance.items, instance.getActivity());
        instance.recyclerView.setAdapter(instance.adapter);
    }



    protected void populateList() {

        try {
            // A reply without a "result" array, or an entry missing any of the four keys, throws
            // JSONException; entries added before it stay in items but no adapter is bound.
            JSONObject jsonObj = new JSONObject(response);
            // Getting JSON Array node
            results = jsonObj.getJSONArray("result");
            for (int i = 0; i < results.length(); i++) {
                JSONObject c = results.getJSONObject(i);
                String materialId  =  c.getString("material_Id");
                String title =  c.getString("material_title");
                String description=   c.getString("material_description");
                String materialFile = c.getString("material_file");

                // Material fields go into Contact's name, role, phone and email slots in that
                // order, so the adapter finds them behind those getters.
                currentMaterial = new Contact();
                currentMaterial.setName(materialId);
                currentMaterial.setRole(title);
                currentMaterial.setPhone(description);
                currentMaterial.setEmail(materialFile);
                items.add(currentMaterial);
            }

            //recyclerView
            RecyclerView.LayoutManager layoutManager;
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);



            // The shown list starts as a separate copy holding every item, so filtering can shrink
            // it while items keeps the full set.
            filteredItems = new ArrayList<Contact>();
            filteredItems.addAll(items);
            adapter = new ScholasticBagAdapter(filteredItems, items, getActivity());
            recyclerView.setAdapter(adapter);


        } catch (JSONException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }



    private void requestMaterials(final String RowFor, final String BranchName, final String id,
                                  final String Role, final String script)
    {

        class GetRequest  extends AsyncTask<String,Void,String>
        {

            private Dialog loadingDialog;


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // If the dialog cannot be shown, the error is ignored and loadingDialog stays
                // null; the later dismiss call then fails inside its own ignored catch.
                try {
                    loadingDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                }catch (Exception e){

                }
            }

            @Override
            protected String doInBackground(String... params) {

                // Values arrive in the order passed to execute: RowFor, BranchName, id, role; the
                // script name is read directly from the enclosing method's parameter.
                String RowFor = params[0];
                String BranchName = params[1];
                String id = params[2];
                String Role = params[3];

                List<NameValuePair> param = new ArrayList<NameValuePair>(1);

                param.add(new BasicNameValuePair("RowFor", RowFor));
                param.add(new BasicNameValuePair("BranchName", BranchName));
                param.add(new BasicNameValuePair("id",id));
                param.add(new BasicNameValuePair("role", Role));
                String result = null;
                InputStream is = null;

                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + script);


                    // The form is encoded with the library's default charset, while the reply is
                    // decoded as UTF-8 below.
                    post.setEntity(new UrlEncodedFormEntity(param));
                    HttpResponse resp = client.execute(post);

                    is = resp.getEntity().getContent();


                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Reads the body line by line, ending each with a newline, so the result
                    // always ends with one even when the reply does not.
                    while((line = reader.readLine()) != null)
                    {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                }catch(ClientProtocolException e){
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                catch (HttpHostConnectException e)
                {
                    // errorMessage is set only for a refused connection or a runtime exception;
                    // other failures leave it unchanged, and the toast then falls back to the same
                    // NetworkError text.
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (RuntimeException e)
                {
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                }catch(Exception e){
                } finally {
                    // Closing failures are ignored so they cannot replace a result already read.
                    try{if(is!=null)is.close();}catch(Exception e){}

                }



                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                }
                // result is null whenever an exception occurred before the whole body was read,
                // because it is assigned only after the read loop finishes, so a partial reply is
                // never parsed.
                if (result == null) {
                    Toast.makeText(activity, "" + (errorMessage != null ? errorMessage : activity.getResources().getString(R.string.NetworkError)), Toast.LENGTH_LONG).show();
                    return;
                }
                // The reply is passed through the response field, which populateList reads.
                response = result;
                populateList();

            }
        }
        GetRequest task = new GetRequest();
        task.execute(RowFor, BranchName, id , Role);
    }


}
