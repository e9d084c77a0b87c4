/*
 * Lists polls in a RecyclerView, lets the user vote through a dialog, and sends the vote to a
 * server in two chained POST requests. Each row is a Student whose fields carry poll data: name is
 * the title, family the target, id the status, photo a "no"/"yes" voted flag, address the poll id
 * and phone a JSON array of options. A vote button click builds the option list and dialog.
 * postVote then fetches the poll's current record, applyVote recounts it with the chosen option,
 * and postPollUpdate sends the new counts back. The fields voteOptions, response and errorMessage
 * carry state between these steps, and PollFilter narrows items from allItems by title prefix.
 */
package com.mitera.home.advsanaa.adapter2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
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

public class PollsAdapter extends RecyclerView.Adapter<PollsAdapter.PollViewHolder> {

    /**
     * Created once in the constructor and handed out by getPollFilter, so every caller filters the
     * same items list.
     */
    private PollFilter filter;

    /**
     * Parsed arrays kept as fields; each parse overwrites them.
     */
    JSONArray voteOptionsJson = null;
    JSONArray pollOptionsJson = null;
    JSONArray resultsJson = null;
    /**
     * The rows on screen; publishResults clears and refills this list in place, so it must be
     * mutable.
     */
    private List<Student> items;
    /**
     * The full poll set; the filter reads it, and failed requests reset the voted flag on its
     * entries by poll id.
     */
    private List<Student> allItems;
    List<Student> pollOptions;
    List<Student> polls;
    /**
     * Options of the dialog opened last; applyVote reads it by index when the server replies, so a
     * newer dialog replaces the list it sees.
     */
    private List<Student> voteOptions;
    /**
     * Scratch reference reused for every Student built while parsing.
     */
    private Student currentPoll;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Body of the latest postVote reply, set in onPostExecute just before applyVote parses it.
     */
    String response;
    /**
     * Shared by both request tasks: set on the background thread, then shown and cleared in
     * onPostExecute.
     */
    private String errorMessage;

    public PollsAdapter(List<Student> items, List<Student> allItems, Context context) {
        this.items = items;
        this.allItems = allItems;
        this.filter = new PollFilter(this);
        this.context = context;
        // This preferences file supplies the BranchName, role and id values sent with each
        // request.
        prefs = context.getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
    }

    /**
     * Caches the card's view lookups once per inflated row.
     */
    public class PollViewHolder extends RecyclerView.ViewHolder {
        public View view;
        private CardView cardView;
        private TextView titleView;
        private TextView targetView;
        private TextView statusView;
        private ImageButton voteButton;

        public PollViewHolder(View view) {
            super(view);
            this.view = view;

            cardView = (CardView) view.findViewById(R.id.cv_Polls);
            titleView = (TextView) view.findViewById(R.id.text_title_Polls);
            targetView = (TextView) view.findViewById(R.id.text_pollTarget_Polls);
            statusView = (TextView) view.findViewById(R.id.text_pollStatus_Polls);
            voteButton = (ImageButton) view.findViewById(R.id.btn_vote);
        }

        @Override
        public String toString() {
            // Adds the shown title to the default text, which helps when logging holders.
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    @Override
    public void onBindViewHolder(PollViewHolder holder, int position) {
        bindPoll(holder, position);
    }

    /**
     * The click listener captures position at bind time; after filtering, notifyDataSetChanged
     * rebinds every row, so position again points into the current items.
     */
    public void bindPoll(final PollViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position).getName());
        holder.targetView.setText(items.get(position).getFamily());
        holder.statusView.setText(items.get(position).getId());

