/*
 * Builds a home dashboard for the logged-in user from the saved login preferences. On view
 * creation it starts background POST requests to the server's Select.php for four counters, two
 * leader lists, the news and event lists, and three checks for unread messages, new events and new
 * news. Each request is a method-local AsyncTask whose onPostExecute stores the reply in a String
 * field and then, on the main thread, calls a parse method that fills a view, a list or system
 * notifications. Each notified row is reported back to Update.php through sendUpdate. The More
 * buttons open dialogs over the same lists, and the news and event dialogs restore Home's shown
 * list when they close.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter.EventsAdapter;
import com.mitera.home.advsanaa.adapter.NewsListAdapter;
import com.mitera.home.advsanaa.adapter2.Assignment;
import com.mitera.home.advsanaa.adapter2.LeaderStudentAdapter;
import com.mitera.home.advsanaa.adapter2.LeaderTeacherAdapter;
import com.mitera.home.advsanaa.adapter2.Tuple;
import com.mitera.home.advsanaa.adapter2.Profile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
 * Fragment whose network work is done entirely by AsyncTask classes declared inside its methods.
 * Those classes write the fields below from their callbacks, so the fields form the state that
 * requests and parse methods share.
 */
public class HomeFragment extends android.support.v4.app.Fragment {

    /**
     * Inflated once per onCreateView. Every view lookup in that method runs against it, and the
     * method returns it to the host.
     */
    View rootView;
    TextView studentCountView;
    TextView teacherCountView;
    TextView messageCountView;
    TextView classCountView;
    ListView leaderTeacherList;
    ListView leaderStudentList;
    /**
     * Filled by notifyNewLeaderTeachers. The same list object is handed to the Home list adapter
     * and to the adapter of the More dialog, so both always show the same rows.
     */
    ArrayList<Tuple> leaderTeachers;
    /**
     * Filled by notifyNewLeaderStudents and shared by reference with the Home list adapter and the
     * More dialog adapter, in the same way as leaderTeachers.
     */
    ArrayList<Tuple> leaderStudents;
    /**
     * Full set of news rows appended by showNews. The adapters get it as the unfiltered source
     * next to filteredNews, and showAllWhenDismissed copies it back into filteredNews.
     */
    ArrayList<Assignment> newsList;
    NewsListAdapter newsAdapter;
    /**
     * Full set of event rows appended by showEvents. It plays the same role for events as newsList
     * plays for news.
     */
    ArrayList<Profile> eventList;
    EventsAdapter eventAdapter;
    /**
     * List of news rows that Home's recycler and the news dialog both display. It stays null until
     * showNews has parsed a whole reply, and it is refilled from newsList whenever the news dialog
     * closes.
     */
    ArrayList<Assignment> filteredNews;
    /**
     * Event counterpart of filteredNews. It stays null until showEvents has parsed a whole reply,
     * and it is refilled from eventList when the events dialog closes.
     */
    ArrayList<Profile> filteredEvents;
    LeaderTeacherAdapter leaderTeacherAdapter;
    LeaderStudentAdapter leaderStudentAdapter;

    /**
     * Raw reply of the latest counter request, shared by all four loadCount tasks. Sharing works
     * because each onPostExecute assigns it and parses it within the same main-thread call, so no
     * other reply can land in between.
     */
    String countsJson;
    /**
     * Raw replies of the three notification checks and of the leader, event and news loads. Each
     * one is assigned in its task's onPostExecute just before its parse method reads it, and it is
     * null when that request failed.
     */
    String messagesJson;
    String eventsJson;
    String newsJson;
    String leaderTeacherJson;
    String leaderStudentJson;
    String eventsActionJson;
    String newsActionJson;
    /**
     * Host activity, set in onCreateView. The background tasks use it to look up the NetworkError
     * string resource.
     */
    Activity activity;
    /**
     * Parsed result arrays kept as fields. Each parse method overwrites its own array on every
     * call, so each array holds only the latest reply of its kind.
     */
    JSONArray countsArray = null;
    /**
     * Shared error text, written from background threads when the connection to the host is
     * refused or a runtime error occurs. Only the three notification checks reset it to null
     * before their attempt. onCreateView shows it as a toast when it is not null.
     */
    String networkError = null;
    JSONArray leaderTeacherArray = null;
    JSONArray messagesArray = null;
    JSONArray eventsArray = null;
    JSONArray newsArray = null;
    JSONArray leaderStudentArray = null;
    JSONArray eventsActionArray = null;
    JSONArray newsActionArray = null;
    /**
     * Private preferences file named loginAndLogout. The keys read here are id, BranchName and
     * role, and each falls back to an empty string when absent.
     */
    SharedPreferences prefs;
    /**
     * Scratch holders for showEvents and showNews. Each loop pass replaces them with a new object
     * before adding it to its list, so a field only ever points at the last row added.
     */
    Profile currentEvent;
    Assignment currentNews;

    /**
     * Open the More dialogs. The two leader buttons build their dialog inline, while the news and
     * events buttons call showNewsDialog and showEventsDialog.
     */
    private Button moreLeaderTeacherButton;
    private Button moreLeaderStudentButton;
    private Button moreNewsButton;
    private Button moreEventsButton;
    /**
     * Home's inline recyclers. A layout manager and an adapter are attached only after showEvents
     * or showNews has parsed a complete reply.
     */
    private RecyclerView eventsRecycler;
    private RecyclerView newsRecycler;

