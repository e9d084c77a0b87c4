/*
 * Backs a RecyclerView of news cards and runs the three server round-trips a card offers: showing
 * details, opening the editor and deleting. Each card shows the title and target from
 * displayedNews, and NewsFilter rebuilds that list from allNews by title prefix. A card tap runs
 * FetchNewsTask, whose onPostExecute stores the reply in response and calls parseNews to fill the
 * shared name lists and show a detail dialog. The edit button runs FetchDetailsTask, which stores
 * detailJson and calls parseDetailsAndOpen to pass the first record to AddEditNewsFragment. The
 * click handlers must allocate fresh lists before each fetch, because the parse methods only
 * append to them. Binding and parseNews both read the login preferences: they hide admin-only
 * views for other roles and send logged-out users to Login.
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

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    /**
     * The list the RecyclerView shows. The adapter keeps the caller's list object rather than a
     * copy, and NewsFilter.publishResults clears and refills it in place, so the caller's
     * reference always sees the filtered contents.
     */
    private List<Assignment> displayedNews;
    /**
     * Unfiltered source that NewsFilter matches against. It is only read in this class, never
     * changed.
     */
    private List<Assignment> allNews;
    private NewsFilter filter;
    private Context context;
    private Activity activity;
    private SharedPreferences prefs;
    /**
     * Set only by FetchNewsTask when the connection fails, and reset to null at the start of each
     * of its requests. Its onPostExecute shows it as a toast.
     */
    private String errorMessage = null;
    /**
     * Raw reply of the last detail request. FetchNewsTask.onPostExecute writes it just before
     * calling parseNews, which reads it.
     */
    String response;
    /**
     * Raw reply of the last edit request. FetchDetailsTask.onPostExecute writes it just before
     * calling parseDetailsAndOpen.
     */
    String detailJson;
    /**
     * Parse scratch fields. Each holds the array read for the current item inside a parse loop and
     * is overwritten on the next item; in this class they are only read within the loop that set
     * them.
     */
    JSONArray newsArray = null;
    JSONArray classArray = null;
    JSONArray userArray = null;
    JSONArray newsForArray = null;
    JSONArray resultArray = null;
    JSONArray classIdArray = null;
    JSONArray detailNewsForArray = null;
    /**
     * newsList, classNames, userNames and targetNames are filled by parseNews. The card click
     * handler replaces them with new empty lists before each fetch. Without that reset, a second
     * tap would append onto the previous news and its names would show in the new dialog.
     */
    private ArrayList<Assignment> newsList;
    private ArrayList<String> newsForNames;
    private ArrayList<String> classNames;
    private ArrayList<String> userNames;
    private ArrayList<String> targetNames;
    /**
     * Filled by parseDetailsAndOpen, which only appends to it. The edit click handler allocates it
     * before each fetch, so index 0 is always the record just requested.
     */
    ArrayList<Assignment> newsItems;
    private ArrayList<Account> users;
    private ArrayList<ClassItem> newsClasses;
    /**
     * Rebuilt at the start of each parseDetailsAndOpen call and handed to the editor through
     * putParcelableArrayList. That call requires ClassItem to be Parcelable.
     */
    private ArrayList<ClassItem> detailClasses;

    /**
     * Looks up the card's child views once per inflated card, so binding only sets text and
     * visibility. forText1 is hidden together with forText for non-admins.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        private CardView cardView;
        private RelativeLayout newsRow;
        private TextView titleText;
        private TextView forText;
        private ImageButton editButton;
        private ImageButton deleteButton;
        private TextView forText1;

        public NewsViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            cardView = (CardView) itemView.findViewById(R.id.cv_NewsList);
            newsRow = (RelativeLayout) itemView.findViewById(R.id.rl_News);
            titleText = (TextView) itemView.findViewById(R.id.text_newsTitle);
            forText = (TextView) itemView.findViewById(R.id.text_newsFor);
            editButton = (ImageButton) itemView.findViewById(R.id.btn_edit_NewsList);
            deleteButton = (ImageButton) itemView.findViewById(R.id.btn_delete_NewsList);
            forText1 = (TextView) itemView.findViewById(R.id.txt_For1);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleText.getText() + "'";
        }
    }

    /**
     * The Context must be an Activity, because it is cast here. The edit flow also casts it to a
     * support FragmentActivity, so an application context fails with ClassCastException.
     */
    public NewsAdapter(List<Assignment> displayedNews, List<Assignment> allNews, Context c) {
        this.displayedNews = displayedNews;
        this.allNews = allNews;
        // One filter instance is created per adapter and bound to it, so publishResults can call
        // notifyDataSetChanged on this adapter.
        filter = new NewsFilter(this);
        this.context = c;
        activity = (Activity) context;
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, final int position) {

        // In these Assignment objects, status holds the news title and grade holds the target
        // text. Concatenating with an empty string turns a null value into the text "null" instead
        // of throwing.
        holder.titleText.setText("" + displayedNews.get(position).getStatus());
        holder.forText.setText("" + displayedNews.get(position).getGrade());

        // Preferences are reread on every bind, so a change of login state or role takes effect
        // the next time a card is bound.
        prefs = context.getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        // Any value of the log key other than login, including an absent key, counts as logged
        // out. In that case Login is started and the host activity is finished.
        if (prefs.getString("log", "").equals("login")) {
            // Only admins can see the target and edit or delete news
            if (!prefs.getString("role", "").equals("admin")) {
                holder.editButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.forText1.setVisibility(View.GONE);
                holder.forText.setVisibility(View.GONE);
            }
        } else {
            Intent intent = new Intent(context, Login.class);
            context.startActivity(intent);
            activity.finish();
        }

        // Tapping the card body resets the shared detail lists, then requests the full record.
        // getTitle holds the news id here: the parse methods store idNews and id through setTitle.
        holder.newsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsClasses = new ArrayList<>();
                users = new ArrayList<>();
                newsList = new ArrayList<>();
                classNames = new ArrayList<String>();
                userNames = new ArrayList<String>();
                targetNames = new ArrayList<String>();
                // Arguments follow the order FetchNewsTask.doInBackground unpacks them: id, RowFor
                // code, branch. The last argument only names the server script appended to the
                // URL.
                fetchNewsList(displayedNews.get(position).getTitle(), "42S",
                        prefs.getString("BranchName", ""), "Select.php");
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // newsItems must exist before parseDetailsAndOpen appends to it. fetchDetails
                // takes the RowFor code before the id, the reverse of fetchNewsList, and the call
                // matches that order.
                newsItems = new ArrayList<>();
                fetchDetails("59S", displayedNews.get(position).getTitle(),
                        prefs.getString("BranchName", ""), "Select.php");
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the user confirms; the Cancel button only closes the
                // confirmation dialog.
                new android.support.v7.app.AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.SureDelet))
                        .setMessage(context.getString(R.string.MessagesDelete))
                        .setPositiveButton(context.getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // deleteNews takes the page name second and the RowFor
                                        // code third, and this call passes them in that order. The
                                        // row is removed from NewsListFragment right after the
                                        // request starts, without waiting for the reply, which
                                        // appears later only as a toast.
                                        deleteNews(displayedNews.get(position).getTitle(), "Delete.php",
                                                "11D", prefs.getString("BranchName", ""));
                                        NewsListFragment.removeItem(position);
                                    }
                                })
                        .setNegativeButton(context.getString(R.string.Cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the returned view itself; the parent
        // is passed so the card's layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_newslist, parent, false);
        return new NewsViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Counted from displayedNews, so filtering changes how many cards appear.
        return displayedNews.size();
    }

    /**
     * Returns the single filter. Calling filter(...) on it runs performFiltering on a worker
     * thread and publishResults on the main thread.
     */
    public NewsFilter getFilter() {
        return filter;
    }

    /**
     * Parses response and shows the detail dialog. Every object in result goes into newsList, and
     * its classes, readers and targets are appended to the shared lists, but the header fields
     * show only the first item. With two items, the class list would hold both items' classes. An
     * empty result makes get(0) throw IndexOutOfBoundsException, and non-JSON text throws
     * JSONException; both are caught and printed, so no dialog appears.
     */
    protected void parseNews() {
        try {
            JSONObject json = new JSONObject(response);
            String newsId;
            newsArray = json.getJSONArray("result");

            for (int i = 0; i < newsArray.length(); i++) {
                JSONObject jsonObject = newsArray.getJSONObject(i);
                newsId = jsonObject.getString("idNews");
                String newsTitle = jsonObject.getString("newsTitle");
                String newsText = jsonObject.getString("newsText");
                String newsDate = jsonObject.getString("newsDate");
                Assignment assignment = new Assignment();
                // Assignment fields are reused here: title holds the id, status the title, teacher
                // the HTML body and className the date. The dialog below reads them back through
                // the same getters.
                assignment.setTitle(newsId);
                assignment.setStatus(newsTitle);
                assignment.setTeacher(newsText);
                assignment.setClassName(newsDate);
                newsList.add(assignment);

                classArray = jsonObject.getJSONArray("resultClass");
                for (int j = 0; j < classArray.length(); j++) {
                    JSONObject json2 = classArray.getJSONObject(j);
                    String classID = json2.getString("idClass");
                    String className = json2.getString("className");
                    ClassItem classItem = new ClassItem();
                    classItem.setId(classID);
                    classItem.setName(className);
                    newsClasses.add(classItem);
                    classNames.add(classItem.getName());
                }

                userArray = jsonObject.getJSONArray("resultUser");
                for (int k = 0; k < userArray.length(); k++) {
                    JSONObject jsonObject2 = userArray.getJSONObject(k);
                    String userID = jsonObject2.getString("idUser");
                    String userName = jsonObject2.getString("UserName");
                    Account account = new Account();
                    // Account likewise holds the user id in username and the display name in role.
                    // Only role reaches the reader list.
                    account.setUsername(userID);
                    account.setRole(userName);
                    users.add(account);
                    userNames.add(account.getRole());
                }

                newsForArray = jsonObject.getJSONArray("newsFor");
                for (int j = 0; j < newsForArray.length(); j++) {
                    // Each target entry is an object whose nwFor string is kept; the target list
                    // shows these strings.
                    String newsForName = newsForArray.getJSONObject(j).getString("nwFor");
                    targetNames.add(newsForName);
                }
            }

            final Dialog dialog = new Dialog(context);
            dialog.setTitle(context.getString(R.string.DetailsNews));
            dialog.setContentView(R.layout.desdialog_newslist);
            TextView newsTitle = (TextView) dialog.findViewById(R.id.text_newsTitleDialog);
            final TextView newsContent = (TextView) dialog.findViewById(R.id.text_newsContentDialog);
            // Lets long content scroll inside its TextView instead of being cut off at the view's
            // height.
            newsContent.setMovementMethod(new ScrollingMovementMethod());
            final TextView newsFor = (TextView) dialog.findViewById(R.id.txt_newsForDialog);
            final TextView newsClass = (TextView) dialog.findViewById(R.id.txt_ClassnewsDialog);
            final TextView newsReadUser = (TextView) dialog.findViewById(R.id.txt_ReadUsernewsDialog);
            TextView newsDate = (TextView) dialog.findViewById(R.id.text_newsDateDialog);
            final ListView readUserList = (ListView) dialog.findViewById(R.id.lv_ReadUsernewsDialog);
            final ListView newsTargetList = (ListView) dialog.findViewById(R.id.lv_newsForDialog);
            final ListView newsClassList = (ListView) dialog.findViewById(R.id.lv_ClassnewsDialog);

            newsTitle.setText(newsList.get(0).getStatus());
            // The body is HTML, so Html.fromHtml renders tags as styling instead of showing them
            // as text.
            newsContent.setText(Html.fromHtml(newsList.get(0).getTeacher()));
            newsDate.setText(newsList.get(0).getClassName());

            // Rows t4, t5 and t6 hold the target, class and reader lists. Tapping a row, like
            // tapping any entry in its list, opens the same whole list in a separate popup.
            final TableRow t4 = (TableRow) dialog.findViewById(R.id.t4);
            final TableRow t5 = (TableRow) dialog.findViewById(R.id.t5);
            final TableRow t6 = (TableRow) dialog.findViewById(R.id.t6);

            // Each adapter wraps a shared name list directly, so it shows whatever parseNews has
            // just appended.
            final ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, classNames);
            newsClassList.setAdapter(classAdapter);
            newsClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This local dialog shadows the outer detail dialog. Its Close button
                    // therefore dismisses only the popup and leaves the details open underneath.
                    final Dialog dialog = new Dialog(context);
                    dialog.setTitle(context.getString(R.string.Class));
                    dialog.setContentView(R.layout.dialog_absence);
                    final ListView listView = (ListView) dialog.findViewById(R.id.listView1);
                    listView.setAdapter(classAdapter);
                    // The dialog_absence layout is reused: its Select button is relabeled Close
                    // and its Close button is hidden, leaving one button that dismisses the popup.
                    Button ok = (Button) dialog.findViewById(R.id.btn_Select);
                    ok.setText(activity.getResources().getString(R.string.Close));
                    Button cancel = (Button) dialog.findViewById(R.id.btn_Close);
                    cancel.setVisibility(View.GONE);
                    ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            // Same popup as a tap on a class entry, opened from the whole class row.
            t5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setTitle(context.getString(R.string.Class));
                    dialog.setContentView(R.layout.dialog_absence);
                    final ListView listView = (ListView) dialog.findViewById(R.id.listView1);
                    listView.setAdapter(classAdapter);
                    Button ok = (Button) dialog.findViewById(R.id.btn_Select);
                    ok.setText(activity.getResources().getString(R.string.Close));
                    Button cancel = (Button) dialog.findViewById(R.id.btn_Close);
                    cancel.setVisibility(View.GONE);
                    ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });

            final ArrayAdapter<String> targetAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, targetNames);
            newsTargetList.setAdapter(targetAdapter);
            // The clicked position is ignored; the popup always lists every target.
            newsTargetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setTitle(context.getString(R.string.For));
                    dialog.setContentView(R.layout.dialog_absence);
                    final ListView listView = (ListView) dialog.findViewById(R.id.listView1);
                    listView.setAdapter(targetAdapter);
                    Button ok = (Button) dialog.findViewById(R.id.btn_Select);
                    ok.setText(activity.getResources().getString(R.string.Close));
                    Button cancel = (Button) dialog.findViewById(R.id.btn_Close);
                    cancel.setVisibility(View.GONE);
                    ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            // Same popup as a tap on a target entry, opened from the whole target row.
            t4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setTitle(context.getString(R.string.For));
                    dialog.setContentView(R.layout.dialog_absence);
                    final ListView listView = (ListView) dialog.findViewById(R.id.listView1);
                    listView.setAdapter(targetAdapter);
                    Button ok = (Button) dialog.findViewById(R.id.btn_Select);
                    ok.setText(activity.getResources().getString(R.string.Close));
                    Button cancel = (Button) dialog.findViewById(R.id.btn_Close);
                    cancel.setVisibility(View.GONE);
                    ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });

            // Reader names come from role, as filled in the parse loop above.
            final ArrayAdapter<String> userAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, userNames);
            readUserList.setAdapter(userAdapter);
            // The role check is repeated because this dialog is built fresh on each tap. For
            // non-admins it hides the target, class and reader headings and lists.
            if (prefs.getString("log", "").equals("login")) {
                // Only admins see who the news is for and who read it
                if (!prefs.getString("role", "").equals("admin")) {
                    newsFor.setVisibility(View.GONE);
                    newsClass.setVisibility(View.GONE);
                    newsReadUser.setVisibility(View.GONE);
                    newsTargetList.setVisibility(View.GONE);
                    newsClassList.setVisibility(View.GONE);
                    readUserList.setVisibility(View.GONE);
                }
            } else {
                Intent intent = new Intent(context, Login.class);
                context.startActivity(intent);
                activity.finish();
            }
            // Opens the full reader list, whichever entry was tapped.
            readUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setTitle(context.getString(R.string.ReadUsernews));
                    dialog.setContentView(R.layout.dialog_absence);
                    final ListView listView = (ListView) dialog.findViewById(R.id.listView1);
                    listView.setAdapter(userAdapter);
                    Button ok = (Button) dialog.findViewById(R.id.btn_Select);
                    ok.setText(activity.getResources().getString(R.string.Close));
                    Button cancel = (Button) dialog.findViewById(R.id.btn_Close);
                    cancel.setVisibility(View.GONE);
                    ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            // Same popup as a tap on a reader entry, opened from the whole reader row.
            t6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setTitle(context.getString(R.string.ReadUsernews));
                    dialog.setContentView(R.layout.dialog_absence);
                    final ListView listView = (ListView) dialog.findViewById(R.id.listView1);
                    listView.setAdapter(userAdapter);
                    Button ok = (Button) dialog.findViewById(R.id.btn_Select);
                    ok.setText(activity.getResources().getString(R.string.Close));
                    Button cancel = (Button) dialog.findViewById(R.id.btn_Close);
                    cancel.setVisibility(View.GONE);
                    ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });

            // This button closes the outer detail dialog, not any popup opened from it.
            ImageButton ib = (ImageButton) dialog.findViewById(R.id.btn_closeDialog);
            ib.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shows the content as a single row in the shared popup layout. getText().toString()
            // drops the HTML styling, so the popup shows plain text.
            newsContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setTitle(context.getString(R.string.NewContent));
                    dialog.setContentView(R.layout.dialog_absence);
                    final ListView listView = (ListView) dialog.findViewById(R.id.listView1);
                    List<String> contentLines = new ArrayList<>();
                    contentLines.add(newsContent.getText().toString());
                    final ArrayAdapter<String> contentAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, contentLines);
                    listView.setAdapter(contentAdapter);
                    Button ok = (Button) dialog.findViewById(R.id.btn_Select);
                    ok.setText(activity.getResources().getString(R.string.Close));
                    Button cancel = (Button) dialog.findViewById(R.id.btn_Close);
                    cancel.setVisibility(View.GONE);
                    ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            // Shown only after all listeners are attached, so every control works from the first
            // tap.
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException ee) {
            ee.printStackTrace();
        } catch (IndexOutOfBoundsException ee) {
            ee.printStackTrace();
        }

    }

    /**
     * Posts the detail request on a worker thread and hands the raw text to parseNews. page names
     * the server script appended to the base URL built from MainActivity.domain.
     */
    private class FetchNewsTask extends AsyncTask<String, Integer, String> {

        private Dialog progressDialog;
        private final String page;

        FetchNewsTask(String page) {
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The try/catch keeps the request going if the progress dialog cannot be shown.
                progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Parameter order matches fetchNewsList's execute call: id, RowFor code, branch.
            String NewsID = params[0];
            String RowFor = params[1];
            String BranchName = params[2];

            // The capacity of 1 is only a starting size; the list grows to hold all three fields.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("NewID", NewsID));
            nameValuePairs.add(new BasicNameValuePair("RowFor", RowFor));
            nameValuePairs.add(new BasicNameValuePair("BranchName", BranchName));
            InputStream is = null;
            String result = null;
            try {
                // Cleared for each request, so an earlier network error is not shown again after a
                // later success.
                errorMessage = null;
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + page);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();

                // The reply is read line by line as UTF-8 and rejoined with a newline after each
                // line, so the lines "a" and "b" become "a\nb\n".
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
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
            } catch (Exception e) {
            } finally {
                // Closing in finally releases the stream on every path; any failure while closing
                // is ignored.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception squish) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so it may touch views. It dismisses the progress dialog,
            // shows any error, then calls parseNews even after a failure. The catch blocks in
            // parseNews handle a reply that cannot be parsed.
            progressDialog.dismiss();
            if (errorMessage != null) {
                Toast.makeText(context, "" +
                        errorMessage, Toast.LENGTH_LONG).show();
            }
            response = result;
            parseNews();
        }

    }

    private void fetchNewsList(String NewsID, String RowFor, String BranchName, String Select) {
        // A new task is created for each call, because an AsyncTask instance can be executed only
        // once.
        FetchNewsTask task = new FetchNewsTask(Select);
        task.execute(NewsID, RowFor, BranchName);
    }

    /**
     * Narrows allNews to the items whose title, stored in status, starts with the typed text,
     * ignoring case.
     */
    public class NewsFilter extends Filter {

        private NewsAdapter adapter;

        private NewsFilter(NewsAdapter adapter) {
            super();
            this.adapter = adapter;

        }

        /**
         * An empty constraint restores every item. Otherwise the text is lowercased and trimmed,
         * then matched against lowercased titles: typing "  Ex" becomes "ex", which matches "Exam
         * results" but not "Next exam". A constraint of only spaces has nonzero length but trims
         * to an empty pattern, and every title starts with it, so all items pass.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final List<Assignment> filtered = new ArrayList<>();

            final FilterResults results = new FilterResults();
            if (constraint.length() == 0) {
                filtered.addAll(allNews);
            } else {
                final String filterPattern = constraint.toString().toLowerCase().trim();
                for (final Assignment news : allNews) {
                    if (news.getStatus().toLowerCase().startsWith(filterPattern)) {
                        filtered.add(news);
                    }
                }
            }
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        /**
         * Refills displayedNews in place instead of assigning a new list, which keeps the caller's
         * reference in sync, then redraws every card.
         */
        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            displayedNews.clear();
            displayedNews.addAll((List<Assignment>) results.values);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The page name comes second here, and the remaining arguments are passed to the task in the
     * order its doInBackground reads them.
     */
    private void deleteNews(String NewLID, String Delete, String RowFor, String BranchName) {
        DeleteNewsTask task = new DeleteNewsTask(Delete);
        task.execute(NewLID, RowFor, BranchName);
    }

    /**
     * Unlike the fetch tasks, this one sends the id under the key NewLID and only reports the
     * server's reply text.
     */
    private class DeleteNewsTask extends AsyncTask<String, Integer, String> {

        private Dialog progressDialog;
        private final String page;

        DeleteNewsTask(String page) {
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not wrapped in try/catch, unlike the fetch tasks, so a failure here propagates from
            // onPreExecute.
            progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
        }

        @Override
        protected String doInBackground(String... params) {
            String newslid = params[0];
            String RowFor = params[1];
            String BranchName = params[2];

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("NewLID", newslid));
            nameValuePairs.add(new BasicNameValuePair("RowFor", RowFor));
            nameValuePairs.add(new BasicNameValuePair("BranchName", BranchName));
            InputStream is = null;
            String result = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + page);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                result = sb.toString();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception squish) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // result is null only when one of the caught failures ended the request. Any non-null
            // reply, whatever it says, is trimmed and shown as the toast text.
            if (result == null) {
                Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(context, "" + result.trim(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Parses detailJson and opens AddEditNewsFragment prefilled with the first record. Target
     * names and classes are collected from every record, and those two lists are recreated on each
     * call. An empty result makes newsItems.get(0) throw IndexOutOfBoundsException, which is
     * caught without a message, so the editor does not open and nothing is reported.
     */
    protected void parseDetailsAndOpen() {
        try {
            JSONObject json = new JSONObject(detailJson);

            String id;
            resultArray = json.getJSONArray("result");
            newsForNames = new ArrayList<String>();
            detailClasses = new ArrayList<>();
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject news = resultArray.getJSONObject(i);

                id = news.getString("id");
                String title = news.getString("newsTitle");
                String text = news.getString("newsText");
                // newsFor and classId are read here as strings and again below as arrays. The
                // string forms land in grade and description; only the array-derived lists go into
                // the bundle.
                String forWho = news.getString("newsFor");
                String classes = news.getString("classId");
                String date = news.getString("newsDate");
                String creation = news.getString("creationDate");
                String dateInteger = news.getString("newsDateInt");
                String date_modified = news.getString("date_modified");
                String sys_date = news.getString("sys_date");

                // Same field reuse as in parseNews, extended: description holds the classId text,
                // subject the creation date, startDate the integer date, endDate date_modified and
                // attachment sys_date.
                Assignment news_item = new Assignment();
                news_item.setTitle(id);
                news_item.setStatus(title);
                news_item.setTeacher(text);
                news_item.setGrade(forWho);
                news_item.setClassName(date);
                news_item.setDescription(classes);
                news_item.setSubject(creation);
                news_item.setStartDate(dateInteger);
                news_item.setEndDate(date_modified);
                news_item.setAttachment(sys_date);
                newsItems.add(news_item);

                detailNewsForArray = news.getJSONArray("newsFor");
                for (int k = 0; k < detailNewsForArray.length(); k++) {
                    String detailNewsFor = detailNewsForArray.getJSONObject(k).getString("nwFor");
                    newsForNames.add(detailNewsFor);
                }

                classIdArray = news.getJSONArray("classId");
                for (int p = 0; p < classIdArray.length(); p++) {
                    JSONObject json2 = classIdArray.getJSONObject(p);
                    String classID = json2.getString("idClass");
                    String className = json2.getString("className");
                    ClassItem classItem = new ClassItem();
                    classItem.setId(classID);
                    classItem.setName(className);
                    detailClasses.add(classItem);
                }
            }
            // This cast requires the adapter's context to be a support FragmentActivity.
            android.support.v4.app.FragmentTransaction ft = ((android.support.v4.app.FragmentActivity)context).getSupportFragmentManager().beginTransaction();
            AddEditNewsFragment fragment = new AddEditNewsFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("newsFor", newsForNames);
            bundle.putParcelableArrayList("classId", detailClasses);
            // The id string is parsed to an int, so "17" becomes 17.
            bundle.putInt("newsID", Integer.parseInt(newsItems.get(0).getTitle()));
            bundle.putString("newsTitle", newsItems.get(0).getStatus());
            // The editor gets plain text: fromHtml followed by toString removes the tags and
            // styling.
            bundle.putString("newsText", Html.fromHtml(newsItems.get(0).getTeacher()).toString());
            bundle.putString("newsDate", newsItems.get(0).getClassName());
            bundle.putString("creationDate", newsItems.get(0).getSubject());
            bundle.putString("newsDateInt", newsItems.get(0).getStartDate());
            bundle.putString("date_modified", newsItems.get(0).getEndDate());
            bundle.putString("sys_date", newsItems.get(0).getAttachment());
            fragment.setArguments(bundle);
            // Replaces whatever fragment occupies R.id.frame with the editor.
            ft.replace(R.id.frame, fragment);
            ft.commit();
            // Requires MainActivity.newsMenu to be set already. This hides search_News and shows
            // Add_News while the editor is open.
            MainActivity.newsMenu.findItem(R.id.search_News).setVisible(false);
            MainActivity.newsMenu.findItem(R.id.Add_News).setVisible(true);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException ee) {
        } catch (IndexOutOfBoundsException ee) {
        }
    }

    /**
     * Uses the same request pattern as FetchNewsTask, but every failure is silent: no error
     * message is set or shown. A failed request leaves result null, and the catch blocks in
     * parseDetailsAndOpen then end it without opening the editor.
     */
    private class FetchDetailsTask extends AsyncTask<String, Integer, String> {
        private Dialog progressDialog;
        private final String page;

        FetchDetailsTask(String page) {
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The RowFor code comes first here, matching fetchDetails' execute call, although the
            // form fields are the same as in FetchNewsTask.
            String RowFor = params[0];
            String NewsID = params[1];
            String BranchName = params[2];

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("RowFor", RowFor));
            nameValuePairs.add(new BasicNameValuePair("NewID", NewsID));
            nameValuePairs.add(new BasicNameValuePair("BranchName", BranchName));

            InputStream is = null;
            String result = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + page);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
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
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception squish) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Stores the reply and starts parsing on the main thread, where the fragment
            // transaction and menu changes are allowed.
            progressDialog.dismiss();
            detailJson = result;
            parseDetailsAndOpen();
        }

    }

    private void fetchDetails(String RowFor, String NewsID, String BranchName, String Select) {
        // A new task is created per call for the same reason as in fetchNewsList; the arguments
        // are passed in the order doInBackground reads them.
        FetchDetailsTask task = new FetchDetailsTask(Select);
        task.execute(RowFor, NewsID, BranchName);
    }

}