        holder.voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //if the student did not vote previously...
                if (items.get(position).getPhoto().equals("no")) {
                    //The poll options come from a server as JSON in a certain format so we need to decode them again and
                    //turn them into a usable array of objects.
                    String json = "{" + "\"pollOptions\":" + items.get(position).getPhone() + "}";

                    // Rebuilt on every click, replacing the options left by the previous dialog.
                    voteOptions = new ArrayList<>();

                    try {
                        JSONObject jsonRoot = new JSONObject(json);

                        voteOptionsJson = jsonRoot.getJSONArray("pollOptions");

                        for (int i = 0; i < voteOptionsJson.length(); i++) {
                            JSONObject c = voteOptionsJson.getJSONObject(i);

                            String title = c.getString("title");

                            String count;
                            String perc;

                            if (!jsonRoot.isNull("count")) {
                                count = c.getString("count");
                            } else {
                                count = "0";
                            }

                            if (!jsonRoot.isNull("perc")) {
                                perc = c.getString("perc");
                            } else {
                                perc = "0";
                            }

                            // From these entries only the title is used later, for the radio
                            // labels and for matching in applyVote.
                            currentPoll = new Student();
                            currentPoll.setEmail(title);
                            currentPoll.setAge(Integer.parseInt(count));
                            currentPoll.setAverage(Double.parseDouble(perc));
                            voteOptions.add(currentPoll);
                        }

                        // Created first and filled in below, then shown only after both buttons
                        // are wired.
                        final AlertDialog dialog = new AlertDialog.Builder(context).create();
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogView = inflater.inflate(R.layout.des_dialog_vote, null);
                        dialog.setView(dialogView);
                        TextView textView = new TextView(context);
                        textView.setText(R.string.Select_Name);
                        textView.setBackgroundColor(Color.DKGRAY);
                        textView.setPadding(10, 10, 10, 10);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(Color.WHITE);
                        textView.setTextSize(20);
                        dialog.setCustomTitle(textView);

                        Button closeDialog = (Button) dialogView.findViewById(R.id.btn_Close);
                        Button vote = (Button) dialogView.findViewById(R.id.btn_vote);

                        // One radio button per option, in voteOptions order, so a button's array
                        // index is also its option index.
                        final RadioButton[] options = new RadioButton[voteOptions.size()];
                        final RadioGroup radioGroup = new RadioGroup(context);
                        radioGroup.setOrientation(RadioGroup.VERTICAL);

                        //rendering of the poll options with clickable buttons
                        for (int i = 0; i < voteOptions.size(); i++) {
                            options[i] = new RadioButton(context.getApplicationContext());
                            options[i].setText(voteOptions.get(i).getEmail());
                            // Ids 100, 101, … give each button a distinct id inside the group,
                            // which RadioGroup needs to keep one choice checked.
                            options[i].setId(100 + i);
                            options[i].setTextColor(context.getResources().getColor(R.color.black));
                            // After the loop the first option is preselected, so when options
                            // exist, one is checked even if the user taps Vote at once.
                            options[0].setChecked(true);
                            radioGroup.addView(options[i]);
                        }

                        RelativeLayout layout = (RelativeLayout) dialogView.findViewById(R.id.lCont);
                        layout.addView(radioGroup);

                        closeDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });


                        //every pollOption is a radioButton
                        vote.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Sends the index of the checked button; the group lets only one
                                // be checked, so one request is made.
                                for (int i = 0; i < voteOptions.size(); i++) {
                                    if (options[i].isChecked()) {
                                        try {
                                            // The poll id is the row's address. The flag becomes
                                            // "yes" before any reply, so a second tap shows the
                                            // already-voted toast; postVote or postPollUpdate sets
                                            // it back to "no" if their request fails.
                                            postVote("75S", prefs.getString("BranchName", ""), prefs.getString("role", ""), items.get(position).getAddress(), i, "Select.php");
                                            items.get(position).setPhoto("yes");
                                            dialog.dismiss();
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                        });

                        dialog.show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The row's flag is not "no", so no dialog opens.
                    Toast.makeText(context, context.getString(R.string.OkVoted), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Inflates without attaching; the RecyclerView attaches the card itself.
     */
    public PollViewHolder createPollViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_polls, parent, false);
        return new PollViewHolder(itemView);
    }


    @Override
    public PollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPollViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public PollFilter getPollFilter() {
        return filter;
    }


    /**
     * Matches polls by title prefix and swaps the result into items.
     */
    public class PollFilter extends Filter {

        private PollsAdapter adapter;

