/*
 * Shows events as cards in a RecyclerView, filters them by title prefix, and lets logged-in admins
 * edit or delete them and any user open a details dialog. Each event is a Profile whose getters
 * carry event data: title in family, date in address, place in fatherName, description in
 * nationalCode, audience in birthDate and id in name. Edit, delete and details each start an
 * AsyncTask that posts form fields to a PHP script under MainActivity.domain. The two fetch tasks
 * store the reply in a field and then call parseEvents or showEventDetails on the UI thread. Those
 * methods append into list fields that the click handlers must recreate just before each fetch.
 */
package com.mitera.home.advsanaa.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.Login;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter2.Account;
import com.mitera.home.advsanaa.adapter2.ClassItem;
import com.mitera.home.advsanaa.adapter2.Profile;
import com.mitera.home.advsanaa.fragments.AddEditEventFragment;
import com.mitera.home.advsanaa.fragments.EventDeleter;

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

/**
 * The constructor casts the context to Activity and parseEvents casts it to FragmentActivity, so
 * the adapter has to be created with a FragmentActivity.
 */
public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventViewHolder> {
    private Context context;
    private EventFilter filter;
    /**
     * Full unfiltered list that the filter draws from; a confirmed delete also removes the event
     * from it.
     */
    private List<Profile> allEvents;
    /**
     * Rows currently shown. It is the caller's list object, and the filter and delete change it in
     * place rather than replacing it.
     */
    private List<Profile> displayedEvents;
    /**
     * Filled by parseEvents. The edit click replaces it with an empty list first, so index 0 is
     * always the event just fetched.
     */
    ArrayList<Profile> events;
    private ArrayList<Profile> eventDetails;
    private String errorMessage = null;
    /**
     * Each of these holds the last array parsed; they are overwritten on every loop pass and only
     * serve as scratch during parsing.
     */
    JSONArray resultArray = null;
    JSONArray classIdArray = null;
    JSONArray eventForArray = null;
    JSONArray detailsArray = null;
    JSONArray detailClassArray = null;
    JSONArray detailUserArray = null;
    JSONArray detailEventForArray = null;
    /**
     * Raw reply of the edit fetch, written by its handleResult just before parseEvents reads it.
     */
    String jsonResponse;
    /**
     * Raw reply of the details fetch, written just before showEventDetails reads it.
     */
    String detailsResponse;
    /**
     * Rebuilt on every parseEvents call and handed to the edit fragment as "classId" and
     * "eventFor".
     */
    private ArrayList<ClassItem> classItems;
    /**
     * These detail lists are created by the row click before the fetch; showEventDetails appends
     * to them and the dialog's ArrayAdapters wrap the same list objects.
     */
    private ArrayList<ClassItem> classDetailItems;
    private ArrayList<Account> userDetailItems;
    private ArrayList<String> eventForNames;
    private ArrayList<String> classDetailNames;
    private ArrayList<String> userDetailNames;
    private ArrayList<String> eventForDetailNames;
    /**
     * Assigned during binding, so the row click and showEventDetails can read it only after at
     * least one row has been bound, which any clicked row has been.
     */
    private SharedPreferences loginPrefs;
    private Activity activity;

    /**
     * Both lists are kept by reference, not copied, so the caller sees every change the filter and
     * the delete make.
     */
    public EventsAdapter(List<Profile> displayedEvents, List<Profile> allEvents, Context context) {
        this.displayedEvents = displayedEvents;
        this.allEvents = allEvents;
        // One filter per adapter; it keeps a reference back to this adapter so publishResults can
        // request a redraw.
        this.filter = new EventFilter(this);
        this.context = context;
        activity = (Activity) context;

    }


    /**
     * Delegates to bindEventHolder, which also attaches the click listeners for this position.
     */
    @Override
    public void onBindViewHolder(EventViewHolder holder, final int position) {
        bindEventHolder(holder, position);
    }

    /**
     * Delegates to createEventHolder, which inflates one event card.
     */
    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEventHolder(parent, viewType);
    }

    /**
     * Class for filter method
     *
     */
    public class EventFilter extends Filter {
        /**
         * Adapter to notify once new results have been published.
         */
        private EventsAdapter adapter;
        /**
         * Private, so only the enclosing adapter creates the filter.
         */
        private EventFilter(EventsAdapter adapter){
            super();
            this.adapter = adapter;
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint){
            final List<Profile> filtered = new ArrayList<>();
            final FilterResults results = new FilterResults();
            // An empty constraint restores every event by copying allEvents.
            if(constraint.length() == 0){
                filtered.addAll(allEvents);
            }else{
                // The pattern is lowercased and trimmed, but titles are only lowercased. For
                // example, "Sci " becomes "sci" and matches "Science Fair" but not "Art Science".
                // A constraint of only spaces trims to "" and so matches every title.
                final String filtredPattern = constraint.toString().toLowerCase().trim();
                for(final Profile event:allEvents){
                    if(event.getFamily().toLowerCase().startsWith(filtredPattern)){
                        filtered.add(event);
                    }
                }
            }
            // The list travels through FilterResults.values and is cast back to List<Profile> in
            // publishResults.
            results.values=filtered;
            results.count=filtered.size();
            return results;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results){
            displayedEvents.clear();
            displayedEvents.addAll((List<Profile>) results.values);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the same instance on every call, created in the constructor.
     */
    public EventFilter getFilter() {
        return filter;
    }

    /**
     * Fills the card from the Profile at this position and checks the login state stored in
     * preferences. Edit, delete and details are wired through listeners that capture this
     * position.
     */
    public void bindEventHolder(EventViewHolder holder, final int position) {
        // Getters are used by their stored meaning: family holds the title, address the date,
        // birthDate the audience, fatherName the place and nationalCode the description.
        holder.titleText.setText(displayedEvents.get(position).getFamily());
        holder.dateText.setText(displayedEvents.get(position).getAddress());
        holder.eventForText.setText(displayedEvents.get(position).getBirthDate());
        holder.placeText.setText(displayedEvents.get(position).getFatherName());
        holder.descriptionText.setText(displayedEvents.get(position).getNationalCode());
        // Preferences are reread on every bind. A missing "log" key defaults to "", which counts
        // as logged out.
        loginPrefs=context.getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        // A logged-in user whose role is anything but "admin" loses the edit and delete buttons
        // and both audience views on this card.
        if (loginPrefs.getString("log","").equals("login")){
            String userRole = loginPrefs.getString("role","");
            if (!userRole.equals("admin")){
                holder.editButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.eventForText.setVisibility(View.GONE);
                holder.eventForSecondaryText.setVisibility(View.GONE);
            }
        }else{
            // Without a login, binding opens the Login screen and finishes the hosting activity.
            Intent loginIntent = new Intent(context,Login.class);
            context.startActivity(loginIntent);
            activity.finish();
        }


        // action when edit menu is clicked
        holder.editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // fetch the event with its Id and open it in the edit fragment
                events = new ArrayList<Profile>();
                // The code sends RowFor "60S" with the event id held in getName. Replacing events
                // on the line before is needed, because parseEvents appends to it and reads index
                // 0.
                fetchEventForEdit("60S", displayedEvents.get(position).getName(), "Select.php");


           }
        });
        // action when delete menu is clicked -->delete options
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation dialog with an Arabic title and message. Only the positive button
                // starts the delete; the negative button does nothing but close the dialog.
                new android.support.v7.app.AlertDialog.Builder(context)
                        .setTitle("تأكيد الحذف")
                        .setMessage("هل أنت متأكد أنك تريد حذف هذه الإضافة؟")
                        .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the event id with RowFor "12D" to the delete script. The
                                // row is removed locally as soon as the request starts; the
                                // server's reply only appears as a Toast.
                                postRequest(displayedEvents.get(position).getName(),"Delete.php","12D");
                                // displayedEvents.remove(position) returns the removed Profile,
                                // which is then removed from allEvents by object equality. For
                                // example, with [A,B,C] shown and position 1, B leaves both lists.
                                allEvents.remove(displayedEvents.remove(position));
                                // Full refresh, because removing a row shifts the positions of the
                                // rows after it.
                                notifyDataSetChanged();

                            }
                        })
                        .setNegativeButton("لا", new DialogInterface.OnClickListener() {
                            // Empty handler; the dialog closes on its own.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });
        // action when an event row is clicked: show its details
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fresh lists for each details request, because showEventDetails appends to them
                // and reads eventDetails at index 0; reused lists would keep the previous event's
                // rows.
                classDetailItems = new ArrayList<ClassItem>();
                userDetailItems = new ArrayList<Account>();
                eventDetails = new ArrayList<Profile>();
                classDetailNames = new ArrayList<String>();
                userDetailNames = new ArrayList<String>();
                eventForDetailNames = new ArrayList<String>();
                // Sends the event id, RowFor "63S" and the BranchName stored in preferences, which
                // is "" when absent.
                fetchEventDetails(displayedEvents.get(position).getName(),"63S",loginPrefs.getString("BranchName",""),"Select.php");

            }
        });
    }

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches the item view itself.
     */
    public EventViewHolder createEventHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.cardview_eventshome, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so the row count matches what the filter last published.
        return this.displayedEvents.size();
    }


    /**
     * Caches the card's views once per holder, so binding does not repeat findViewById.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView dateText;
        private TextView descriptionText;
        private ImageButton editButton;
        private ImageButton deleteButton;
        private TextView eventForText;
        private TextView eventForSecondaryText;
        private TextView placeText;
        public View view;
        private RelativeLayout rowLayout;
        private CardView cardView;
        // here we get the views from the layout
        public EventViewHolder(View v) {
            super(v);
            view = v;
            // All lookups are against this card's inflated layout; a missing id would leave that
            // field null and make binding throw.
            cardView = (CardView) view.findViewById(R.id.cv_Events);
            titleText = (TextView) view.findViewById(R.id.text_eventTitle_Events);
            descriptionText = (TextView) view.findViewById(R.id.text_eventDescription);
            eventForText = (TextView) view.findViewById(R.id.text_eventFor_Events);
            eventForSecondaryText = (TextView) view.findViewById(R.id.txt_eventFor1);
            placeText = (TextView) view.findViewById(R.id.text_enentPlace_Events);
            dateText = (TextView) view.findViewById(R.id.text_eventDate_Events);
            editButton=(ImageButton)view.findViewById(R.id.btn_edit_Events);
            deleteButton=(ImageButton)view.findViewById(R.id.btn_delete_Events);
            rowLayout = (RelativeLayout)view.findViewById(R.id.rl_Events);
        }

        @Override
        public String toString() {
            // Adds the title text for easier identification in logs and debugging.
            return super.toString() + " '" + titleText.getText() + "'";
        }
    }
    // Method to post a request for the given event (used to delete it)
    private void postRequest(final String eventId, final String phpFileName,  final String rowFor) {
        // Posts EventID and RowFor, given through execute, to the script named by the captured
        // phpFileName. The reply is then shown as a Toast. Any failure in the background yields a
        // null result rather than an exception.
        class PostRequestTask extends AsyncTask<String, Void, String> {
            private Dialog progressDialog;
            @Override
            protected String doInBackground(String... strings) {
                // Read by index, so the order must match the execute(eventId, rowFor) call below.
                String id = strings[0];
                String rowFor = strings[1];
                String jsonResponse = null;

                List<NameValuePair> params = new ArrayList<NameValuePair>(1);
                params.add(new BasicNameValuePair("EventID", id));
                params.add(new BasicNameValuePair("RowFor", rowFor));
                InputStream inputStream = null;
                HttpResponse response;
                // HttpPost
                try {
                    // setup the request
                    HttpClient httpClient = new DefaultHttpClient();
                    // Every request in this adapter targets the same schoolphp directory and
                    // differs only by script name.
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/"+phpFileName);
                    httpPost.setEntity(new UrlEncodedFormEntity(params));

                    // execute the request
                    response = httpClient.execute(httpPost);

                    inputStream = response.getEntity().getContent();

                    // convert response to string
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    // The reply body is read fully into this builder before the task returns.
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    // Each line gets a trailing "\n". For example, a reply of "ok" becomes "ok\n"
                    // here and "ok" again after the trim in showMessage.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    jsonResponse = sb.toString();

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ignored) {
                } finally {
                    // Closing in finally releases the stream whether the read succeeded or threw.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                // Stays null when any exception was thrown before the body was fully read, and the
                // caller treats null as a network error.
                return jsonResponse;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the UI thread before doInBackground starts, and dismissed in
                // showMessage.
                progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }

            @Override
            protected void onPostExecute(String result) {
                showMessage(result);

            }

            protected void showMessage(String result) {
                // Dismissed before the null check, so the spinner goes away on failure too.
                progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(context, activity.getResources().getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // Trimming removes the newline added after the last line while reading.
                result = result.trim();
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();





            }
        }

        PostRequestTask postRequestTask = new PostRequestTask();
        // Arguments are passed in the order that doInBackground reads them.
        postRequestTask.execute(eventId,rowFor);


    }


    // Parses the event data and opens the edit fragment with it
    protected void parseEvents() {
        // Expects a JSON object with a "result" array. Each element becomes one Profile and brings
        // nested "eventFor" entries with evFor and "classId" entries with idClass and className.
        // An empty array makes events.get(0) throw IndexOutOfBoundsException, which is swallowed,
        // so no fragment opens.
        try {
            JSONObject result = new JSONObject(jsonResponse);

            resultArray = result.getJSONArray("result");
            // New lists on each call, because the bundle passes these exact objects on to the
            // fragment.
            eventForNames = new ArrayList<String>();
            classItems = new ArrayList<ClassItem>();
            // With several elements, events keeps them all and the audience and class lists merge
            // across elements. For example, two elements with one evFor each give two audience
            // names. The single-value fields in the bundle come only from element 0.
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject jsonObject = resultArray.getJSONObject(i);
                String eventId = jsonObject.getString("id"); // actually is Id for event
                String eventTitle = jsonObject.getString("eventTitle");
                String eventText = jsonObject.getString("eventDescription");
                String eventFor = jsonObject.getString("eventFor");
                String eventIdClass = jsonObject.getString("classId");
                String eventDate = jsonObject.getString("eventDate");
                String eventPlace = jsonObject.getString("enentPlace");
                String eventDate_int = jsonObject.getString("eventDateInt");
                String date_modified = jsonObject.getString("date_modified");
                String sys_date = jsonObject.getString("sys_date");
                // Mapping: id→name, title→family, description→nationalCode, eventFor→birthDate,
                // date→address, classId→phone, eventDateInt→email, place→fatherName,
                // date_modified→nationality, sys_date→gender.
                Profile event = new Profile();
                event.setName(eventId);
                event.setFamily(eventTitle);
                event.setNationalCode(eventText);
                event.setBirthDate(eventFor);
                event.setAddress(eventDate);
                event.setPhone(eventIdClass);
                event.setEmail(eventDate_int);
                event.setFatherName(eventPlace);
                event.setNationality(date_modified);
                event.setGender(sys_date);
                events.add(event);
                // The "eventFor" key read as text above is read again here as an array of objects.
                eventForArray = jsonObject.getJSONArray("eventFor");
                for (int j = 0; j < eventForArray.length(); j++) {
                    JSONObject jsonObjectFor = eventForArray.getJSONObject(j);
                    String eventNameFor = jsonObjectFor.getString("evFor");
                    eventForNames.add(eventNameFor);

                }
                // Likewise, "classId" is read as an array of class id and name pairs.
                classIdArray = jsonObject.getJSONArray("classId");
                for (int j = 0; j < classIdArray.length(); j++) {
                    JSONObject jsonObjectClass = classIdArray.getJSONObject(j);
                    String eventIdClass2 = jsonObjectClass.getString("idClass");
                    String eventClassName = jsonObjectClass.getString("className");
                    ClassItem item = new ClassItem();
                    item.setId(eventIdClass2);
                    item.setName(eventClassName);
                    classItems.add(item);
                }

            }

            // Requires the context to be a FragmentActivity; otherwise the cast throws
            // ClassCastException, which none of the catch clauses below handle.
            FragmentTransaction fragmentTransaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
            AddEditEventFragment addEditEventFragment = new AddEditEventFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("eventFor", eventForNames);
            bundle.putParcelableArrayList("classId", classItems);
            // The id must be numeric text. Otherwise parseInt throws NumberFormatException, which
            // none of the catch clauses below handle.
            bundle.putInt("eventId", Integer.parseInt(events.get(0).getName()));
            bundle.putString("eventTitle", events.get(0).getFamily());
            // Html.fromHtml turns stored markup into plain text for editing. For example,
            // "<b>Hi</b>" becomes "Hi".
            bundle.putString("eventDescription", Html.fromHtml(events.get(0).getNationalCode()).toString());
            bundle.putString("enentPlace", events.get(0).getFatherName());
            bundle.putString("eventDate", events.get(0).getAddress());
            bundle.putString("eventDateInt", events.get(0).getEmail());
            bundle.putString("date_modified", events.get(0).getNationality());
            bundle.putString("sys_date", events.get(0).getGender());
            addEditEventFragment.setArguments(bundle);

            // Replaces whatever occupies R.id.frame, and the transaction is committed without
            // being added to the back stack.
            fragmentTransaction.replace(R.id.frame, addEditEventFragment);
            fragmentTransaction.commit();
            // Uses the menu held statically on MainActivity. If it is null, the
            // NullPointerException is swallowed below after the fragment has already been
            // committed.
            MainActivity.eventsMenu.findItem(R.id.search_Events).setVisible(false);
            MainActivity.eventsMenu.findItem(R.id.Add_Event).setVisible(true);
        } catch (JSONException e) {
            // JSON errors are only printed, and the edit screen does not open.
            e.printStackTrace();
        } catch (NullPointerException npe) {
        } catch (IndexOutOfBoundsException e) {
        }

    }
    /**
     *  get Data of the event to edit
     */

    private void fetchEventForEdit( final String rowFor,
                                final String eventId,final String phpFileName) {
        // Posts RowFor and eventId to the given script. On success the reply is stored in
        // jsonResponse and parseEvents runs on the UI thread, which opens the edit fragment.
        class FetchEventListTask extends AsyncTask<String, Void, String> {
            private Dialog progressDialog;
            @Override
            protected String doInBackground(String... strings) {

                // Index order matches execute(rowFor, eventId) at the end of fetchEventForEdit.
                String rowFor = strings[0];
                String eventId = strings[1];

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("eventId", eventId));

                InputStream inputStream = null;
                HttpResponse response;
                String result = null;
                // HttpPost
                try {
                    // setup the request
                    HttpClient httpClient = new DefaultHttpClient();
                    // Same endpoint pattern as the other tasks; only the script name changes.
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/"+phpFileName);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // execute the request
                    response = httpClient.execute(httpPost);

                    inputStream = response.getEntity().getContent();

                    // convert response to string
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) { // Read line by line
                        sb.append(line + "\n"); // you can use delimiter to separate line by line
                    }

                    // Set only after the whole body has been read, so a failure partway through
                    // leaves result null.
                    result = sb.toString();

                } catch (RuntimeException e) {
                } catch (HttpHostConnectException e) {
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                } finally {
                    // Closes the response stream in every outcome and ignores any error while
                    // closing.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                        }
                    }
                }

                // Null means failure of any kind, since every exception above is caught.
                return result;
            }
            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                // Any exception while showing the spinner is ignored, and the request still runs.
                try {
                progressDialog=ProgressDialog.show(context,"Please wait","Loading...");
                }catch(Exception e){}
            }
            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }

            protected void handleResult(String result) {
                // The spinner is removed first, whether or not the request succeeded.
                progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(context, activity.getResources().getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // parseEvents reads the field, not a parameter, so this assignment must happen
                // before the call.
                jsonResponse = result;
                parseEvents();

            }
        }

        FetchEventListTask task = new FetchEventListTask();
        task.execute(rowFor,eventId);
    }
    // shows the details of an event in a dialog
    protected void showEventDetails(){
        // Expects a "result" array whose elements hold idEvent, eventTitle, eventText, eventDate
        // and enentPlace, plus nested "resultClass", "resultUser" and "eventFor" arrays.
        // Everything is appended to the lists the row click created. The dialog shows element 0.
        try {
            TextView eventTitle;
            TextView eventText;
            TextView eventDate;
            JSONObject detailsResult = new JSONObject(detailsResponse);
            detailsArray = detailsResult.getJSONArray("result");
            // With several elements, their classes, readers and audiences all merge into one list
            // each.
            for (int i = 0; i < detailsArray.length(); i++) {
                JSONObject jsonObject = detailsArray.getJSONObject(i);
                String detailEventId = jsonObject.getString("idEvent"); // actually is Id for event
                String detailEventTitle = jsonObject.getString("eventTitle");
                String detailEventText = jsonObject.getString("eventText");
                String detailEventDate = jsonObject.getString("eventDate");
                String detailEventPlace = jsonObject.getString("enentPlace");
                // Same Profile field reuse as in parseEvents: id in name, title in family, text in
                // nationalCode, place in fatherName, date in address.
                Profile event = new Profile();
                event.setName(detailEventId);
                event.setFamily(detailEventTitle);
                event.setNationalCode(detailEventText);
                event.setFatherName(detailEventPlace);
                event.setAddress(detailEventDate);
                eventDetails.add(event);
                detailClassArray = jsonObject.getJSONArray("resultClass");
                for (int j=0;j<detailClassArray.length();j++){
                    JSONObject jsonObjectClass = detailClassArray.getJSONObject(j);
                    String detailClassId = jsonObjectClass.getString("idClass");
                    String detailClassName = jsonObjectClass.getString("className");
                    ClassItem item = new ClassItem();
                    item.setId(detailClassId);
                    item.setName(detailClassName);
                    classDetailItems.add(item);
                    classDetailNames.add(item.getName());
                }
                detailUserArray = jsonObject.getJSONArray("resultUser");
                for (int j=0;j<detailUserArray.length();j++){
                    JSONObject jsonObjectUserClass = detailUserArray.getJSONObject(j);
                    String detailUserId = jsonObjectUserClass.getString("idUser");
                    String detailUserName = jsonObjectUserClass.getString("UserName");
                    Account account = new Account();
                    // The user id goes into username and the user's name into role, which is why
                    // the reader list takes getRole.
                    account.setUsername(detailUserId);
                    account.setRole(detailUserName);
                    userDetailItems.add(account);
                    userDetailNames.add(account.getRole());
                }
                detailEventForArray = jsonObject.getJSONArray("eventFor");
                for (int j = 0; j < detailEventForArray.length(); j++) {
                    JSONObject jsonObjectFor = detailEventForArray.getJSONObject(j);
                    String eventNameFor = jsonObjectFor.getString("evFor");
                    eventForDetailNames.add(eventNameFor);
                }

            }
            // Built only after parsing succeeds. An empty result makes eventDetails.get(0) throw
            // below, which is caught and printed, and no dialog appears.
            final Dialog dialog = new Dialog(context);
            dialog.setTitle(context.getString(R.string.DetailsEvents));
            dialog.setContentView(R.layout.desdialog_event_detials);
            eventTitle = (TextView)dialog.findViewById(R.id.text_eventTitleDialog);
            eventText = (TextView)dialog.findViewById(R.id.text_eventContentDialog);
            // Lets a long description scroll inside its fixed-size view.
            eventText.setMovementMethod(new ScrollingMovementMethod());
            final TextView eventFor=(TextView)dialog.findViewById(R.id.txt_eventForDialog);
            final TextView eventClass=(TextView)dialog.findViewById(R.id.txt_ClasseventDialog);
            final TextView readUser=(TextView)dialog.findViewById(R.id.txt_ReadUsereventDialog);
            eventDate = (TextView)dialog.findViewById(R.id.text_eventDateDialog);
            final ListView lv_ReadUser = (ListView)dialog.findViewById(R.id.lv_ReadUsereventDialog);
            final ListView lv_EventFor = (ListView)dialog.findViewById(R.id.lv_eventForDialog);
            final ListView lv_EventClass = (ListView)dialog.findViewById(R.id.lv_ClasseventDialog);
            ImageButton closeImageButton = (ImageButton)dialog.findViewById(R.id.btn_closeDialog);
            eventTitle.setText(eventDetails.get(0).getFamily());
            // Rendered as styled HTML here, unlike the edit path, which strips the markup to plain
            // text.
            eventText.setText(Html.fromHtml(eventDetails.get(0).getNationalCode()));
            eventDate.setText(eventDetails.get(0).getAddress());
            TableRow tableRowFor = (TableRow)dialog.findViewById(R.id.t4);
            TableRow tableRowClass = (TableRow)dialog.findViewById(R.id.t5);
            TableRow tableRowUser = (TableRow)dialog.findViewById(R.id.t6);
            // Wraps classDetailNames directly; the same adapter also feeds the pop-up list opened
            // below.
            final ArrayAdapter<String> dataAdapterClass = new ArrayAdapter<String>(context,
                    android.R.layout.simple_list_item_1,classDetailNames);
            lv_EventClass.setAdapter(dataAdapterClass);
            // Tapping any class ignores the position and opens a pop-up listing every class. The
            // pop-up reuses the dialog_absence layout, relabels btn_Select as Close and hides
            // btn_Close.
            lv_EventClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setTitle(context.getString(R.string.Class));
                    dialog.setContentView(R.layout.dialog_absence);

                    // Sharing the adapter means the pop-up shows exactly the rows of the inline
                    // list.
                    final ListView listView = (ListView) dialog.findViewById(R.id.listView1);
                    listView.setAdapter(dataAdapterClass);
                    Button closeButton = (Button)dialog.findViewById(R.id.btn_Select);
                    closeButton.setText(activity.getResources().getString(R.string.Close));

                    Button cancelButton = (Button) dialog.findViewById(R.id.btn_Close);
                    // if button is clicked, close the custom dialog
                    cancelButton.setVisibility(View.GONE);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            // Tapping the class table row opens the same full class pop-up as tapping an item.
            tableRowClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setTitle(context.getString(R.string.Class));
                    dialog.setContentView(R.layout.dialog_absence);

                    final ListView listView = (ListView) dialog.findViewById(R.id.listView1);
                    listView.setAdapter(dataAdapterClass);
                    Button closeButton = (Button)dialog.findViewById(R.id.btn_Select);
                    closeButton.setText(activity.getResources().getString(R.string.Close));

                    Button cancelButton = (Button) dialog.findViewById(R.id.btn_Close);
                    // if button is clicked, close the custom dialog
                    cancelButton.setVisibility(View.GONE);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            // Audience names for this event, shared between the inline list and its pop-up.
            final ArrayAdapter<String> dataAdapterFor = new ArrayAdapter<String>(context,
                    android.R.layout.simple_list_item_1,eventForDetailNames);
            lv_EventFor.setAdapter(dataAdapterFor);
            // Any audience item opens the full audience pop-up; the position is not used.
            lv_EventFor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setTitle(context.getString(R.string.For));
                    dialog.setContentView(R.layout.dialog_absence);

                    final ListView listView = (ListView) dialog.findViewById(R.id.listView1);
                    listView.setAdapter(dataAdapterFor);
                    Button closeButton = (Button)dialog.findViewById(R.id.btn_Select);
                    closeButton.setText(activity.getResources().getString(R.string.Close));

                    Button cancelButton = (Button) dialog.findViewById(R.id.btn_Close);
                    // if button is clicked, close the custom dialog
                    cancelButton.setVisibility(View.GONE);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            // The audience table row opens the same pop-up.
            tableRowFor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setTitle(context.getString(R.string.For));
                    dialog.setContentView(R.layout.dialog_absence);

                    final ListView listView = (ListView) dialog.findViewById(R.id.listView1);
                    listView.setAdapter(dataAdapterFor);
                    Button closeButton = (Button)dialog.findViewById(R.id.btn_Select);
                    closeButton.setText(activity.getResources().getString(R.string.Close));

                    Button cancelButton = (Button) dialog.findViewById(R.id.btn_Close);
                    // if button is clicked, close the custom dialog
                    cancelButton.setVisibility(View.GONE);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            // Names of the users listed under "resultUser", shared between the inline list and its
            // pop-up.
            final ArrayAdapter<String> dataAdapterUser = new ArrayAdapter<String>(context,
                    android.R.layout.simple_list_item_1, userDetailNames);
            lv_ReadUser.setAdapter(dataAdapterUser);
            // Same role check as in binding. Logged-in users whose role is not "admin" see none of
            // the three lists or their labels.
            if (loginPrefs.getString("log","").equals("login")){
                String userRole = loginPrefs.getString("role","");
                if (!userRole.equals("admin")){
                    eventFor.setVisibility(View.GONE);
                    eventClass.setVisibility(View.GONE);
                    readUser.setVisibility(View.GONE);
                    lv_EventFor.setVisibility(View.GONE);
                    lv_EventClass.setVisibility(View.GONE);
                    lv_ReadUser.setVisibility(View.GONE);
                }
            }else{
                // Without a login, the Login screen opens and the hosting activity is finished.
                Intent loginIntent = new Intent(context,Login.class);
                context.startActivity(loginIntent);
                activity.finish();
            }
            // Any reader item opens the pop-up of all readers.
            lv_ReadUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setTitle(context.getString(R.string.ReadUsernews));
                    dialog.setContentView(R.layout.dialog_absence);

                    final ListView listView = (ListView) dialog.findViewById(R.id.listView1);
                    listView.setAdapter(dataAdapterUser);
                    Button closeButton = (Button)dialog.findViewById(R.id.btn_Select);
                    closeButton.setText(activity.getResources().getString(R.string.Close));

                    Button cancelButton = (Button) dialog.findViewById(R.id.btn_Close);
                    // if button is clicked, close the custom dialog
                    cancelButton.setVisibility(View.GONE);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            // The reader table row opens the same pop-up.
            tableRowUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setTitle(context.getString(R.string.ReadUsernews));
                    dialog.setContentView(R.layout.dialog_absence);

                    final ListView listView = (ListView) dialog.findViewById(R.id.listView1);
                    listView.setAdapter(dataAdapterUser);
                    Button closeButton = (Button)dialog.findViewById(R.id.btn_Select);
                    closeButton.setText(activity.getResources().getString(R.string.Close));

                    Button cancelButton = (Button) dialog.findViewById(R.id.btn_Close);
                    // if button is clicked, close the custom dialog
                    cancelButton.setVisibility(View.GONE);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            // Closes only the details dialog; pop-ups opened from it have their own Close button.
            closeImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Shown last, after every view and listener has been set up.
            dialog.show();

        } catch (JSONException e) {
            // Parse errors and missing views are printed, and no dialog is shown.
            e.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }
    /**
     *  get Data for details of event
     */
    private void fetchEventDetails( final String eventId,final String rowFor,final String branchName,final String phpFileName) {
        // Posts EventId, RowFor and BranchName. On success the reply goes into detailsResponse and
        // showEventDetails builds the dialog on the UI thread.
        class FetchBranchEventsTask extends AsyncTask<String, Void, String> {
            private Dialog progressDialog;
            @Override
            protected String doInBackground(String... strings) {

                // Index order matches execute(eventId, rowFor, branchName) at the end of
                // fetchEventDetails.
                String eventId = strings[0];
                String rowFor = strings[1];
                String branchName = strings[2];

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("EventId", eventId));
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));

                InputStream inputStream = null;
                HttpResponse response;
                String result = null;
                // HttpPost
                try {
                    // Cleared at the start of each request, so only this request's network failure
                    // can set it.
                    errorMessage=null;
                    // setup the request
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/"+phpFileName);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // execute the request
                    response = httpClient.execute(httpPost);

                    inputStream = response.getEntity().getContent();

                    // convert response to string
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) { // Read line by line
                        sb.append(line + "\n"); // you can use delimiter to separate line by line
                    }

                    result = sb.toString();

                } catch (RuntimeException e) {
                    // A RuntimeException during the request is recorded as the network-error
                    // string, and result stays null.
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                } catch (HttpHostConnectException e) {
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                        }
                    }
                }

                // Null in every failure case, and handleResult turns that into the network-error
                // Toast.
                return result;
            }
            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                try {
                    // If showing the spinner fails, the stack trace is printed and the request
                    // still proceeds.
                    progressDialog=ProgressDialog.show(context,"Please wait","Loading...");
                }catch(Exception e){e.printStackTrace();}
            }
            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }

            protected void handleResult(String result) {
                // Dismissal comes first so the spinner never outlives the request.
                progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(context, activity.getResources().getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // showEventDetails reads this field, so it must be set before the call.
                detailsResponse = result;
                showEventDetails();

            }
        }

        FetchBranchEventsTask task = new FetchBranchEventsTask();
        // Arguments follow the order that doInBackground reads them.
        task.execute(eventId,rowFor,branchName);
    }

}
