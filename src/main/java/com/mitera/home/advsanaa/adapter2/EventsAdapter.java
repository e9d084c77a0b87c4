/*
 * Shows school events as cards in a RecyclerView. Each card gets its data from a Profile object
 * whose generic fields hold event values (family is the title, address the date, birthDate the
 * "for" text, fatherName the place, nationalCode the description, name the server id). Binding
 * reads the login preferences and either hides admin-only controls or sends the user to Login.
 * Edit, delete and row taps each start a local AsyncTask that POSTs form data to a PHP endpoint
 * under MainActivity.domain. For edit and row taps, the response is stored in an adapter field and
 * then parsed on the main thread, which opens AddEditEventFragment or a details dialog.
 * EventFilter rebuilds the shown list from a second, unfiltered list.
 */
package com.mitera.home.advsanaa.adapter2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.mitera.home.advsanaa.fragments.AddEditEventFragment;
import com.mitera.home.advsanaa.fragments.EventDeleter;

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

/**
 * Keeps two lists: items is what the RecyclerView shows and what the filter rewrites in place, and
 * allItems is the source the filter reads from. The context passed in must be an Activity, and it
 * must be a FragmentActivity for the edit flow to work.
 */
public class EventsAdapter extends RecyclerView.Adapter {

    /**
     * The shown rows. getItemCount, binding and every click handler index into this list.
     * publishResults clears and refills this same object, so the caller's list changes too.
     */
    private List<Profile> items;
    /**
     * Unfiltered source list, read only by EventFilter. It must be a different list object from
     * items, or clearing items in publishResults would also empty it.
     */
    private List<Profile> allItems;
    private EventFilter filter;
    private Context context;
    /**
     * The same object as context, cast once. It is used to finish the screen on logout and to read
     * string resources.
     */
    private Activity activity;
    /**
     * Reassigned on every bind. showEventDetails and the row tap read it later, which works
     * because a row has to be bound before it can be tapped.
     */
    private SharedPreferences prefs;
    /**
     * Written by fetchEventDetails on the background thread and read in its handleResult on the
     * main thread. It is reset to null at the start of each request, so an error message from an
     * earlier request is not shown again.
     */
    private String errorMessage=null;

    /**
     * Filled by showEventsFragment. The edit click replaces it with an empty list first, so index
     * 0 is the event just fetched.
     */
    ArrayList<Profile> eventItems;
    private ArrayList<ClassItem> classItems;
    private ArrayList<String> eventForValues;
    /**
     * Raw response body of the edit fetch. It is null when the request failed, and
     * showEventsFragment parses it.
     */
    String resutl;
    JSONArray resultArray = null;
    JSONArray classIdArray =null;
    JSONArray eventForArray =null;

    /**
     * Raw response body of the details fetch, parsed by showEventDetails.
     */
    String detailsResutl;
    JSONArray detailsResultArray = null;
    JSONArray detailsClassArray =null;
    JSONArray detailsUserArray =null;
    JSONArray detailsEventForArray =null;

    /**
     * The row tap recreates this list and the details lists below before each fetch, so repeated
     * taps do not add to the lists from an earlier dialog.
     */
    private ArrayList<ClassItem> detailsClassItems;
    private ArrayList<Account> userItems;
    private ArrayList<Profile> eventDetailsItems;

    /**
     * Display-only string lists. They run parallel to detailsClassItems, userItems and the
     * eventFor values, and back the ArrayAdapters in the details dialog.
     */
    private ArrayList<String> classNames;
    private ArrayList<String> userNames;
    private ArrayList<String> detailsEventForNames;