        private PollFilter(PollsAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Runs on the Filter's worker thread and builds a new list, leaving items untouched until
         * publishResults.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final List<Student> filtered = new ArrayList<>();
            final FilterResults results = new FilterResults();
            // Example: the constraint "  " has length 2, so it takes the else branch, trims to ""
            // and startsWith("") keeps every poll; "Ma" keeps a poll titled "math quiz" because
            // both sides are lowercased.
            if (constraint.length() == 0) {
                filtered.addAll(allItems);
            } else {
                final String filterPattern = constraint.toString().toLowerCase().trim();
                for (final Student poll : allItems) {
                    if (poll.getName().toLowerCase().startsWith(filterPattern)) {
                        filtered.add(poll);
                    }
                }
            }
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            items.clear();
            items.addAll((List<Student>) results.values);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Expects response to hold {"result":[{"id":…,"pollOptions":…}]}; it recounts the first result
     * row with the chosen option and posts the new counts. Nothing is posted when result is empty
     * or the JSON fails to parse.
     */
    protected void applyVote(int optionIndex, String idPoll) {
        try {
            JSONObject jsonRootObject1 = new JSONObject(response);

            resultsJson = jsonRootObject1.getJSONArray("result");

            polls = new ArrayList<>();

            //setting options for the poll
            for (int j = 0; j < resultsJson.length(); j++) {
                JSONObject c = resultsJson.getJSONObject(j);

                String id = c.getString("id");
                String pollOption = c.getString("pollOptions");

                currentPoll = new Student();

                currentPoll.setAddress(id);
                currentPoll.setPhone(pollOption);

                polls.add(currentPoll);
            }

            // Only the first returned row is recounted; any further rows are ignored.
            if (polls.size() != 0) {
                //The poll options come from a server as JSON in a certain format so we need to decode them again and
                //turn them into a usable array of objects.
                String json = "{" + "\"pollOptions\":" + polls.get(0).getPhone() + "}";

                try {

                    JSONObject jsonRoot = new JSONObject(json);

                    pollOptionsJson = jsonRoot.getJSONArray("pollOptions");

                    pollOptions = new ArrayList<>();

                    //setting options for the poll
                    for (int j = 0; j < pollOptionsJson.length(); j++) {
                        JSONObject c = pollOptionsJson.getJSONObject(j);

                        String title = c.getString("title");

                        String count;
                        String perc;

                        // Checked per option, so an option stored without count or perc reads as
                        // 0.
                        if (c.has("count")) {
                            count = c.getString("count");
                        } else {
                            count = "0";
                        }

                        if (c.has("perc")) {
                            perc = c.getString("perc");
                        } else {
                            perc = "0";
                        }

                        currentPoll = new Student();

                        currentPoll.setEmail(title);
                        currentPoll.setAge(Integer.parseInt(count));
                        currentPoll.setAverage(Double.parseDouble(perc));

                        pollOptions.add(currentPoll);
                    }

                    // Sum of the counts before this vote; the +1 terms below add the new vote to
                    // it.
                    int total = 0;
                    for (int j = 0; j < pollOptions.size(); j++) {
                        total += pollOptions.get(j).getAge();
                    }

                    // Built with the chosen option first, then the others in fetched order.
                    JSONArray properReadyBackToServerArray = new JSONArray();

                    for (int j = 0; j < pollOptions.size(); j++) {

                        // the option chosen in the dialog, found by its title: the fetched list's order may differ
                        if (pollOptions.get(j).getEmail().equals(voteOptions.get(optionIndex).getEmail())) {

                            JSONObject newObject = new JSONObject();

                            // The chosen option gains one vote; its title is sent unchanged.
                            newObject.put("count", pollOptions.get(j).getAge() + 1);
                            newObject.put("title", pollOptions.get(j).getEmail());

                            // Integer division runs before the double conversion. With counts
                            // 3,1,0 and the second chosen: (2*100)/5 = 40, the first gets
                            // (3*100)/5 = 60 and the third keeps only its title. With counts 1,1
                            // and the first chosen: 200/3 = 66, so "#.##" formats 66.
                            double perc = ((pollOptions.get(j).getAge() + 1) * 100) / (total + 1);
                            String twoDForm = new DecimalFormat("#.##").format(perc);

                            newObject.put("perc", Double.valueOf(twoDForm).doubleValue());

                            properReadyBackToServerArray.put(newObject);

                            for (int k = 0; k < pollOptions.size(); k++) {

                                if (k != j) {

                                    JSONObject xObject = new JSONObject();

                                    // Options with no votes are sent with just a title; on the
                                    // next parse has() turns their missing count and perc into 0.
                                    if (pollOptions.get(k).getAge() != 0) {
                                        xObject.put("count", pollOptions.get(k).getAge());
                                        xObject.put("title", pollOptions.get(k).getEmail());

                                        double perc2 = (pollOptions.get(k).getAge() * 100) / (total + 1);
                                        String twoDForm2 = new DecimalFormat("#.##").format(perc2);
                                        xObject.put("perc", Double.valueOf(twoDForm2).doubleValue());
                                    } else {
                                        xObject.put("title", pollOptions.get(k).getEmail());
                                    }

                                    properReadyBackToServerArray.put(xObject);
                                }
                            }
                        }
                    }

                    // Sends the rebuilt array with the stored id from preferences and the poll id
                    // passed in.
                    postPollUpdate("19U", prefs.getString("BranchName", ""), properReadyBackToServerArray.toString(), prefs.getString("id", ""), idPoll, "Update.php");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameters are final, so onPostExecute can read id and optionIndex; the first four also
     * travel through execute into doInBackground.
     */
    private void postVote(final String RowFor, final String BranchName, final String role, final String id, final int optionIndex, final String script) {

        class SendOrder extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {

                String RowFor = params[0];
                String BranchName = params[1];
                String role = params[2];
                String id = params[3];

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("RowFor", RowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", BranchName));
                nameValuePairs.add(new BasicNameValuePair("role", role));
                nameValuePairs.add(new BasicNameValuePair("id", id));

                InputStream is = null;
                String result = null;
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    // The endpoint is MainActivity.domain with the script name appended.
                    HttpPost httppost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + script);
                    // Uses the entity's default charset, while the update request names UTF-8.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                    // Lines are rejoined with "\n", so a reply "ok" becomes "ok\n".
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (RuntimeException e) {
                    errorMessage=context.getString(R.string.NetworkError);
                } catch (HttpHostConnectException e) {
                    errorMessage=context.getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    errorMessage=context.getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    // Closed in finally on every path; errors while closing are ignored.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String myJSON) {
                // Must be stored before applyVote, which reads the field rather than a parameter.
                response = myJSON;

                // nothing to apply when the request failed
                if (myJSON != null) {
                    // id is the poll id, passed on as idPoll for the update request.
                    applyVote(optionIndex, id);
                } else {
                    // the vote was not sent, so the poll stays open to this user
                    for (Student poll : allItems) if (poll.getAddress().equals(id)) poll.setPhoto("no");
                }
                // Shown once and cleared, so a later successful task does not repeat it.
                if (errorMessage!=null){
                    Toast.makeText(context,""+errorMessage,Toast.LENGTH_LONG).show();
                    errorMessage = null;
                }
            }
        }
        SendOrder sendOrderAsyncTask = new SendOrder();
        sendOrderAsyncTask.execute(RowFor, BranchName, role, id);
    }

    /**
     * Posts the recounted option array for the poll; the server's reply text is shown to the user.
     */
    private void postPollUpdate(final String RowFor, final String BranchName, final String pollOption, final String id, final String idPol, final String script) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {
                String RowFor = params[0];
                String BranchName = params[1];
                String pollOption = params[2];
                String id = params[3];
                String idPol = params[4];

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("RowFor", RowFor));
                nameValuePairs.add(new BasicNameValuePair("BranchName", BranchName));
                nameValuePairs.add(new BasicNameValuePair("pollOption", pollOption));
                nameValuePairs.add(new BasicNameValuePair("id", id));
                nameValuePairs.add(new BasicNameValuePair("idPol", idPol));

                InputStream is = null;
                String result = null;
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/"+script);
                    // Encoded as UTF-8, so non-ASCII option titles keep their characters in the
                    // form body.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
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
                } catch (RuntimeException e) {
                    errorMessage=context.getString(R.string.NetworkError);
                } catch (HttpHostConnectException e) {
                    errorMessage=context.getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    errorMessage=context.getString(R.string.NetworkError);
                } catch (Exception e) {
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    result.trim();
                    // The server's reply is shown as it came back.
                    Toast.makeText(context, "" + result, Toast.LENGTH_LONG).show();
                } else {
                    // the vote was not counted, so the poll stays open to this user
                    for (Student poll : allItems) if (poll.getAddress().equals(idPol)) poll.setPhoto("no");
                }
                // Shares the field with postVote, so whichever task ends first shows and clears a
                // pending message.
                if (errorMessage!=null){
                    Toast.makeText(context,""+errorMessage,Toast.LENGTH_LONG).show();
                    errorMessage = null;
                }
            }
        }
        // Each call creates a new task, since an AsyncTask instance can be executed only once.
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(RowFor, BranchName, pollOption, id, idPol);
    }
}
