/*
 * Shows news items as cards in a RecyclerView, lets the list be narrowed by a title prefix, and
 * drives view, edit and delete actions against a server. Each Assignment is used as a generic
 * record: status holds the news title, grade holds the audience, and title holds the id that is
 * sent with requests. Tapping a card, the edit button or the delete button starts an AsyncTask
 * that posts form fields to a PHP script and shows a progress dialog. For view and edit, the task
 * stores the reply body in a String field, and a parsing method then opens a details dialog or an
 * edit fragment from it. The binding step reads login state, role and branch from the
 * "loginAndLogout" preferences into a shared field, which the click handlers and the details
 * dialog use later.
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
import com.mitera.home.advsanaa.adapter2.Assignment;
import com.mitera.home.advsanaa.adapter2.ClassItem;
import com.mitera.home.advsanaa.fragments.AddEditNewsFragment;
import com.mitera.home.advsanaa.fragments.NewsListFragment;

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

public class NewsListAdapter extends RecyclerView.Adapter {
    /**
     * Holds the views of one cardview_newslisthome card, looked up once so rebinding does not
     * repeat the lookups. forLabel and forText form the audience row, which is hidden for
     * non-admin users.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder{
        private CardView cardView;
        private RelativeLayout newsRow;
        private TextView titleText;
        private TextView forText;
        private ImageButton editButton;
        private ImageButton deleteButton;
        private TextView forLabel;
        public View rootView;

        public NewsViewHolder(View v){
            super(v);
            this.rootView = v;
            cardView = (CardView) v.findViewById(R.id.cv_NewsList);
            newsRow = (RelativeLayout) v.findViewById(R.id.rl_News);
            titleText = (TextView) v.findViewById(R.id.text_newsTitle);
            forText = (TextView) v.findViewById(R.id.text_newsFor);
            editButton = (ImageButton) v.findViewById(R.id.btn_edit_NewsList);
            deleteButton = (ImageButton) v.findViewById(R.id.btn_delete_NewsList);
            forLabel = (TextView) v.findViewById(R.id.txt_For1);

        }

        /**
         * Appends the card's current title text in single quotes to the default holder
         * description.
         */
        public String toString() {
            return super.toString() + " '" +titleText.getText() + "'";
        }
    }

    /**
     * The list the RecyclerView shows, and the size that getItemCount reports. The filter and the
     * delete action change this same list object in place rather than replacing it, so the
     * caller's reference sees every change.
     */
    private List<Assignment> displayedItems;
    private ArrayList<String> classNames;
    private ArrayList<String> userNames;
    private ArrayList<String> detailNewsForNames;
    private ArrayList<String> newsForNames;
    private ArrayList<Account> users;
    /**
     * Filled by showNewsDialog. The row click listener replaces these lists with new empty ones
     * before each load, so one dialog never shows names gathered for an earlier tap.
     */
    private ArrayList<ClassItem> classes, detailClasses; // ArrayList containing Classes
    /**
     * Replaced with an empty list by the edit button before each fetch, then filled by
     * openNewsDetailFragment; only its first entry is passed on to the fragment.
     */
    ArrayList<Assignment> detailNews; // ArrayList containing news details
    private ArrayList<Assignment> newsItems;
    private NewsFilter newsFilter;

    /**
     * Raw reply body of the view request, written by the task's result handler just before
     * showNewsDialog parses it. detailJson plays the same role for the edit request and
     * openNewsDetailFragment.
     */
    String responseJson;
    String detailJson;
    private Context context;
    private Activity activity;
    private SharedPreferences prefs;
    /**
     * Cleared at the start of each loadNewsDetails request and set to the network-error text when
     * that request cannot connect or throws a runtime exception.
     */
    private String errorMessage = null;
    /**
     * These arrays are overwritten on every parse and only hold the most recently read JSON
     * arrays.
     */
    JSONArray newsJsonArray = null;
    JSONArray classJsonArray = null;
    JSONArray userJsonArray = null;
    JSONArray newsForJsonArray = null;
    JSONArray detailJsonArray = null, detailClassJsonArray = null, detailNewsForJsonArray = null; // JSONArray containing news details
    /**
     * The full, unfiltered list. The filter always starts from it, and deletion removes from it as
     * well, so a deleted item does not return when the filter text changes.
     */
    private List<Assignment> allItems;
    /**
     * The context must be an Activity, because it is cast here. It must also be a FragmentActivity
     * for the edit path, which casts it again in openNewsDetailFragment. One filter instance is
     * created and bound to this adapter for its whole life.
     */
    public NewsListAdapter(List<Assignment> displayedItems, List<Assignment> allItems, Context context){
        this.displayedItems = displayedItems;
        this.allItems = allItems;
        newsFilter = new NewsFilter(this);
        this.context = context;
        activity = (Activity)context;



    }
    /**
     * Fills a card and attaches its click listeners. Concatenating with "" turns a null status or
     * grade into the text "null" rather than failing. The listeners capture the position passed at
     * bind time, and notifyDataSetChanged after a delete rebinds every card so the captured
     * positions match the list again.
     */
    public void bindNewsHolder(NewsViewHolder holder, final int position){
        holder.titleText.setText(displayedItems.get(position).getStatus()+"");
        holder.forText.setText(displayedItems.get(position).getGrade()+"");
        // Kept in a field because the click listeners and showNewsDialog later read BranchName,
        // log and role from it.
        prefs = context.getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        // A logged-in user whose role is not "admin" loses the edit and delete buttons and the
        // audience row. When "log" is not "login", the login screen is started and the host
        // activity is finished.
        if (prefs.getString("log", "").equals("login")) {
            if (!prefs.getString("role", "").equals("admin")) {


                holder.editButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.forLabel.setVisibility(View.GONE);
                holder.forText.setVisibility(View.GONE);

            }
        }
        else
        {
            Intent intent = new Intent(context, Login.class);
            context.startActivity(intent);
            activity.finish();
        }
        // Tapping the card loads its details. New lists are created first so that showNewsDialog
        // appends only this item's data. The request sends the item's title field as the id, row
        // code "42S" and the stored branch to Select.php.
        holder.newsRow.setOnClickListener(
                new View.OnClickListener(){
                    @Override
    public void onClick(View view){
                        classes = new ArrayList<>();
                        users = new ArrayList<>();
                        newsItems = new ArrayList<>();
                        classNames = new ArrayList<>();
                        userNames = new ArrayList<>();
                        newsForNames = new ArrayList<>();
                        loadNewsDetails(displayedItems.get(position).getTitle(),"42S", prefs.getString("BranchName", ""),"Select.php");

    }
                }
        );
        // The edit button fetches the full record. fetchNewsDetail takes the row code ("59S")
        // before the id, which is the reverse of loadNewsDetails.
        holder.editButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        detailNews = new ArrayList<>();
                        fetchNewsDetail("59S", displayedItems.get(position).getTitle(), prefs.getString("BranchName", ""),"Select.php");
                    }
                }
        );
        // The delete button asks for confirmation first. On OK, it posts the id with row code
        // "11D" to Delete.php. It then removes the item locally at once, without waiting for the
        // server's reply. The Cancel button only closes the dialog.
        holder.deleteButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        new android.support.v7.app.AlertDialog.Builder(context).setTitle(context.getString(R.string.SureDelet))
                                .setMessage(context.getString(R.string.MessagesDelete))
                                .setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sendActionRequest(displayedItems.get(position).getTitle(),"Delete.php","11D", prefs.getString("BranchName", ""));
                                        // displayedItems.remove(position) returns the removed
                                        // Assignment, which is then removed from allItems by
                                        // equality. For example, deleting shown position 2 drops
                                        // that same object from the master list, wherever it sits
                                        // there.
                                        allItems.remove(displayedItems.remove(position));
                                        notifyDataSetChanged();
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })

                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();

                    }
                }
        );
    }
    /**
     * Inflates with attachToRoot false, because the RecyclerView attaches the card view itself.
     */
    public NewsViewHolder createNewsHolder(ViewGroup parent, int i){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_newslisthome,parent,false);
        return new NewsViewHolder(v);
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns NewsViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindNewsHolder((NewsViewHolder) holder,i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return  createNewsHolder(viewGroup,i);
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }
    /**
     * Returns the same filter instance on every call. Filter.filter runs performFiltering off the
     * UI thread and then publishResults on it.
     */
    public NewsFilter getFilter(){
        return newsFilter;

    }
    public class NewsFilter extends Filter{
        private NewsListAdapter newsAdapter;
        private NewsFilter(NewsListAdapter newsAdapter){
            this.newsAdapter = newsAdapter;
        }

        /**
         * Builds a new list from allItems and never touches displayedItems here. Empty input keeps
         * every item. Otherwise the input is lower-cased and trimmed and used as a prefix of each
         * lower-cased status (the title). For example, " Exam" becomes "exam", which matches "Exam
         * week" but not "Final exam". Input made only of spaces has non-zero length but trims to
         * "", and every status starts with "", so all items match.
         */
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            final List<Assignment> filtered = new ArrayList<>();
            FilterResults results = new FilterResults();
            if (charSequence.length() == 0) {
                filtered.addAll(allItems);
            }
            else {
                String filterPattern = charSequence.toString().toLowerCase().trim();

                for (Assignment item : allItems) {
                    if (item.getStatus().toLowerCase().startsWith(filterPattern)) {
                        filtered.add(item);
                    }
                }
            }

            results.values = filtered;
            results.count = filtered.size();
            return  results;
        }

        /**
         * Replaces the contents of the shown list with the filtered items and then redraws.
         * Because the list object stays the same, the adapter keeps referring to it.
         */
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            displayedItems.clear();
            displayedItems.addAll((List<Assignment>) filterResults.values);
            newsAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Parses responseJson and shows a details dialog for the tapped news item. The caller must
     * first create the classes, users, newsItems and name lists, as the row click listener does. A
     * null list, malformed JSON or an empty result array is caught at the end, and in that case no
     * dialog is shown.
     */
    protected void showNewsDialog() {

        try {
            // Expects an object whose "result" array holds news objects. Each news object carries
            // idNews, newsTitle, newsText and newsDate, plus the nested arrays resultClass,
            // resultUser and newsFor.
            JSONObject jsonResponse = new JSONObject(responseJson);
            newsJsonArray = jsonResponse.getJSONArray("result");
            String newsFor;
            for (int i = 0; i < newsJsonArray.length(); i++) {
                JSONObject c = newsJsonArray.getJSONObject(i);
                String idNews = c.getString("idNews");
                String newsTitle = c.getString("newsTitle");
                String newsText = c.getString("newsText");
                String newsDate = c.getString("newsDate");
                Assignment assignment = new Assignment();
                // Same field mapping as the cards: title holds the id, status the title, teacher
                // the body and className the date.
                assignment.setTitle(idNews);
                assignment.setStatus(newsTitle);
                assignment.setTeacher(newsText);
                assignment.setClassName(newsDate);
                newsItems.add(assignment);

                // The nested arrays of every result element are appended to the same lists. With
                // several elements, the popups show their union, while the dialog header below
                // uses only element 0.
                classJsonArray = c.getJSONArray("resultClass");
                String idClass;
                String cName;

                for (int j = 0; j < classJsonArray.length(); j++) {

                    JSONObject jsonObject = classJsonArray.getJSONObject(j);
                    idClass = jsonObject.getString("idClass");
                    cName = jsonObject.getString("className");
                    ClassItem classItem = new ClassItem();
                    classItem.setId(idClass);
                    classItem.setName(cName);
                    classes.add(classItem);
                    classNames.add(classItem.getName());
                }

                userJsonArray = c.getJSONArray("resultUser");
                String idUser;
                String uName;

                for (int j = 0; j < userJsonArray.length(); j++) {

                    JSONObject jsonObject = userJsonArray.getJSONObject(j);
                    idUser = jsonObject.getString("idUser");
                    uName = jsonObject.getString("UserName");
                    // Account is filled with the user id as username and the user's name as role,
                    // so userNames collects the names through getRole.
                    Account account = new Account();
                    account.setUsername(idUser);
                    account.setRole(uName);
                    users.add(account);
                    userNames.add(account.getRole());
                }

                newsForJsonArray = c.getJSONArray("newsFor");

                for (int j = 0; j < newsForJsonArray.length(); j++) {

                    JSONObject jsonObject = newsForJsonArray.getJSONObject(j);
                    newsFor = jsonObject.getString("nwFor");
                    newsForNames.add(newsFor);
                }
            }

            final Dialog dialog;
            dialog= new Dialog(context);
            dialog.setTitle(context.getString(R.string.DetailsNews));
            dialog.setContentView(R.layout.desdialog_newslist);
            TextView txt_newstitle = (TextView) dialog.findViewById(R.id.text_newsTitleDialog);

            final TextView txt_newsText = (TextView) dialog.findViewById(R.id.text_newsContentDialog);
            txt_newsText.setMovementMethod(new ScrollingMovementMethod());

            TextView txt_for = (TextView) dialog.findViewById(R.id.txt_newsForDialog);
            TextView txt_class = (TextView) dialog.findViewById(R.id.txt_ClassnewsDialog);
            TextView txt_readUser = (TextView) dialog.findViewById(R.id.txt_ReadUsernewsDialog);

            TextView txt_newsDate = (TextView) dialog.findViewById(R.id.text_newsDateDialog);

            final ListView lv_readUser = (ListView) dialog.findViewById(R.id.lv_ReadUsernewsDialog);
            final ListView lv_newsfor = (ListView) dialog.findViewById(R.id.lv_newsForDialog);
            final ListView lv_class = (ListView) dialog.findViewById(R.id.lv_ClassnewsDialog);

            // Only the first parsed item fills the header. An empty result array makes get(0)
            // throw IndexOutOfBoundsException, which the catch below absorbs. Html.fromHtml
            // renders any markup in the body.
            txt_newstitle.setText(newsItems.get(0).getStatus());
            txt_newsText.setText(Html.fromHtml(newsItems.get(0).getTeacher()));
            txt_newsDate.setText(newsItems.get(0).getClassName());
            TableRow tableRowFor = (TableRow) dialog.findViewById(R.id.t4);
            TableRow tableRowClass = (TableRow) dialog.findViewById(R.id.t5);
            TableRow tableRowUser = (TableRow) dialog.findViewById(R.id.t6);

            // The same adapter backs the inline class list and the larger popup opened from it, so
            // both show the same classNames list.
            final ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, classNames);

            lv_class.setAdapter(classAdapter);

            // Tapping any class entry opens a popup listing all classes in the dialog_absence
            // layout. That layout's btn_Select is relabelled as the close button and btn_Close is
            // hidden. The inner dialog variable shadows the outer one, so the close button
            // dismisses only the popup.
            lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    final Dialog dialog = new Dialog(context);

                    dialog.setTitle(context.getString(R.string.Class));
                    dialog.setContentView(R.layout.dialog_absence);
                    ListView absenceListView = (ListView) dialog.findViewById(R.id.listView1);
                    absenceListView.setAdapter(classAdapter);

                    Button dialogBtnClose = (Button) dialog.findViewById(R.id.btn_Select);

                    dialogBtnClose.setText(activity.getResources().getString(R.string.Close));
                    Button btnClose = (Button) dialog.findViewById(R.id.btn_Close);
                    btnClose.setVisibility(View.GONE);
                    dialogBtnClose.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }

                    }

                    );

                    dialog.show();

                }
            });
            // Tapping the class table row opens the same class popup as tapping an entry.
            tableRowClass.setOnClickListener(
                    new  View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            final Dialog dialog = new Dialog(context);

                            dialog.setTitle(context.getString(R.string.Class));
                            dialog.setContentView(R.layout.dialog_absence);
                            ListView absenceListView = (ListView) dialog.findViewById(R.id.listView1);
                            absenceListView.setAdapter(classAdapter);

                            Button dialogBtnClose = (Button) dialog.findViewById(R.id.btn_Select);

                            dialogBtnClose.setText(activity.getResources().getString(R.string.Close));
                            Button btnClose = (Button) dialog.findViewById(R.id.btn_Close);
                            btnClose.setVisibility(View.GONE);
                            dialogBtnClose.setOnClickListener(new View.OnClickListener() {

                                                                  @Override
                                                                  public void onClick(View v) {

                                                                      dialog.dismiss();
                                                                  }

                                                              }

                            );

                            dialog.show();

                        }

                    }

                    );

            // The audience list and its two popups work like the class list, using newsForNames.
            final ArrayAdapter<String> forAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, newsForNames);

            lv_newsfor.setAdapter(forAdapter);

            lv_newsfor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    final Dialog dialog = new Dialog(context);

                    dialog.setTitle(context.getString(R.string.For));
                    dialog.setContentView(R.layout.dialog_absence);
                    ListView absenceListView = (ListView) dialog.findViewById(R.id.listView1);
                    absenceListView.setAdapter(forAdapter);

                    Button dialogBtnClose = (Button) dialog.findViewById(R.id.btn_Select);

                    dialogBtnClose.setText(activity.getResources().getString(R.string.Close));
                    Button btnClose = (Button) dialog.findViewById(R.id.btn_Close);
                    btnClose.setVisibility(View.GONE);
                    dialogBtnClose.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }

                    }

                    );

                    dialog.show();

                }
            });
            tableRowFor.setOnClickListener(
                    new  View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            final Dialog dialog = new Dialog(context);

                            dialog.setTitle(context.getString(R.string.For));
                            dialog.setContentView(R.layout.dialog_absence);
                            ListView absenceListView = (ListView) dialog.findViewById(R.id.listView1);
                            absenceListView.setAdapter(forAdapter);

                            Button dialogBtnClose = (Button) dialog.findViewById(R.id.btn_Select);

                            dialogBtnClose.setText(activity.getResources().getString(R.string.Close));
                            Button btnClose = (Button) dialog.findViewById(R.id.btn_Close);
                            btnClose.setVisibility(View.GONE);
                            dialogBtnClose.setOnClickListener(new View.OnClickListener() {

                                                                  @Override
                                                                  public void onClick(View v) {

                                                                      dialog.dismiss();
                                                                  }

                                                              }

                            );

                            dialog.show();

                        }

                    }

                    );

            // The list of user names, taken from resultUser, gets the same inline list and popups.
            final ArrayAdapter<String> readUserAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, userNames);
            lv_readUser.setAdapter(readUserAdapter);

            // Non-admin users see no audience, class or user labels or lists, only the title, body
            // and date. When not logged in, the login screen is opened and the activity finished,
            // although the dialog is still shown below.
            if (prefs.getString("log", "").equals("login")) {
                if (!prefs.getString("role", "").equals("admin")) {


                    txt_for.setVisibility(View.GONE);
                    txt_class.setVisibility(View.GONE);
                    txt_readUser.setVisibility(View.GONE);

                    lv_newsfor.setVisibility(View.GONE);
                    lv_class.setVisibility(View.GONE);
                    lv_readUser.setVisibility(View.GONE);

                }
            } else {
                Intent intent = new Intent(context, Login.class);
                context.startActivity(intent);
                activity.finish();
            }
            lv_readUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    final Dialog dialog = new Dialog(context);

                    dialog.setTitle(context.getString(R.string.ReadUsernews));
                    dialog.setContentView(R.layout.dialog_absence);
                    ListView absenceListView = (ListView) dialog.findViewById(R.id.listView1);
                    absenceListView.setAdapter(readUserAdapter);

                    Button dialogBtnClose = (Button) dialog.findViewById(R.id.btn_Select);

                    dialogBtnClose.setText(activity.getResources().getString(R.string.Close));
                    Button btnClose = (Button) dialog.findViewById(R.id.btn_Close);
                    btnClose.setVisibility(View.GONE);
                    dialogBtnClose.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }

                    }

                    );

                    dialog.show();

                }
            });
            tableRowUser.setOnClickListener(
                    new  View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            final Dialog dialog = new Dialog(context);

                            dialog.setTitle(context.getString(R.string.ReadUsernews));
                            dialog.setContentView(R.layout.dialog_absence);
                            ListView absenceListView = (ListView) dialog.findViewById(R.id.listView1);
                            absenceListView.setAdapter(readUserAdapter);

                            Button dialogBtnClose = (Button) dialog.findViewById(R.id.btn_Select);

                            dialogBtnClose.setText(activity.getResources().getString(R.string.Close));
                            Button btnClose = (Button) dialog.findViewById(R.id.btn_Close);
                            btnClose.setVisibility(View.GONE);
                            dialogBtnClose.setOnClickListener(new View.OnClickListener() {

                                                                  @Override
                                                                  public void onClick(View v) {

                                                                      dialog.dismiss();
                                                                  }

                                                              }

                            );

                            dialog.show();

                        }

                    }

                    );

            // The dialog's own image button closes the main details dialog.
            ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btn_closeDialog);
            btnClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }

            }

            );

            // Tapping the body opens a popup with the body as a single list item. Because
            // getText().toString() is used, the popup shows the text without its HTML formatting.
            txt_newsText.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(context);

                    dialog.setTitle(context.getString(R.string.NewContent));
                    dialog.setContentView(R.layout.dialog_absence);
                    ListView absenceListView = (ListView) dialog.findViewById(R.id.listView1);
                    List<String> content = new ArrayList<String>();
                    content.add(txt_newsText.getText().toString());
                    ArrayAdapter<String> newsContentAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, content);

                    absenceListView.setAdapter(newsContentAdapter);

                    Button dialogBtnClose = (Button) dialog.findViewById(R.id.btn_Select);

                    dialogBtnClose.setText(activity.getResources().getString(R.string.Close));
                    Button btnClose = (Button) dialog.findViewById(R.id.btn_Close);
                    btnClose.setVisibility(View.GONE);
                    dialogBtnClose.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }

                    }

                    );

                    dialog.show();

                }


            }

            );

            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts the view request for one news item in the background. On success, it stores the reply
     * in responseJson and calls showNewsDialog on the UI thread. On failure, it shows a
     * network-error toast instead.
     */
    private void loadNewsDetails(final String newsId, final String rowFor, final String branchName, final String phpFileName) {

        class Select extends AsyncTask<String, String, String>
        {
            private Dialog loadingDialog;
            /**
             * A static final String is allowed in this local class because it is a compile-time
             * constant.
             */
            private static final String SCHEME =  "https";
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                String newsId = params[0];
                String rowFor = params[1];
                String branchName = params[2];


                // Sends three form fields: NewID, RowFor and BranchName. The capacity of 1 is only
                // an initial size, and the list grows as fields are added.
                List<NameValuePair> nameValuePairs;
                nameValuePairs = new ArrayList<NameValuePair>(1);

                nameValuePairs.add(new BasicNameValuePair("NewID", newsId));


                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));


                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));

                InputStream is = null;

                try {
                    errorMessage = null;

                    HttpClient httpclient = new DefaultHttpClient();


                    // The host comes from the static MainActivity.domain, and the script name is
                    // appended to the fixed /advsanaa/schoolphp/ path.
                    HttpPost httppost = new HttpPost(SCHEME + "://" + MainActivity.domain + "/advsanaa/schoolphp/" + phpFileName);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                    // Reads the body as UTF-8, line by line, adding "\n" after each line, so a
                    // non-empty result always ends with a newline.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8);

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();

                } catch (HttpHostConnectException e) {
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                }
                catch (Exception e) {

                } finally {
                    // Closes the stream whether reading succeeded or not, and ignores any error
                    // raised while closing.
                    try{if(is!=null)is.close();}catch(Exception squish){}
                }
                return result;
            }

            /**
             * Runs on the UI thread before the background work and shows a progress dialog. A
             * failure to show it is only printed.
             */
            protected void onPreExecute() {
                super.onPreExecute();
                try {

                    loadingDialog= ProgressDialog.show(context, "Please wait", "Loading...");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPostExecute(String result){
                showResult(result);
            }

            /**
             * Dismisses the progress dialog first, so it closes on both success and failure. A
             * null result ends with the toast, and any text result is parsed.
             */
            protected void showResult(String result)
            {
                loadingDialog.dismiss();
                if (result == null) {
                    Toast.makeText(context, activity.getResources().getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                responseJson = result;
                showNewsDialog();

            }

        }
        // The argument order (id, row code, branch) matches the params indices 0, 1 and 2 read in
        // doInBackground.
        new Select().execute(newsId, rowFor, branchName);

    }
    /**
     * Posts an action, such as the delete, and toasts the server's reply text. The parameter order
     * (id, script, row code, branch) differs from the two other request methods, and the delete
     * listener follows it.
     */
    private void sendActionRequest(final String newsId, final String phpFileName, final String rowFor, final String branchName) {

        class ShowMessage extends AsyncTask<String, String, String>
        {
            private Dialog loadingDialog;
            private static final String SCHEME =  "https";
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                String newsId = params[0];
                String rowFor = params[1];
                String branchName = params[2];


                List<NameValuePair> nameValuePairs;
                nameValuePairs = new ArrayList<NameValuePair>(1);

                // The id travels under the key "NewLID", unlike the "NewID" used by the two other
                // requests.
                nameValuePairs.add(new BasicNameValuePair("NewLID", newsId));
                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));


                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));

                InputStream is = null;

                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(SCHEME + "://" + MainActivity.domain + "/advsanaa/schoolphp/" + phpFileName);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                catch (Exception e) {

                }

                // Reading runs in a second try block. If the first block failed, is is still null,
                // and the reader constructor then throws NullPointerException. The generic catch
                // leaves result null, so the network-error toast appears.
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                catch (Exception e) {

                } finally {
                    try{if(is!=null)is.close();}catch(Exception squish){}
                }
                return result;
            }

            protected void onPreExecute() {
                super.onPreExecute();

                loadingDialog= ProgressDialog.show(context, "Please wait", "Loading...");
            }

            @Override
            protected void onPostExecute(String result){
                showMessage(result);
            }

            protected void showMessage(String result)
            {
                loadingDialog.dismiss();
                if (result == null) {
                    Toast.makeText(context, activity.getResources().getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // Trimming removes the trailing newline added while reading, so the toast shows
                // only the server's text.
                String resultText = result.trim();
                Toast.makeText(context, resultText, Toast.LENGTH_LONG).show();

            }

        }
        new ShowMessage().execute(newsId, rowFor, branchName);

    }
    /**
     * Parses detailJson and opens AddEditNewsFragment with the first record's fields. The edit
     * listener must first create detailNews. Malformed JSON is printed, while null or empty data
     * is swallowed silently, and in those cases no fragment opens.
     */
    protected void openNewsDetailFragment() {

        try {
            JSONObject jsonResponse = new JSONObject(detailJson);
            detailJsonArray = jsonResponse.getJSONArray("result");
            detailNewsForNames = new ArrayList<>();
            detailClasses = new ArrayList<>();
            // Each record maps id to title, newsTitle to status, newsText to teacher, newsFor to
            // grade, newsDate to className, classId to description, creationDate to subject,
            // newsDateInt to startDate, date_modified to endDate and sys_date to attachment.
            for (int i = 0; i < detailJsonArray.length(); i++) {
                JSONObject c = detailJsonArray.getJSONObject(i);
                String id = c.getString("id");
                String newsTitle = c.getString("newsTitle");
                String newsText = c.getString("newsText");
                String newsFor = c.getString("newsFor");
                String classId = c.getString("classId");
                String newsDate = c.getString("newsDate");
                String creationDate = c.getString("creationDate");
                String newsDateInt = c.getString("newsDateInt");
                String date_modified = c.getString("date_modified");
                String sys_date = c.getString("sys_date");
                Assignment newsDetail = new Assignment();
                newsDetail.setTitle(id);
                newsDetail.setStatus(newsTitle);
                newsDetail.setTeacher(newsText);
                newsDetail.setGrade(newsFor);
                newsDetail.setClassName(newsDate);
                newsDetail.setDescription(classId);
                newsDetail.setSubject(creationDate);
                newsDetail.setStartDate(newsDateInt);
                newsDetail.setEndDate(date_modified);
                newsDetail.setAttachment(sys_date);

                detailNews.add(newsDetail);

                // The keys newsFor and classId are read twice: once as text into the record above
                // and once here as arrays that fill the audience names and classes.
                detailNewsForJsonArray =  c.getJSONArray("newsFor");
                String nFor;
                for (int j = 0; j < detailNewsForJsonArray.length(); j++) {

                    JSONObject jsonObject = detailNewsForJsonArray.getJSONObject(j);
                    nFor = jsonObject.getString("nwFor");
                    detailNewsForNames.add(nFor);
                }

                detailClassJsonArray = c.getJSONArray("classId");
                String idClass;
                String cName;
                for (int j = 0; j < detailClassJsonArray.length(); j++) {

                    JSONObject jsonObject = detailClassJsonArray.getJSONObject(j);
                    idClass = jsonObject.getString("idClass");
                    cName = jsonObject.getString("className");
                    ClassItem detailClassItem = new ClassItem();
                    detailClassItem.setId(idClass);
                    detailClassItem.setName(cName);
                    detailClasses.add(detailClassItem);
                }

            }

            // This cast requires the adapter's context to be a FragmentActivity.
            android.support.v4.app.FragmentTransaction transaction = ((FragmentActivity) context)
                    .getSupportFragmentManager().beginTransaction();
            AddEditNewsFragment editNewsFragment = new AddEditNewsFragment();
            Bundle data = new Bundle();
            data.putStringArrayList("newsFor", detailNewsForNames);
            data.putParcelableArrayList("classId",detailClasses);
            // The id text is parsed to an int, so an id such as "17" is passed as 17.
            data.putInt("newsID", Integer.parseInt(detailNews.get(0).getTitle()));
            data.putString("newsTitle", detailNews.get(0).getStatus());
            // Html.fromHtml(...).toString() turns the stored markup into plain text for editing.
            data.putString("newsText",Html.fromHtml( detailNews.get(0).getTeacher()).toString());

            data.putString("newsDate", detailNews.get(0).getClassName());
            data.putString("creationDate", detailNews.get(0).getSubject());

            data.putString("newsDateInt", detailNews.get(0).getStartDate());

            data.putString("date_modified", detailNews.get(0).getEndDate());
            data.putString("sys_date", detailNews.get(0).getAttachment());


            editNewsFragment.setArguments(data);

            // Swaps the contents of R.id.frame for the edit fragment. commit schedules the change
            // rather than running it immediately.
            transaction.replace(R.id.frame, editNewsFragment);
            transaction.commit();
            // While editing, the search item of the shared news menu is hidden and the add item is
            // shown.
            MainActivity.newsMenu.findItem(R.id.search_News).setVisible(false);
            MainActivity.newsMenu.findItem(R.id.Add_News).setVisible(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e) {
        }
        catch (IndexOutOfBoundsException e) {
        }
    }
    /**
     * Posts the edit-detail request in the background. Its parameters start with the row code, and
     * the result goes to openNewsDetailFragment through detailJson.
     */
    private void fetchNewsDetail(final String rowFor, final String newsId,
                                 String branchName, final String phpFileName) {

        class Select extends AsyncTask<String, String, String> {

            private Dialog loadingDialog;
            private static final String SCHEME =  "https";

            @Override
            protected String doInBackground(String... params) {
                InputStream is = null;
                String result = null;
                // Here params[0] is the row code, params[1] the id and params[2] the branch,
                // matching the execute call at the end of the method.
                String rowFor = params[0];
                String branchName = params[2];

                List<NameValuePair> nameValuePairs;
                nameValuePairs = new ArrayList<NameValuePair>(1);


                nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
                nameValuePairs.add(new BasicNameValuePair("NewID", params[1]));


                nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));

                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(SCHEME
                            + "://" + MainActivity.domain + "/advsanaa/schoolphp/" + phpFileName);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();

                } catch (HttpHostConnectException e) {

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {

                } catch (Exception e) {

                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (Exception squish) {
                    }
                }
                return result;
            }

            /**
             * Shows the progress dialog on the UI thread, and ignores any exception raised while
             * doing so.
             */
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    loadingDialog= ProgressDialog.show(context, "Please wait", "Loading...");
                } catch (Exception e) {
                    ;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                onDetailLoaded(result);
            }

            /**
             * Dismisses the progress dialog and either toasts the network error or stores the
             * reply and opens the edit fragment.
             */
            protected void onDetailLoaded(String result) {
                loadingDialog.dismiss();
                if (result == null) {
                    Toast.makeText(context, activity.getResources().getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                detailJson = result;
                openNewsDetailFragment();
            }
        }

        // Passes the row code first, matching the params order read in doInBackground.
        new Select().execute(rowFor, newsId, branchName);
    }
}