    /**
     * Binds the views, creates fresh data lists, reads the login preferences, starts eleven
     * requests and wires the More buttons. Every request finishes later, so the returned view
     * first shows empty lists and counters until each task's onPostExecute fills them in.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Инфлейт разметки для этого фрагмента
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        studentCountView = (TextView) rootView.findViewById(R.id.text_count_Students);
        teacherCountView = (TextView) rootView.findViewById(R.id.text_count_Teachers);
        messageCountView = (TextView) rootView.findViewById(R.id.text_count_Messages);
        classCountView = (TextView) rootView.findViewById(R.id.text_count_Classes);
        // Leader summary lists. Their adapters are attached by notifyNewLeaderTeachers and
        // notifyNewLeaderStudents once the replies arrive.
        leaderTeacherList = (ListView) rootView.findViewById(R.id.lv_LeaderTeacher);
        leaderStudentList = (ListView) rootView.findViewById(R.id.lv_LeaderStudent);

        moreLeaderTeacherButton = (Button) rootView.findViewById(R.id.btn_MoreLeaderTeacher);
        moreLeaderStudentButton = (Button) rootView.findViewById(R.id.btn_MoreLeaderStudent);

        newsRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_News);
        eventsRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_Events);
        moreNewsButton = (Button) rootView.findViewById(R.id.btn_MoreNews);
        moreEventsButton = (Button) rootView.findViewById(R.id.btn_MoreEvents);

        // The lists are created anew on every view creation because the parse methods only append.
        // Rows fetched for an earlier view are therefore dropped instead of being shown twice.
        leaderTeachers = new ArrayList<Tuple>();
        leaderStudents = new ArrayList<Tuple>();
                
        newsList = new ArrayList<Assignment>();
        eventList = new ArrayList<Profile>();

        // The preferences are read once here and passed as plain strings to each task. Later
        // changes to the preferences do not affect requests that have already started.
        prefs = getContext().getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);

        // While attached, a support fragment's context is its host activity, so this cast matches
        // what getActivity returns. The field lets the background tasks reach the resources.
        activity = (Activity) getContext();

        try {
            // Each counter has its own request. The last argument tells updateCounts which view to
            // write: 1 is students, 2 teachers, 3 classes and 4 messages. The row codes go to the
            // server unchanged.
            loadCount("18S", prefs.getString("id", ""), prefs.getString("BranchName", ""), 1);
            loadCount("20S", prefs.getString("id", ""), prefs.getString("BranchName", ""), 2);
            loadCount("21S", prefs.getString("id", ""), prefs.getString("BranchName", ""), 3);
            loadCount("62TotalMassage", prefs.getString("id", ""), prefs.getString("BranchName", ""), 4);

            // The leader requests send only the row code and the branch, not the user id.
            loadLeaderTeachers("19S", prefs.getString("BranchName", ""));
            loadLeaderStudents("23S", prefs.getString("BranchName", ""));
            // The news and event loads also send the role and name their server script explicitly.
            // Their replies go to showNews and showEvents.
            loadNews("30S", prefs.getString("role", ""), prefs.getString("BranchName", ""), prefs.getString("id", ""), "Select.php");
            loadEvents("43S", prefs.getString("role", ""), prefs.getString("BranchName", ""), prefs.getString("id", ""), "Select.php");

            // actively receive and display notifications
            checkUnreadMessages(prefs.getString("id", ""), "69SMessUnRe", prefs.getString("BranchName", ""));
            // Like the unread-message check, these two post one system notification per returned
            // row and then report each row through sendUpdate.
            checkNewEvents(prefs.getString("id", ""), prefs.getString("role", ""), "71S", prefs.getString("BranchName", ""));
            checkNewNews(prefs.getString("id", ""), prefs.getString("role", ""), "70S", prefs.getString("BranchName", ""));

        } catch (NullPointerException e) {
        } catch (Exception e) {
            // Only exceptions thrown while queueing the tasks reach these catches. Tasks that were
            // already queued keep running.
            e.printStackTrace();
        }

        // At this point the tasks above have only been queued. A toast therefore appears only if
        // an earlier task of this fragment has already finished and left an error.
        if (null != networkError) {
            Toast.makeText(getContext(), "" + networkError, Toast.LENGTH_LONG).show();
        }

        // Reuses the dialog_absence layout with its Select button hidden and Close wired to
        // dismiss. The adapter created on each click replaces the leaderTeacherAdapter field, but
        // it wraps the same leaderTeachers list as the Home list.
        moreLeaderTeacherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create custom dialog object
                final Dialog dialog = new Dialog(HomeFragment.this.getActivity());
                // Include the dialog_absence layout
                dialog.setContentView(R.layout.dialog_absence);
                // Set dialog title
                dialog.setTitle(R.string.LeaderTeachers);

                // set up the list and the buttons of the dialog
                ListView listmore = (ListView) dialog.findViewById(R.id.listView1);
                Button btn_Select = (Button) dialog.findViewById(R.id.btn_Select);
                // GONE removes the button from the layout as well as hiding it, so Close is the
                // dialog's only action.
                btn_Select.setVisibility(View.GONE);
                Button btn_Close = (Button) dialog.findViewById(R.id.btn_Close);
                btn_Close.setText(R.string.Close);
                btn_Close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Built at click time, so the dialog shows whatever leader rows have been parsed
                // so far. It is empty if the leader reply has not arrived yet.
                leaderTeacherAdapter = new LeaderTeacherAdapter(HomeFragment.this.getActivity(), leaderTeachers);
                listmore.setAdapter(leaderTeacherAdapter);
                dialog.show();
            }
        });

        // Same dialog as the teacher version, with the student title and the leaderStudents list.
        moreLeaderStudentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create custom dialog object
                final Dialog dialog = new Dialog(HomeFragment.this.getActivity());
                // Include the dialog_absence layout
                dialog.setContentView(R.layout.dialog_absence);
                // Set dialog title
                dialog.setTitle(R.string.LeaderStudent);

                // set up the list and the buttons of the dialog
                ListView listmore = (ListView) dialog.findViewById(R.id.listView1);
                Button btn_Select = (Button) dialog.findViewById(R.id.btn_Select);
                btn_Select.setVisibility(View.GONE);
                Button btn_Close = (Button) dialog.findViewById(R.id.btn_Close);
                btn_Close.setText(R.string.Close);
                btn_Close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Replaces the leaderStudentAdapter field that notifyNewLeaderStudents set. The
                // Home list keeps the adapter instance it was given earlier.
                leaderStudentAdapter = new LeaderStudentAdapter(HomeFragment.this.getActivity(), leaderStudents);
                listmore.setAdapter(leaderStudentAdapter);
                dialog.show();
            }
        });

        // The news and events dialogs are built in their own methods because they add a search box
        // and a refill of Home's list when they close.
        moreNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewsDialog();
            }
        });

        moreEventsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventsDialog();
            }
        });

        return rootView;
    }

    /**
     * Parses messagesJson and, for each row under result, posts a system notification and then
     * reports the row's id through sendUpdate. Notifications use the tag message and the row's id,
     * so a repeated id replaces the earlier notification instead of adding a second one.
     */
    protected void notifyNewMessages() {
        try {
            messagesArray = new JSONObject(messagesJson).getJSONArray("result");
            for (int i = 0; i < messagesArray.length(); i++) {
                JSONObject json = messagesArray.getJSONObject(i);
                // getString throws JSONException when a key is missing or null. That ends the
                // loop, so rows before the bad one are notified and the rows after it are skipped.
                String idMessage = json.getString("id");
                String messageStatus = json.getString("UnReadStatus");
                String fromUserId = json.getString("userId");
                String id = json.getString("fromId");
                String fromName = json.getString("SenderName");
                String toName = json.getString("RecieverName");
                String toId =  json.getString("toId");
                String messageText = json.getString("messageText");
                String messageDate = json.getString("dateSent");

                // Tapping the notification starts MainActivity with this action. The extras carry
                // the sender id, the message id and the sender name.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setAction("OPEN_FRAGMENTS_MESSAGE");
                intent.putExtra("fromId", id);
                intent.putExtra("idMessage", idMessage);
                intent.putExtra("SenderName", fromName);

                // The message id doubles as the request code. FLAG_ONE_SHOT lets this
                // PendingIntent be sent only once, so a second tap after it has fired does
                // nothing.
                PendingIntent pi = PendingIntent.getActivity(getActivity(), Integer.parseInt(idMessage), intent, PendingIntent.FLAG_ONE_SHOT);

                // The custom layout is filled further down. The builder keeps a reference to this
                // RemoteViews object, so text set on it before build() still appears in the
                // notification.
                RemoteViews contentView = new RemoteViews(getActivity().getPackageName(), R.layout.notification_adapter);

                Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(getActivity())
                        .setSmallIcon(R.drawable.ic_degree)
                        .setAutoCancel(true)
                        .setContent(contentView)
                        .setContentIntent(pi)
                        .setSound(notificationSound);

                contentView.setImageViewResource(R.id.img_iconText, R.drawable.ic_home_black_24dp);
                contentView.setTextViewText(R.id.txt_titleNotification, fromName);
                contentView.setTextViewText(R.id.txt_dateNotification, messageDate);
                contentView.setTextViewText(R.id.txt_textNotification, messageText);

                NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                // Android identifies a notification by tag and id. Message 7 and event 7 can
                // therefore exist side by side because their tags differ, while a second message 7
                // replaces the first.
                mNotificationManager.notify("message", Integer.parseInt(idMessage), builder.build());

                // Sends one Update.php request per notified message, with this query type, the
                // branch and the user's id. The reply to that request is not used.
                String queryType = "15U";
                sendUpdate(idMessage, queryType, prefs.getString("BranchName", ""), prefs.getString("id", ""), "Update.php");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as notifyNewMessages, but for rows of eventsJson. It uses the notification tag
     * event and query type 16U, and the notification shows the event's title, date and
     * description.
     */
    protected void notifyNewEvents() {
        try {
            eventsArray = new JSONObject(eventsJson).getJSONArray("result");
            for (int i = 0; i < eventsArray.length(); i++) {
                JSONObject json = eventsArray.getJSONObject(i);
                String eventId = json.getString("id");
                String eventTitle = json.getString("eventTitle");
                // Every key read here has to be present. A missing key throws JSONException and
                // stops the loop at this row.
                String eventPlace = json.getString("enentPlace");
                String eventFor = json.getString("eventFor");
                String eventDate = json.getString("eventDate");
                String eventDescription = json.getString("eventDescription");

                // The extras carry the event title, id and description. The action string differs
                // from the message and news intents.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setAction("OPEN_FRAGMENTS_EVENT");
                intent.putExtra("eventTitle", eventTitle);
                intent.putExtra("idEvent", eventId);
                intent.putExtra("eventDescription", eventDescription);

                // The event id is the request code. Because the action differs, an event and a
                // message with the same id still get separate PendingIntents.
                PendingIntent pi = PendingIntent.getActivity(getActivity(), Integer.parseInt(eventId), intent, PendingIntent.FLAG_ONE_SHOT);

                RemoteViews contentView = new RemoteViews(getActivity().getPackageName(), R.layout.notification_adapter);

                Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(getActivity())
                        .setSmallIcon(R.drawable.ic_degree)
                        .setAutoCancel(true)
                        .setContent(contentView)
                        .setContentIntent(pi)
                        .setSound(notificationSound);

                contentView.setImageViewResource(R.id.img_iconText, R.drawable.ic_home_black_24dp);
                contentView.setTextViewText(R.id.txt_titleNotification, eventTitle);
                contentView.setTextViewText(R.id.txt_dateNotification, eventDate);
                contentView.setTextViewText(R.id.txt_textNotification, eventDescription);

                NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                // Tagged event, so its ids never replace message or news notifications with the
                // same number.
                mNotificationManager.notify("event", Integer.parseInt(eventId), builder.build());

                String queryType = "16U";
                sendUpdate(eventId, queryType, prefs.getString("BranchName", ""), prefs.getString("id", ""), "Update.php");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * News rows are keyed by newsID rather than id. That value becomes the request code, the
     * notification id under the tag news, and the id sent with query type 17U.
     */
    protected void notifyNewNews() {
        try {
            newsArray = new JSONObject(newsJson).getJSONArray("result");
            for (int i = 0; i < newsArray.length(); i++) {
                JSONObject json = newsArray.getJSONObject(i);
                String newsId = json.getString("newsID");
                String newsTitle = json.getString("newsTitle");
                String newsFor = json.getString("newsFor");
                String newsDate = json.getString("newsDate");
                String newsText = json.getString("newsText");

                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setAction("OPEN_FRAGMENTS_NEWS");
                intent.putExtra("newsTitle", newsTitle);
                // Only the title and the id go into the extras. The notification body shows
                // newsText instead.
                intent.putExtra("idNews", newsId);

                // Same one-shot PendingIntent as the other kinds, kept separate from them by its
                // own action string.
                PendingIntent pi = PendingIntent.getActivity(getActivity(), Integer.parseInt(newsId), intent, PendingIntent.FLAG_ONE_SHOT);

                RemoteViews contentView = new RemoteViews(getActivity().getPackageName(), R.layout.notification_adapter);

                Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(getActivity())
                        .setSmallIcon(R.drawable.ic_degree)
                        .setAutoCancel(true)
                        .setContent(contentView)
                        .setContentIntent(pi)
                        .setSound(notificationSound);

                contentView.setImageViewResource(R.id.img_iconText, R.drawable.ic_home_black_24dp);
                contentView.setTextViewText(R.id.txt_titleNotification, newsTitle);
                contentView.setTextViewText(R.id.txt_dateNotification, newsDate);
                contentView.setTextViewText(R.id.txt_textNotification, newsText);

                NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify("news", Integer.parseInt(newsId), builder.build());

                String queryType = "17U";
                sendUpdate(newsId, queryType, prefs.getString("BranchName", ""), prefs.getString("id", ""), "Update.php");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts idLogin, RowFor and BranchName to Select.php in the background. The reply is stored in
     * messagesJson, and notifyNewMessages then runs on the main thread.
     */
    public void checkUnreadMessages(String fromID, String rowFor, String branchName) {

        // The class is declared inside the method, but it gets its inputs through execute and
        // writes the fragment's fields directly.
        class SendMessagesAsyncTask extends AsyncTask<String, Void, String> {
            private Dialog nDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // ProgressDialog.show needs a live activity window. If that fails, the error
                    // is logged and the request still runs.
                    nDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                // resultHttp stays null whenever the request fails in any way, and that null is
                // what onPostExecute passes on.
                String resultHttp = null;
                String idLogin = params[0];
                String rowFor = params[1];
                String branchName = params[2];

                // The 1 is only an initial capacity. The list grows to hold the three pairs.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("idLogin", idLogin));
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));

                InputStream is = null;
                try {
                    // Cleared before each attempt, so a successful check also erases an error left
                    // by any other task.
                    networkError = null;
                    HttpClient httpClient = new DefaultHttpClient();
                    // MainActivity.domain supplies the host, and the rest of the path is fixed.
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/Select.php");
                    // The parameters are sent as a form-encoded body. Without a charset argument,
                    // UrlEncodedFormEntity encodes the values as ISO-8859-1.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                    // The whole body is read as UTF-8 through an 8-character buffer. readLine
                    // drops line ends and the loop adds \n back, so a one-line reply such as
                    // {"result":[]} comes out with a trailing newline, which the JSON parser skips
                    // as whitespace.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    resultHttp = sb.toString();
                } catch (HttpHostConnectException e) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    // Any runtime failure during the request gets the same network message as a
                    // refused connection.
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    // The stream is closed whether or not the read succeeded. An error on close is
                    // ignored, since the result string is already built by then.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ssex) {
                        }
                    }
                }

                return resultHttp;
            }

            @Override
            protected void onPostExecute(String resultHttp) {
                // Runs on the main thread, so assigning the shared JSON field and parsing it here
                // cannot interleave with another task's callback.
                nDialog.dismiss();

                messagesJson = resultHttp;
                notifyNewMessages();
            }
        }

        SendMessagesAsyncTask sendPostReqAsyncTask = new SendMessagesAsyncTask();
        sendPostReqAsyncTask.execute(new String[]{fromID, rowFor, branchName});
    }

    // Posts the given row to the named server script; the reply is not used
    public void sendUpdate(String id, String rowFor, String branchName, String userId, String phpFile) {

        // Unlike the three check tasks, this task does not clear networkError before its attempt,
        // but it does set it on failure.
        class UpdateAsyncTask extends AsyncTask<String, Void, String> {
            private Dialog nDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    nDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String resultHttp = null;
                // The order must match the array passed to execute below: id, rowFor, branchName,
                // userId.
                String id = params[0];
                String rowFor = params[1];
                String branchName = params[2];
                String userId = params[3];

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("id", id));
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));
                nameValuePairs.add(new BasicNameValuePair("iduser", userId));

                InputStream is = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // phpFile comes from the enclosing method's parameter, which the local class
                    // captures, not from params.
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + phpFile);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    resultHttp = sb.toString();
                } catch (HttpHostConnectException e) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ssex) {
                        }
                    }
                }

                return resultHttp;
            }

            @Override
            protected void onPostExecute(String resultHttp) {
                // Only dismisses the progress dialog when it was shown; the reply string is
                // dropped here.
                if (nDialog != null) {
                    nDialog.dismiss();
                }
            }
        }

        UpdateAsyncTask updateAsyncTask = new UpdateAsyncTask();
        updateAsyncTask.execute(new String[]{id, rowFor, branchName, userId});
    }

    /**
     * Same pattern as checkUnreadMessages, but it posts id, role, RowFor and BranchName. The reply
     * is stored in eventsJson and then handled by notifyNewEvents.
     */
    public void checkNewEvents(String id, String role, String rowFor, String branchName) {

        class SendEventsAsyncTask extends AsyncTask<String, Void, String> {
            private Dialog nDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    nDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String resultHttp = null;
                // Matches the array order given to execute below: id, role, rowFor, branchName.
                String id = params[0];
                String role = params[1];
                String rowFor = params[2];
                String branchName = params[3];

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("id", id));
                nameValuePairs.add(new BasicNameValuePair("role", role));
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));

                InputStream is = null;
                try {
                    // Cleared before the attempt, in the same way as in the message check.
                    networkError = null;
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/Select.php");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    resultHttp = sb.toString();
                } catch (HttpHostConnectException e) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ssex) {
                        }
                    }
                }

                return resultHttp;
            }

            @Override
            protected void onPostExecute(String resultHttp) {
                nDialog.dismiss();

                // Assigned and then parsed in the same main-thread call, so notifyNewEvents always
                // reads this task's own reply.
                eventsJson = resultHttp;
                notifyNewEvents();
            }
        }

        SendEventsAsyncTask sendPostReqAsyncTask = new SendEventsAsyncTask();
        sendPostReqAsyncTask.execute(new String[]{id, role, rowFor, branchName});
    }

    /**
     * Counterpart of checkNewEvents for news. The reply is stored in newsJson and then handled by
     * notifyNewNews.
     */
    public void checkNewNews(String id, String role, String rowFor, String branchName) {

        class SendNewsAsyncTask extends AsyncTask<String, Void, String> {
            private Dialog nDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    nDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String resultHttp = null;
                String id = params[0];
                String role = params[1];
                String rowFor = params[2];
                String branchName = params[3];

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("id", id));
                nameValuePairs.add(new BasicNameValuePair("role", role));
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));

                InputStream is = null;
                try {
                    networkError = null;
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/Select.php");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    resultHttp = sb.toString();
                } catch (HttpHostConnectException e) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ssex) {
                        }
                    }
                }

                return resultHttp;
            }

            @Override
            protected void onPostExecute(String resultHttp) {
                nDialog.dismiss();

                // Assigned just before notifyNewNews reads it, in the same main-thread call.
                newsJson = resultHttp;
                notifyNewNews();
            }
        }

        SendNewsAsyncTask sendPostReqAsyncTask = new SendNewsAsyncTask();
        sendPostReqAsyncTask.execute(new String[]{id, role, rowFor, branchName});
    }

    /**
     * The key depends on the slot: textview 4 reads massagesnumber, and every other value reads
     * countStudents. For the reply {"result":[{"countStudents":"42"}]} with textview 3,
     * classCountView shows 42. With several rows, each one overwrites the same view, so the last
     * row wins. An empty array leaves the old text, and a value outside 1 to 4 reads countStudents
     * but sets nothing.
     */
    protected void updateCounts(int textview) {
        try {
            countsArray = new JSONObject(countsJson).getJSONArray("result");
            for (int i = 0; i < countsArray.length(); i++) {
                JSONObject json = countsArray.getJSONObject(i);
                String counts;
                if (textview == 4) {
                    counts = json.getString("massagesnumber");
                } else {
                    counts = json.getString("countStudents");
                }
                // Only cases 1 to 4 write a view. Any other slot number falls through the switch
                // without effect.
                switch (textview) {
                    case 1:
                        studentCountView.setText(counts);
                        break;
                    case 2:
                        teacherCountView.setText(counts);
                        break;
                    case 3:
                        classCountView.setText(counts);
                        break;
                    case 4:
                        messageCountView.setText(counts);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * textviewNumber is captured by the local class and used only in onPostExecute to pick the
     * view. It is never sent to the server.
     */
    private void loadCount(String rowFor, String id, String branchName, int textviewNumber) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private Dialog nDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    nDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String resultHttp = null;
                // params arrive as rowFor, id, branchName, matching the array passed to execute
                // below.
                String rowFor = params[0];
                String id = params[1];
                String branchName = params[2];

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("id", id));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));

                InputStream is = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/Select.php");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    resultHttp = sb.toString();
                } catch (HttpHostConnectException e) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ssex) {
                        }
                    }
                }

                return resultHttp;
            }

            @Override
            protected void onPostExecute(String resultHttp) {
                nDialog.dismiss();

                countsJson = resultHttp;
                // The slot number travels with this task, so four concurrent counter requests each
                // update their own view even though they share countsJson.
                updateCounts(textviewNumber);
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(new String[]{rowFor, id, branchName});
    }

    /**
     * Reads the array resultLeaderTeacher, not result. Each row becomes a Tuple with
     * FullNameLeader as first and LeaderTeacher as second, appended to leaderTeachers. A new
     * adapter is attached to the Home list only after the whole loop succeeds. If a row fails, the
     * rows before it stay in the list but no adapter is set.
     */
    protected void notifyNewLeaderTeachers() {
        try {
            leaderTeacherArray = new JSONObject(leaderTeacherJson).getJSONArray("resultLeaderTeacher");
            for (int i = 0; i < leaderTeacherArray.length(); i++) {
                JSONObject json = leaderTeacherArray.getJSONObject(i);
                String name = json.getString("FullNameLeader");
                String pictureUrl = json.getString("LeaderTeacher");

                Tuple customPair = new Tuple();
                customPair.setSecond(pictureUrl);
                customPair.setFirst(name);

                leaderTeachers.add(customPair);
            }
            // A new adapter is built on each call over the same list. leaderTeacherList shows
            // every row appended so far.
            leaderTeacherAdapter = new LeaderTeacherAdapter(getActivity(), leaderTeachers);
            leaderTeacherList.setAdapter(leaderTeacherAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * This loader and loadLeaderStudents are the only ones that check the HTTP status. Any status
     * other than 200 makes doInBackground return null before the body is read.
     */
    private void loadLeaderTeachers(String rowFor, String branchName) {

        class LeaderTeachersAsyncTask extends AsyncTask<String, Void, String> {
            private Dialog nDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    nDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String resultHttp = null;
                String rowFor = params[0];
                String branchName = params[1];

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));

                InputStream is = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/Select.php");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    // Only a 200 reply opens the body stream. Any other code takes the early
                    // return below.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        is = entity.getContent();
                    } else {
                        Toast.makeText(getContext(), "Please check your network", Toast.LENGTH_LONG).show();
                        // The finally block still runs on this return. is is still null at that
                        // point, so nothing is closed.
                        return null;
                    }

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    resultHttp = sb.toString();
                } catch (HttpHostConnectException e) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ssex) {
                        }
                    }
                }

                return resultHttp;
            }

            @Override
            protected void onPostExecute(String resultHttp) {
                nDialog.dismiss();

                leaderTeacherJson = resultHttp;
                notifyNewLeaderTeachers();
            }
        }

        LeaderTeachersAsyncTask sendPostReqAsyncTask = new LeaderTeachersAsyncTask();
        sendPostReqAsyncTask.execute(new String[]{rowFor, branchName});
    }

    /**
     * Mirror of notifyNewLeaderTeachers. It reads resultLeaderStudent and the LeaderStudent key
     * into leaderStudents, and then attaches a new adapter to leaderStudentList.
     */
    protected void notifyNewLeaderStudents() {
        try {
            leaderStudentArray = new JSONObject(leaderStudentJson).getJSONArray("resultLeaderStudent");
            for (int i = 0; i < leaderStudentArray.length(); i++) {
                JSONObject json = leaderStudentArray.getJSONObject(i);
                String name = json.getString("FullNameLeader");
                String pictureUrl = json.getString("LeaderStudent");

                Tuple customPair = new Tuple();
                customPair.setSecond(pictureUrl);
                customPair.setFirst(name);

                leaderStudents.add(customPair);
            }
            // Set only when every row parsed. Otherwise the list keeps whatever adapter it had
            // before.
            leaderStudentAdapter = new LeaderStudentAdapter(getActivity(), leaderStudents);
            leaderStudentList.setAdapter(leaderStudentAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same status-checked request as loadLeaderTeachers. The reply goes to leaderStudentJson and
     * then to notifyNewLeaderStudents.
     */
    private void loadLeaderStudents(String rowFor, String branchName) {

        class LeaderStudentsAsyncTask extends AsyncTask<String, Void, String> {
            private Dialog nDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    nDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String resultHttp = null;
                String rowFor = params[0];
                String branchName = params[1];

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));

                InputStream is = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/Select.php");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        is = entity.getContent();
                    } else {
                        Toast.makeText(getContext(), "Please check your network", Toast.LENGTH_LONG).show();
                        return null;
                    }

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    resultHttp = sb.toString();
                } catch (HttpHostConnectException e) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ssex) {
                        }
                    }
                }

                return resultHttp;
            }


            @Override
            protected void onPostExecute(String resultHttp) {
                nDialog.dismiss();

                leaderStudentJson = resultHttp;
                notifyNewLeaderStudents();
            }
        }

        LeaderStudentsAsyncTask sendPostReqAsyncTask = new LeaderStudentsAsyncTask();
        sendPostReqAsyncTask.execute(new String[]{rowFor, branchName});
    }

    /**
     * Posts RowFor, Role, BranchName and id to the named script. Role is capitalised here, while
     * the check tasks send role in lower case. The reply is stored in eventsActionJson and then
     * handed to showEvents.
     */
    public void loadEvents(String rowFor, String role, String branchName, String id, String phpFile) {

        class LoadEventsAsyncTask extends AsyncTask<String, Void, String> {
            private Dialog nDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    nDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String resultHttp = null;
                // Order matches the execute array below: rowFor, role, branchName, id.
                String rowFor = params[0];
                String role = params[1];
                String branchName = params[2];
                String id = params[3];

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("Role", role));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));
                nameValuePairs.add(new BasicNameValuePair("id", id));

                InputStream is = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // phpFile is read from the enclosing method's parameter through the local
                    // class's capture. It is not part of params.
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + phpFile);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    resultHttp = sb.toString();
                } catch (HttpHostConnectException e) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ssex) {
                        }
                    }
                }

                return resultHttp;
            }

            @Override
            protected void onPostExecute(String resultHttp) {
                nDialog.dismiss();

                // Stored, then parsed at once on the main thread. showEvents appends to eventList
                // instead of replacing it.
                eventsActionJson = resultHttp;
                showEvents();
            }
        }

        LoadEventsAsyncTask sendPostReqAsyncTask = new LoadEventsAsyncTask();
        sendPostReqAsyncTask.execute(new String[]{rowFor, role, branchName, id});
    }

    /**
     * Turns each row under result into a Profile and appends it to eventList, then gives the Home
     * recycler a linear layout and a new EventsAdapter. Profile's setters carry the event fields:
     * name holds the id, family the title, fatherName the place, birthDate the audience, address
     * the date and nationalCode the description.
     */
    protected void showEvents() {
        try {
            eventsActionArray = new JSONObject(eventsActionJson).getJSONArray("result");
            for (int i = 0; i < eventsActionArray.length(); i++) {
                JSONObject json = eventsActionArray.getJSONObject(i);
                String eventId = json.getString("id");
                String eventTitle = json.getString("eventTitle");
                String eventPlace = json.getString("enentPlace");
                String eventFor = json.getString("eventFor");
                String eventDate = json.getString("eventDate");
                String eventDescription = json.getString("eventDescription");

                currentEvent = new Profile();
                currentEvent.setName(eventId);
                currentEvent.setFamily(eventTitle);
                currentEvent.setFatherName(eventPlace);
                currentEvent.setBirthDate(eventFor);
                currentEvent.setAddress(eventDate);
                currentEvent.setNationalCode(eventDescription);

                eventList.add(currentEvent);
            }
            // Reached only if every row parsed. If a row throws, eventsRecycler gets no adapter,
            // and filteredEvents keeps its old value, which is null on the first run.
            LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
            eventsRecycler.setLayoutManager(linearLayout);

            // The adapter gets a copy of the list together with the original list.
            filteredEvents = new ArrayList<>();
            // With three parsed events, both lists hold the same three Profile objects. They are
            // separate list objects, so removing items from filteredEvents leaves eventList whole.
            filteredEvents.addAll(eventList);

            eventAdapter = new EventsAdapter(filteredEvents, eventList, getActivity());
            eventsRecycler.setAdapter(eventAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of loadEvents for news, sending the same four fields. The reply goes to
     * newsActionJson and then to showNews.
     */
    private void loadNews(String rowFor, String role, String branchName, String id, String phpFile) {

        class LoadNewsAsyncTask extends AsyncTask<String, Void, String> {
            private Dialog nDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    nDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String resultHttp = null;
                String rowFor = params[0];
                String role = params[1];
                String branchName = params[2];
                String id = params[3];

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("Role", role));
                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));
                nameValuePairs.add(new BasicNameValuePair("id", id));

                InputStream is = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + phpFile);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    resultHttp = sb.toString();
                } catch (HttpHostConnectException e) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    networkError = activity.getResources().getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ssex) {
                        }
                    }
                }

                return resultHttp;
            }

            @Override
            protected void onPostExecute(String resultHttp) {
                nDialog.dismiss();

                // Parsed at once by showNews, which appends the rows to newsList.
                newsActionJson = resultHttp;
                showNews();
            }
        }

        LoadNewsAsyncTask sendPostReqAsyncTask = new LoadNewsAsyncTask();
        sendPostReqAsyncTask.execute(new String[]{rowFor, role, branchName, id});
    }

    /**
     * Reads newsID, newsTitle and newsFor from each row into an Assignment. title holds the id,
     * status the news title and grade the audience. The rows are appended to newsList, and then
     * filteredNews is rebuilt from it for a new Home adapter.
     */
    protected void showNews() {
        try {
            newsActionArray = new JSONObject(newsActionJson).getJSONArray("result");
            for (int i = 0; i < newsActionArray.length(); i++) {
                JSONObject json = newsActionArray.getJSONObject(i);
                String newsId = json.getString("newsID");
                String newsTitle = json.getString("newsTitle");
                String newsFor = json.getString("newsFor");

                currentNews = new Assignment();
                currentNews.setTitle(newsId);
                currentNews.setStatus(newsTitle);
                currentNews.setGrade(newsFor);

                newsList.add(currentNews);
            }
            // Reached only when every row parsed. A failing row leaves newsRecycler without an
            // adapter and filteredNews unchanged.
            LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
            newsRecycler.setLayoutManager(linearLayout);

            // The adapter gets a copy of the list together with the original list.
            filteredNews = new ArrayList<Assignment>();
            // Both lists now hold the same Assignment objects in the same order, as separate list
            // objects.
            filteredNews.addAll(newsList);

            newsAdapter = new NewsListAdapter(filteredNews, newsList, getActivity());
            newsRecycler.setAdapter(newsAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an AlertDialog over dialog_recylerview with a custom dark title bar, a search box and
     * a recycler. The recycler's adapter wraps the same filteredNews and newsList objects as
     * Home's list. Typing filters through that adapter, and every way of closing the dialog
     * triggers the refill registered by showAllWhenDismissed.
     */
    private void showNewsDialog() {
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getContext()).create();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_recylerview, null);
        dialog.setView(dialogView);

        // Set dialog title
        TextView dialogTitle = new TextView(getContext());
        dialogTitle.setText(R.string.News);
        dialogTitle.setBackgroundColor(Color.DKGRAY);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.WHITE);
        dialogTitle.setTextSize(20);
        dialog.setCustomTitle(dialogTitle);

        final EditText edt_searchNews = (EditText) dialogView.findViewById(R.id.edit_search_News);
        Button btn_Close = (Button) dialogView.findViewById(R.id.btn_Close);
        final RecyclerView rcv_News = (RecyclerView) dialogView.findViewById(R.id.rcv_news);

        rcv_News.setLayoutManager(new LinearLayoutManager(HomeFragment.this.getActivity()));
        // LayoutParams sizes are in pixels, so the recycler is 600 pixels tall on every screen
        // density and its rows scroll inside that space.
        rcv_News.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 600));
        // A local adapter, separate from the newsAdapter field. The field is the one passed to
        // showAllWhenDismissed, so it is Home's recycler that is refreshed on close.
        final NewsListAdapter newsAdapter = new NewsListAdapter(filteredNews, newsList, getContext());
        rcv_News.setAdapter(newsAdapter);

        edt_searchNews.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every keystroke with the whole current text. Deleting all characters passes
            // an empty string to the filter.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter the list by the typed text
                newsAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btn_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Registered before show(), so Close, the back key and any other cancel all end in dismiss
        // and run the refill.
        showAllWhenDismissed(dialog, filteredNews, newsList, HomeFragment.this.newsAdapter);
        dialog.show();
    }

    /**
     * A More dialog's search refills Home's own shown list: Home shows all of its items again once
     * the dialog is gone (deletes made in the dialog have already left the full list).
     */
    private static <T> void showAllWhenDismissed(Dialog dialog, final List<T> shown, final List<T> all,
                                                 final RecyclerView.Adapter<?> adapter) {
        // A Dialog holds one dismiss listener, so this replaces any listener set earlier on the
        // same dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // clear followed by addAll keeps the same list object, which matters because
                // Home's adapter and any later dialog adapter hold a reference to it. For example,
                // if all holds 5 items and a search left 2 in shown, shown holds all 5 again after
                // dismiss.
                shown.clear();
                shown.addAll(all);
                // A full refresh is used because any number of rows may have changed position or
                // count while the dialog was open.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Mirrors showNewsDialog for events and reuses the same layout with its news-named view ids.
     * Unlike the news dialog, it sets no fixed height on the recycler.
     */
    private void showEventsDialog() {
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getContext()).create();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_recylerview, null);
        dialog.setView(dialogView);

        // Set dialog title
        TextView dialogTitle = new TextView(getContext());
        dialogTitle.setText(R.string.Events);
        dialogTitle.setBackgroundColor(Color.DKGRAY);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.WHITE);
        dialogTitle.setTextSize(20);
        dialog.setCustomTitle(dialogTitle);

        final EditText edt_searchNews = (EditText) dialogView.findViewById(R.id.edit_search_News);
        Button btn_Close = (Button) dialogView.findViewById(R.id.btn_Close);
        final RecyclerView rcv_News = (RecyclerView) dialogView.findViewById(R.id.rcv_news);

        rcv_News.setLayoutManager(new LinearLayoutManager(HomeFragment.this.getActivity()));
        // Wraps the same filteredEvents and eventList as Home's recycler. If showEvents has not
        // finished yet, filteredEvents is still null at this point.
        final EventsAdapter eventsAdapter = new EventsAdapter(filteredEvents, eventList, getContext());
        rcv_News.setAdapter(eventsAdapter);

        edt_searchNews.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Filters through the dialog's own adapter on every change of the search text.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter the list by the typed text
                eventsAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btn_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Passes the eventAdapter field, Home's adapter, so Home's recycler is refreshed on close
        // while the dialog's local eventsAdapter is simply discarded.
        showAllWhenDismissed(dialog, filteredEvents, eventList, eventAdapter);
        dialog.show();
    }
}