    /**
     * The cast below throws ClassCastException when ctx is not an Activity. The filter is created
     * once and keeps a reference to this adapter.
     */
    public EventsAdapter(List<Profile> items, List<Profile> allItems, Context ctx) {

        this.items = items;
        this.allItems = allItems;
        this.filter = new EventFilter(this);
        this.context =ctx;
        activity=(Activity)ctx;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates EventViewHolder instances.
        bindEventViewHolder((EventViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEventViewHolder(parent, viewType);
    }

    // Create new views (invoked by the layout manager)
    public EventViewHolder createEventViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_events, parent, false);
        // The holder looks up all child views once, so binding does no further findViewById calls.
        return new EventViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    public void bindEventViewHolder(EventViewHolder holder, final int position) {

        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData
        holder.titleText.setText(items.get(position).getFamily());
        // The getters map to event fields as showEventsFragment sets them: address is the date,
        // birthDate is the "for" text, fatherName is the place and nationalCode is the
        // description.
        holder.dateText.setText(items.get(position).getAddress());
        holder.forText.setText(items.get(position).getBirthDate());
        holder.placeText.setText(items.get(position).getFatherName());
        holder.descriptionText.setText(items.get(position).getNationalCode());

        // These are the same preferences the login flow writes: "log" holds "login" while signed
        // in, and "role" decides whether admin controls are shown.
        prefs = context.getSharedPreferences(
                "loginAndLogout", Context.MODE_PRIVATE);

        //Check Login
        if(prefs.getString("log", "").equals("login")){
            // Only non-admin users lose the edit and delete buttons and both "for" labels. Admin
            // rows keep whatever visibility the layout or an earlier bind gave them.
            if (!prefs.getString("role", "").equals("admin")) {
                // Hide buttons
                holder.editButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.forText.setVisibility(View.GONE);
                holder.forText1.setVisibility(View.GONE);
            }
        }else{
            // While logged out, the Login screen is started and this activity finished from inside
            // binding, so this runs for each row bound in that state.
            Intent in = new Intent(context, Login.class);
            context.startActivity(in);
            activity.finish();
        }

        // The listener captures the final position from this bind, so it acts on whatever items
        // holds at that index when clicked.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // "60S" is sent as the RowFor form value along with the event id to Select.php.
                String RowFor = "60S";
                String Selection = "Select.php";
                String EventId = items.get(position).getName();
                // A fresh list makes sure showEventsFragment reads this event at index 0 and not
                // one from an earlier edit.
                eventItems = new ArrayList<Profile>();

                fetchEventsThenOpen(RowFor, EventId, Selection);

            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Deletion goes through a yes/no confirmation. The negative button does nothing
                // but close the dialog.
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setTitle("تأكيد الحذف");
                builder.setMessage("هل أنت متأكد أنك تريد حذف هذه الإضافة؟");

                builder.setPositiveButton("نعم", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        // "12D" is sent as RowFor together with the event id to Delete.php.
                        String RowFor = "12D";
                        String Deletion = "Delete.php";
                        String EventId =items.get(position).getName();

                        // The request is asynchronous. EventDeleter.deleteItem runs right after it
                        // is started, so the row is removed locally before the server answers,
                        // whatever the outcome.
                        postRequest(EventId, Deletion,RowFor);
                        EventDeleter.deleteItem(position);
                    }
                });

                builder.setNegativeButton("لا", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });

                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
            }
        });

        // Tapping the card body loads that event's full details and shows them in a dialog,
        // without leaving the list.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String RowFor = "63S";
                String Selection = "Select.php";
                String EventId = items.get(position).getName();
                // The branch name comes from the login preferences. It is an empty string when
                // none was stored.
                String BranchName = prefs.getString("BranchName","");
                detailsClassItems = new ArrayList<ClassItem>();
                userItems = new ArrayList<Account>();
                eventDetailsItems = new ArrayList<Profile>();
                classNames = new ArrayList<String>();
                userNames = new ArrayList<String>();
                detailsEventForNames = new ArrayList<String>();

                // Argument order here (id, RowFor, branch, endpoint) differs from
                // fetchEventsThenOpen (RowFor, id, endpoint). Keep it when changing either method.
                fetchEventDetails(EventId, RowFor,BranchName, Selection);
            }
        });
    }

    // Return the size of your itemsData (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // This reflects the current filtered size, not allItems.
        return items.size();
    }

    /**
     * Callers run a search with getFilter().filter(text). Results come back through publishResults
     * on the main thread.
     */
    public EventFilter getFilter() {
        return this.filter;
    }

    /**
     * Filters by prefix on the event title. It reads allItems and writes into the outer adapter's
     * items list.
     */
    public class EventFilter extends Filter {

        private EventsAdapter adapter;

        private EventFilter(EventsAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Runs on the Filter's worker thread. It builds a new list, so allItems is only read
            // here.
            final List<Profile> filtered = new ArrayList<>();
            final FilterResults results = new FilterResults();

            // An empty query restores every event from allItems.
            if (charSequence.length() == 0) {
                filtered.addAll(allItems);
            } else {
                // Example: the query "  Sci " becomes "sci" and matches the title "Science Fair"
                // but not "Art Science". Matching is case-insensitive and only at the start of the
                // title.
                final String filterPattern = charSequence.toString().toLowerCase().trim();
                for (final Profile item : allItems) {
                    if (item.getFamily().toLowerCase().startsWith(filterPattern)) {
                        filtered.add(item);
                    }
                }
            }

            // The new list travels to publishResults through results.values, where it is copied
            // into items.
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing and refilling in place keeps the same list object the adapter and its
            // caller share, instead of swapping references.
            EventsAdapter.this.items.clear();
            EventsAdapter.this.items.addAll((List<Profile>) results.values);
            // A full refresh, because the filter gives no per-item change positions.
            this.adapter.notifyDataSetChanged();
        }
    }

    // Provide a reference to the views for each itemsData item
    // Complex itemsData may need more than one view per item, and
    // you provide access to all the views for a itemsData item in a view holder
    public class EventViewHolder extends RecyclerView.ViewHolder {

        /**
         * Each field is set once in the constructor from the cardview_events layout. Binding uses
         * them through the outer class, since they are private to the holder.
         */
        private CardView cardView;
        private TextView titleText;
        private TextView dateText;
        private TextView placeText;
        private TextView forText;
        /**
         * A second "for" label that binding hides together with forText for non-admin users.
         */
        private TextView forText1;
        private TextView descriptionText;
        private ImageButton editButton;
        private ImageButton deleteButton;
        /**
         * The card body area whose click opens the details dialog, as opposed to the edit and
         * delete buttons.
         */
        private RelativeLayout rowLayout;

        // item views of the item layout
        // provided to each ViewHolder

        // add a property containing the whole row view
        public View rootView;

        /**
         * The ids must exist in cardview_events, or findViewById returns null and binding fails on
         * first use.
         */
        public EventViewHolder(View v) {
            super(v);

            rootView = v;

            cardView = (CardView) v.findViewById(R.id.cv_Events);
            titleText = (TextView) v.findViewById(R.id.text_eventTitle_Events);
            descriptionText=(TextView) v.findViewById(R.id.text_eventDescription);
            forText = (TextView) v.findViewById(R.id.text_eventFor_Events);
            forText1 = (TextView) v.findViewById(R.id.txt_eventFor1);
            placeText = (TextView) v.findViewById(R.id.text_enentPlace_Events);
            dateText = (TextView) v.findViewById(R.id.text_eventDate_Events);
            editButton = (ImageButton) v.findViewById(R.id.btn_edit_Events);
            deleteButton = (ImageButton) v.findViewById(R.id.btn_delete_Events);
            rowLayout = (RelativeLayout) v.findViewById(R.id.rl_Events);
        }

        @Override
        public String toString() {
            // Adds the shown title to the default holder description, which helps when logging
            // holders.
            return super.toString() + " '" + titleText.getText() + "'";
        }
    }

    /**
     * Sends a delete request and reports the server's reply as a toast. Arguments reach the task
     * as params in the order EventId then RowFor, matching the execute call at the end.
     */
    private void  postRequest(String EventId, final String Deletion,String RowFor) {
        class PostRequest extends AsyncTask<String, Void, String> {

            /**
             * Created in onPreExecute. handleResult dismisses it, so both must run in that order
             * on the main thread.
             */
            private Dialog progressDialog;

            /**
             * Runs on the background thread. It POSTs EventID and RowFor as URL-encoded form data
             * and returns the whole body, or null if any exception occurs.
             */
            protected String runRequest(String... params) {

                String respone = null;
                String EventId = params[0];
                String RowFor = params[1];

                List<NameValuePair> requestparams = new ArrayList<>(1);
                requestparams.add(new BasicNameValuePair("EventID", EventId));
                requestparams.add(new BasicNameValuePair("RowFor", RowFor));

                InputStream is = null;

                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    // The endpoint name is appended to a fixed path on MainActivity.domain, and
                    // the request goes over HTTPS.
                    HttpPost httppost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + Deletion);

                    httppost.setEntity(new UrlEncodedFormEntity(requestparams));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();

                    is = entity.getContent();
                    // The body is decoded as UTF-8 so Arabic text in server messages comes through
                    // intact.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line endings, so each line gets a "\n" back.
                        // handleResult trims the final one.
                        sb.append(line + "\n");
                    }
                    respone = sb.toString();

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ignored) {
                } finally {
                    // The stream is closed on every path. A failure while closing is ignored, so
                    // it cannot replace the result.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                    }
                }

                return respone;
            }

            @Override
            protected String doInBackground(String... params) {
                return runRequest(params);
            }

            @Override
            protected void onPostExecute(String result) {

                // onPostExecute runs on the main thread, so the toasts and dialog calls in
                // handleResult are allowed here.
                handleResult(result);
            }

            /**
             * A null body means the request failed, and the NetworkError string is shown.
             * Otherwise the trimmed server text is shown as is, so success and failure messages
             * come from the server.
             */
            protected void handleResult(String result) {

                progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                result = result.trim();
                Toast.makeText(context, "" + result, Toast.LENGTH_LONG).show();

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Must run before the task starts so handleResult can dismiss it. Unlike the other
                // tasks, a failure here is not caught.
                progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }
        }

        PostRequest runner = new PostRequest();
        // The argument order must match params[0] and params[1] in runRequest.
        runner.execute(EventId, RowFor);
    }

    /**
     * Parses the edit response in resutl and opens AddEditEventFragment with the first event.
     * Expected shape: {"result":[{id, eventTitle, eventDescription, eventFor:[{evFor}],
     * classId:[{idClass, className}], eventDate, enentPlace, eventDateInt, date_modified,
     * sys_date}]}. Malformed JSON is caught and printed. An empty result array makes
     * eventItems.get(0) throw IndexOutOfBoundsException, which is caught silently, and no fragment
     * opens.
     */
    protected void showEventsFragment() {
        try {
            JSONObject jsonObject = new JSONObject(resutl);
            resultArray = jsonObject.getJSONArray("result");

            // Both lists are rebuilt on each call and collect entries from every object in result,
            // not only the first.
            eventForValues = new ArrayList<String>() ;
            classItems = new ArrayList<ClassItem>();
            for (int i = 0; i < resultArray.length(); i++){

                jsonObject = resultArray.getJSONObject(i);

                // Store the JSON objects in variables
                String idEvent = jsonObject.getString("id");
                String eventTitle = jsonObject.getString("eventTitle");
                String eventDescription = jsonObject.getString("eventDescription");
                // eventFor and classId are arrays. org.json's getString coerces them to their JSON
                // text, so these strings hold the raw array text, while the loops below read the
                // same keys as arrays.
                String eventFor = jsonObject.getString("eventFor");
                String idClass = jsonObject.getString("classId");
                String eventDate = jsonObject.getString("eventDate");
                String enentPlace = jsonObject.getString("enentPlace");
                String eventDateInt = jsonObject.getString("eventDateInt");
                String date_modified = jsonObject.getString("date_modified");
                String sys_date = jsonObject.getString("sys_date");

                // The same Profile field mapping as binding uses, plus phone for the class text,
                // email for eventDateInt, nationality for date_modified and gender for sys_date.
                Profile profileItem = new Profile();
                profileItem.setName(idEvent);
                profileItem.setFamily(eventTitle);
                profileItem.setNationalCode(eventDescription);
                profileItem.setBirthDate(eventFor);
                profileItem.setAddress(eventDate);
                profileItem.setPhone(idClass);
                profileItem.setEmail(eventDateInt);
                profileItem.setFatherName(enentPlace);
                profileItem.setNationality(date_modified);
                profileItem.setGender(sys_date);

                eventItems.add(profileItem);
                // Each evFor string is added to one flat list that the fragment receives as
                // "eventFor".
                eventForArray = jsonObject.getJSONArray("eventFor");
                for (int i1 = 0; i1 < eventForArray.length(); i1++) {

                    JSONObject getEventFor = eventForArray.getJSONObject(i1);
                    String evFor = getEventFor.getString("evFor");

                    eventForValues.add(evFor);

                }

                // ClassItem is passed through the Bundle with putParcelableArrayList, so it must
                // be Parcelable.
                classIdArray = jsonObject.getJSONArray("classId");
                for (int i1 = 0; i1 < classIdArray.length(); i1++) {

                    JSONObject classObject = classIdArray.getJSONObject(i1);
                    String classId = classObject.getString("idClass");
                    String className = classObject.getString("className");

                    ClassItem classType = new ClassItem();
                    classType.setId(classId);
                    classType.setName(className);

                    classItems.add(classType);
                }
            }

            // The cast requires context to be a FragmentActivity and throws ClassCastException
            // otherwise, which is not among the caught exceptions.
            android.support.v4.app.FragmentTransaction fT = ((android.support.v4.app.FragmentActivity) context)
                    .getSupportFragmentManager().beginTransaction();

            AddEditEventFragment frag = new AddEditEventFragment();
            Bundle args =new Bundle();

            args.putStringArrayList("eventFor",eventForValues);
            args.putParcelableArrayList("classId",classItems);

            // The server id must parse as an int, because the fragment receives it as an int
            // argument.
            args.putInt("eventId", Integer.parseInt(eventItems.get(0).getName()));
            args.putString("eventTitle", eventItems.get(0).getFamily());
            // Html.fromHtml turns the stored markup into plain text for editing. For example,
            // "<b>Trip</b>" becomes "Trip".
            args.putString("eventDescription", Html.fromHtml(eventItems.get(0).getNationalCode()).toString());
            args.putString("enentPlace", eventItems.get(0).getFatherName());
            args.putString("eventDate", eventItems.get(0).getAddress());
            args.putString("eventDateInt", eventItems.get(0).getEmail());
            args.putString("date_modified", eventItems.get(0).getNationality());
            args.putString("sys_date", eventItems.get(0).getGender());

            frag.setArguments(args);
            // The form replaces whatever fragment fills R.id.frame in the hosting activity.
            fT.replace(R.id.frame, frag);
            fT.commit();

            // The shared static menu must already be built. Search is hidden and Add shown while
            // the form is open.
            MainActivity.eventsMenu.findItem(R.id.search_Events).setVisible(false);
            MainActivity.eventsMenu.findItem(R.id.Add_Event).setVisible(true);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
        } catch (IndexOutOfBoundsException e) {
        }

    }

    /**
     * Fetches one event for editing. Arguments reach the task as params in the order RowFor then
     * EventId, and the form fields are named RowFor and eventId.
     */
    private void fetchEventsThenOpen(String RowFor, String EventId, final String Selection) {
        class PostRequest extends AsyncTask<String, Void, String> {

            private Dialog progressDialog;

            protected String runRequest(String... params) {

                String respone = null;
                String RowFor = params[0];
                String EventId = params[1];

                // Unlike the delete request, the id field is named "eventId" here.
                List<NameValuePair> requestparams = new ArrayList<>(1);
                requestparams.add(new BasicNameValuePair("RowFor", RowFor));
                requestparams.add(new BasicNameValuePair("eventId", EventId));

                InputStream is = null;

                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + Selection);

                    httppost.setEntity(new UrlEncodedFormEntity(requestparams));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();

                    is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    respone = sb.toString();

                } catch (HttpHostConnectException ignored) {
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (final RuntimeException ex) {
                    try {
                        respone = null;
                    } catch (Exception ignored) {

                    }
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception ignored) {
                    }
                }

                return respone;
            }

            @Override
            protected String doInBackground(String... params) {
                return runRequest(params);
            }

            @Override
            protected void onPostExecute(String result) {

                handleResult(result);
            }

            /**
             * The result may be null after a failed request and is passed on unchecked. Storing it
             * in resutl before calling showEventsFragment is what hands it over, since that method
             * reads the field.
             */
            protected void handleResult(String result) {

                progressDialog.dismiss();
                resutl = result;
                showEventsFragment();

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A failure to show the dialog is swallowed. handleResult still calls dismiss on
                // the field.
                try {
                    progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
                } catch (Exception ignored) {
                }
            }
        }

        PostRequest runner = new PostRequest();
        runner.execute(RowFor, EventId);
    }

    /**
     * Parses detailsResutl and shows a dialog with the first event's title, text and date, plus
     * lists of its classes, "for" values and users. Expected shape: {"result":[{idEvent,
     * eventTitle, eventText, eventDate, enentPlace, resultClass:[{idClass, className}],
     * resultUser:[{idUser, UserName}], eventFor:[{evFor}]}]}. JSON, null and index errors are
     * caught and printed, and no dialog is shown.
     */
    protected void showEventDetails(){
        try {
            JSONObject jsonObject = new JSONObject(detailsResutl);
            detailsResultArray = jsonObject.getJSONArray("result");
            for (int i1 = 0; i1 < detailsResultArray.length(); i1++) {

                jsonObject = detailsResultArray.getJSONObject(i1);

                // Store the JSON objects in variables
                String id = jsonObject.getString("idEvent");
                String title = jsonObject.getString("eventTitle");
                String text = jsonObject.getString("eventText");
                String date = jsonObject.getString("eventDate");
                String place = jsonObject.getString("enentPlace");

                Profile profileItem = new Profile();
                profileItem.setName(id);
                profileItem.setFamily(title);
                profileItem.setNationalCode(text);
                profileItem.setFatherName(place);
                profileItem.setAddress(date);

                // The lists below are filled from every result object, while the header fields
                // come only from index 0.
                eventDetailsItems.add(profileItem);
                detailsClassArray = jsonObject.getJSONArray("resultClass");
                for (int i = 0; i < detailsClassArray.length(); i++) {

                    JSONObject classObject = detailsClassArray.getJSONObject(i);
                    String classId = classObject.getString("idClass");
                    String className = classObject.getString("className");

                    ClassItem classItem = new ClassItem();
                    classItem.setId(classId);
                    classItem.setName(className);

                    // detailsClassItems and classNames stay parallel by index. Only the names feed
                    // the dialog list.
                    detailsClassItems.add(classItem);
                    classNames.add(classItem.getName());
                }
                detailsUserArray = jsonObject.getJSONArray("resultUser");
                for (int i = 0; i < detailsUserArray.length(); i++) {

                    JSONObject userObject = detailsUserArray.getJSONObject(i);
                    String idUser = userObject.getString("idUser");
                    String UserName = userObject.getString("UserName");

                    // Account fields are reused: username holds the user id and role holds the
                    // user's display name. That display name is what the list shows.
                    Account account = new Account();
                    account.setUsername(idUser);
                    account.setRole(UserName);

                    userItems.add(account);
                    userNames.add(account.getRole());
                }
                detailsEventForArray = jsonObject.getJSONArray("eventFor");
                for (int i = 0; i < detailsEventForArray.length(); i++) {

                    JSONObject getEventFor = detailsEventForArray.getJSONObject(i);
                    String evFor = getEventFor.getString("evFor");

                    detailsEventForNames.add(evFor);
                }
            }

            // Uses the desdialog_event_detials layout. Every id looked up below must exist there,
            // or the later calls throw NullPointerException, which is caught.
            final Dialog dialog_EventDetails = new Dialog(context);
            dialog_EventDetails.setTitle(context.getString(R.string.DetailsEvents));
            dialog_EventDetails.setContentView(R.layout.desdialog_event_detials);


            final TextView txt_EventTitle = (TextView) dialog_EventDetails.findViewById(R.id.text_eventTitleDialog);
            final TextView txt_EventText = (TextView) dialog_EventDetails.findViewById(R.id.text_eventContentDialog);
            final TextView txt_EventTextFor = (TextView) dialog_EventDetails.findViewById(R.id.txt_eventForDialog);
            final TextView txt_EventTextClass = (TextView) dialog_EventDetails.findViewById(R.id.txt_ClasseventDialog);
            final TextView txt_EventTextUser = (TextView) dialog_EventDetails.findViewById(R.id.txt_ReadUsereventDialog);
            final TextView txt_EventDate = (TextView) dialog_EventDetails.findViewById(R.id.text_eventDateDialog);
            final ListView MListViewUser = (ListView) dialog_EventDetails.findViewById(R.id.lv_ReadUsereventDialog);
            final ListView MListViewFor = (ListView) dialog_EventDetails.findViewById(R.id.lv_eventForDialog);
            final ListView MListViewClass = (ListView) dialog_EventDetails.findViewById(R.id.lv_ClasseventDialog);

            txt_EventTitle.setText(eventDetailsItems.get(0).getFamily());
            // The event text is stored as HTML. It is rendered with formatting and made
            // scrollable, because long text would otherwise be cut off.
            txt_EventText.setText(Html.fromHtml(eventDetailsItems.get(0).getNationalCode()));
            txt_EventText.setMovementMethod(new ScrollingMovementMethod());
            txt_EventDate.setText(eventDetailsItems.get(0).getAddress());

            // Tapping table rows t4, t5 and t6 opens the "for", class and user lists in a separate
            // popup.
            final TableRow FireEventsList = (TableRow) dialog_EventDetails.findViewById(R.id.t4);
            final TableRow FireClassList = (TableRow) dialog_EventDetails.findViewById(R.id.t5);
            final TableRow FireUsersList = (TableRow) dialog_EventDetails.findViewById(R.id.t6);

            // The same adapter backs both the inline list and its popups, so both always show the
            // same classNames entries.
            final ArrayAdapter<String> classAdapter = new ArrayAdapter<>(context,
                    android.R.layout.simple_list_item_1, classNames);
            MListViewClass.setAdapter(classAdapter);

            // The tapped position is ignored. Any tap opens a popup with the whole class list.
            MListViewClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapter, View v, int position, long l) {
                    final Dialog mDialog = new Dialog(context);
                    mDialog.setTitle(context.getString(R.string.Class));
                    mDialog.setContentView(R.layout.dialog_absence);

                    ListView lv = (ListView) mDialog.findViewById(R.id.listView1);
                    lv.setAdapter(classAdapter);

                    // The dialog_absence layout has two buttons. btn_Select is relabelled "Close"
                    // and dismisses the popup, while btn_Close is hidden, leaving one button.
                    Button btnClose = (Button) mDialog.findViewById(R.id.btn_Close);
                    Button btnSubmit = (Button) mDialog.findViewById(R.id.btn_Select);
                    btnSubmit.setText(activity.getResources().getString(R.string.Close));
                    btnClose.setVisibility(View.GONE);

                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDialog.dismiss();
                        }
                    });
                    mDialog.show();
                }
            });
            // Tapping row t5 opens the same class popup as tapping an item in the inline list.
            FireClassList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog mDialog1 = new Dialog(context);
                    mDialog1.setTitle(context.getString(R.string.Class));
                    mDialog1.setContentView(R.layout.dialog_absence);

                    ListView lv = (ListView) mDialog1.findViewById(R.id.listView1);
                    lv.setAdapter(classAdapter);

                    Button btnClose = (Button) mDialog1.findViewById(R.id.btn_Close);
                    Button btnSubmit = (Button) mDialog1.findViewById(R.id.btn_Select);
                    btnSubmit.setText(activity.getResources().getString(R.string.Close));
                    btnClose.setVisibility(View.GONE);

                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDialog1.dismiss();
                        }
                    });
                    mDialog1.show();
                }
            });
            // Backed by detailsEventForNames, shared by the inline "for" list and both of its
            // popup triggers.
            final ArrayAdapter<String> forAdapter = new ArrayAdapter<>
                    (context, android.R.layout.simple_list_item_1, detailsEventForNames);
            MListViewFor.setAdapter(forAdapter);
            MListViewFor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapter, View v, int position, long l) {
                    final Dialog mDialog2 = new Dialog(context);
                    mDialog2.setTitle(context.getString(R.string.For));
                    mDialog2.setContentView(R.layout.dialog_absence);

                    ListView lv = (ListView) mDialog2.findViewById(R.id.listView1);
                    lv.setAdapter(forAdapter);

                    Button btnClose = (Button) mDialog2.findViewById(R.id.btn_Close);
                    Button btnSubmit = (Button) mDialog2.findViewById(R.id.btn_Select);
                    btnSubmit.setText(activity.getResources().getString(R.string.Close));
                    btnClose.setVisibility(View.GONE);

                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDialog2.dismiss();
                        }
                    });
                    mDialog2.show();
                }
            });
            // Row t4 opens the "for" values in a popup with the For title.
            FireEventsList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog mDialog3 = new Dialog(context);
                    mDialog3.setTitle(context.getString(R.string.For));
                    mDialog3.setContentView(R.layout.dialog_absence);

                    ListView lv = (ListView) mDialog3.findViewById(R.id.listView1);
                    lv.setAdapter(forAdapter);

                    Button btnClose = (Button) mDialog3.findViewById(R.id.btn_Close);
                    Button btnSubmit = (Button) mDialog3.findViewById(R.id.btn_Select);
                    btnSubmit.setText(activity.getResources().getString(R.string.Close));
                    btnClose.setVisibility(View.GONE);

                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDialog3.dismiss();
                        }
                    });
                    mDialog3.show();
                }
            });
            // Shows the display names collected from resultUser.
            final ArrayAdapter<String> userAdapter = new ArrayAdapter<>(context,
                    android.R.layout.simple_list_item_1, userNames);
            MListViewUser.setAdapter(userAdapter);

            // Non-admin users see only the title, text and date. The three lists and their labels
            // are hidden, but the table row tap listeners stay attached.
            if (prefs.getString("log", "").equals("login")) {
                if (!prefs.getString("role", "").equals("admin")) {

                    txt_EventTextFor.setVisibility(View.GONE);
                    txt_EventTextClass.setVisibility(View.GONE);
                    txt_EventTextUser.setVisibility(View.GONE);

                    MListViewFor.setVisibility(View.GONE);
                    MListViewClass.setVisibility(View.GONE);
                    MListViewUser.setVisibility(View.GONE);

                }
            } else {
                // When logged out, the Login screen is started and this activity finished. The
                // dialog is still built and shown below.
                Intent in = new Intent(context, Login.class);
                context.startActivity(in);
                activity.finish();
            }

            // Any tap on a user entry opens the full user list in a popup with the ReadUsernews
            // title.
            MListViewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapter, View v, int position, long l) {
                    final Dialog mDialog4 = new Dialog(context);
                    mDialog4.setTitle(context.getString(R.string.ReadUsernews));
                    mDialog4.setContentView(R.layout.dialog_absence);

                    ListView lv = (ListView) mDialog4.findViewById(R.id.listView1);
                    lv.setAdapter(userAdapter);

                    Button btnClose = (Button) mDialog4.findViewById(R.id.btn_Close);
                    Button btnSubmit = (Button) mDialog4.findViewById(R.id.btn_Select);
                    btnSubmit.setText(activity.getResources().getString(R.string.Close));
                    btnClose.setVisibility(View.GONE);

                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDialog4.dismiss();
                        }
                    });
                    mDialog4.show();
                }
            });
            // Row t6 opens the same user popup as tapping an item in the inline list.
            FireUsersList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog mDialog5 = new Dialog(context);
                    mDialog5.setTitle(context.getString(R.string.ReadUsernews));
                    mDialog5.setContentView(R.layout.dialog_absence);

                    ListView lv = (ListView) mDialog5.findViewById(R.id.listView1);
                    lv.setAdapter(userAdapter);

                    Button btnClose = (Button) mDialog5.findViewById(R.id.btn_Close);
                    Button btnSubmit = (Button) mDialog5.findViewById(R.id.btn_Select);
                    btnSubmit.setText(activity.getResources().getString(R.string.Close));
                    btnClose.setVisibility(View.GONE);

                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDialog5.dismiss();
                        }
                    });
                    mDialog5.show();
                }
            });
            // Close it when hit close button
            ImageButton BtnCloseDialog = (ImageButton) dialog_EventDetails
                    .findViewById(R.id.btn_closeDialog);
            // The dialog has no other dismiss action besides this button, apart from the
            // platform's default back handling.
            BtnCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_EventDetails.dismiss();
                }
            });
            // Shown only after all lists and listeners are attached, so the first taps already
            // work.
            dialog_EventDetails.show();

        } catch (JSONException e) {
            // Parse and view failures are printed, and the user sees no dialog.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches full details of one event for the tapped row. Arguments reach the task as params in
     * the order EventId, RowFor, BranchName, and all three are sent as form fields.
     */
    private void fetchEventDetails(String EventId, String RowFor,String BranchName, final String Selection) {
        class PostRequest extends AsyncTask<String, Void, String> {

            private Dialog progressDialog;

            protected String runRequest(String... params) {

                String respone = null;

                String EventId = params[0];
                String RowFor = params[1];
                String BranchName = params[2];

                List<NameValuePair> requestparams = new ArrayList<>(1);
                requestparams.add(new BasicNameValuePair("EventId", EventId));
                requestparams.add(new BasicNameValuePair("RowFor", RowFor));
                requestparams.add(new BasicNameValuePair("BranchName", BranchName));

                InputStream is = null;

                try {
                    // Clearing the shared message first makes sure handleResult only reports a
                    // failure from this request.
                    errorMessage = null;
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + Selection);

                    httppost.setEntity(new UrlEncodedFormEntity(requestparams));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();

                    is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    respone = sb.toString();

                } catch (final HttpHostConnectException ex) {
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                    respone = null;
                } catch (ClientProtocolException e) {
                    // Protocol, encoding and other I/O failures only print a trace. The method
                    // returns null without setting errorMessage, so no toast appears.
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (final RuntimeException ex) {
                    // Runtime failures are treated like a connection failure and show the network
                    // error text.
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                    respone = null;
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception ignored) {
                    }
                }

                return respone;
            }

            @Override
            protected String doInBackground(String... params) {
                return runRequest(params);
            }

            @Override
            protected void onPostExecute(String result) {

                handleResult(result);
            }

            /**
             * showEventDetails runs even after a failure. The toast only reports it, and the null
             * body then fails parsing inside the catch blocks of showEventDetails.
             */
            protected void handleResult(String result) {

                progressDialog.dismiss();
                if (errorMessage != null) {
                    Toast.makeText(context, "" + errorMessage, Toast.LENGTH_LONG).show();
                }
                // The body is handed to showEventDetails through this field, not as an argument,
                // so it must be set before the call.
                detailsResutl = result;
                showEventDetails();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // A failure to show the dialog is printed. handleResult still calls dismiss on
                    // the field.
                    progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
                } catch (Exception exx) {
                    exx.printStackTrace();
                }
            }
        }

        PostRequest runner = new PostRequest();
        // The argument order must match params[0] to params[2] in runRequest.
        runner.execute(EventId, RowFor, BranchName);
    }
}
