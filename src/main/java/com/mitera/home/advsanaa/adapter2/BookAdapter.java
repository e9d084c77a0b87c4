/*
 * Shows books as cards in a RecyclerView, filters them by name prefix, and lets the user edit,
 * delete, download or inspect each book from its card. The adapter always renders filteredBooks,
 * while BookFilter rebuilds that same list from allBooks and then refreshes the view. Each bind
 * reads login state from the loginAndLogout preferences: logged-out users are sent to Login, and
 * logged-in users who are not admins lose the edit and delete buttons. Delete posts to a server
 * script through a one-shot AsyncTask and then removes the row through LibraryFragment. Download
 * runs BookDownloadTask, which passes a URL, file name and folder label to FileDownloader and
 * shows its result in a toast.
 */
package com.mitera.home.advsanaa.adapter2;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.Login;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.fragments.AddBookFragment;
import com.mitera.home.advsanaa.fragments.LibraryFragment;
import com.mitera.home.advsanaa.b.FileDownloader;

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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder> {

    /**
     * Full source list. The filter always matches against this list, never against filteredBooks.
     */
    private List<Book> allBooks;
    /**
     * The list that is actually rendered and indexed by position. It is the list object handed to
     * the constructor, and publishResults clears and refills it in place, so the caller holding
     * that list sees the same contents.
     */
    private List<Book> filteredBooks;
    private BookFilter filter;
    private Context context;
    /**
     * Same object as context, cast so the adapter can finish it after redirecting to Login. The
     * constructor throws ClassCastException if context is not an Activity.
     */
    private android.app.Activity activity;


    // binds a row of the list
    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        bindBookView(holder, position);
    }

    // creates the view holder of a row
    @Override
    public BookAdapter.BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBookView(parent, viewType);
    }

    /**
     * Caches the card's subviews so findViewById runs once per inflated card rather than on every
     * bind.
     */
    public class BookViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        private TextView titleView;
        private TextView descriptionView;
        private CardView cardView;
        private ImageButton editButton;
        private ImageButton deleteButton;

        private ImageButton downloadButton;

        public BookViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            cardView = (CardView) itemView.findViewById(R.id.cv);
            titleView = (TextView) itemView.findViewById(R.id.txt_book_tile);
            descriptionView = (TextView) itemView.findViewById(R.id.txt_book_description);
            editButton = (ImageButton) itemView.findViewById(R.id.btn_edit);
            deleteButton = (ImageButton) itemView.findViewById(R.id.btn_delete);
            downloadButton = (ImageButton) itemView.findViewById(R.id.btn_download);
        }
        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }

    }

    /**
     * Reassigned on every bind and read right away; nothing keeps it between binds.
     */
    private SharedPreferences preferences;

    public BookAdapter(List<Book> filteredBooks, List<Book> allBooks, Context context) {
        this.allBooks = allBooks;
        this.context = context;
        this.filteredBooks = filteredBooks;
        filter = new BookFilter(this);
        activity = (android.app.Activity) context;
    }

    /**
     * Fills a card from filteredBooks at position and attaches its listeners. Each listener looks
     * the book up again by the captured position at click time, so it acts on whatever book
     * occupies that index when the click happens.
     */
    public void bindBookView(final BookViewHolder holder, final int position) {


        // Concatenating with an empty string turns a null description or name into the text "null"
        // instead of passing null to setText.
        holder.descriptionView.setText("" + filteredBooks.get(position).getDescription());
        holder.titleView.setText("" + filteredBooks.get(position).getName());
        preferences = context.getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);

        // Both keys default to an empty string, so a missing entry counts as logged out or as not
        // an admin.
        if (preferences.getString("log", "").equals("login")) {
            if (!preferences.getString("role", "").equals("admin")) {
                holder.editButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
            }
        } else {
            // A logged-out user is redirected, and the hosting activity is finished so Back does
            // not return to the list.
            Intent loginActivity = new Intent(context, Login.class);
            context.startActivity(loginActivity);
            activity.finish();
        }


        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires the context to be a support FragmentActivity. The cast throws
                // otherwise.
                android.support.v4.app.FragmentTransaction transaction = ((android.support.v4.app.FragmentActivity) context)
                        .getSupportFragmentManager().beginTransaction();
                AddBookFragment addBookFragment = new AddBookFragment();
                Bundle bundle = new Bundle();
                // Ids are held as strings. parseInt throws NumberFormatException if the id is not
                // a plain integer.
                bundle.putInt("id", Integer.parseInt(filteredBooks.get(position).getId()));
                bundle.putString("BookName", filteredBooks.get(position).getName());
                bundle.putString("Description", filteredBooks.get(position).getDescription());
                bundle.putString("BookAuthor", filteredBooks.get(position).getAuthor());
                bundle.putString("BookPrice", filteredBooks.get(position).getPrice());
                bundle.putString("BookType", filteredBooks.get(position).getType());
                bundle.putString("BookFile", filteredBooks.get(position).getFile());
                bundle.putString("Status", filteredBooks.get(position).getStatus());
                addBookFragment.setArguments(bundle);
                // The edit form replaces whatever fragment occupies the frame container. The
                // Bundle keys are the names AddBookFragment reads its prefilled values under.
                transaction.replace(R.id.frame, addBookFragment);
                transaction.commit();
                // Hides the search action on the shared static library menu while the edit form is
                // showing.
                MainActivity.libraryMenu.findItem(R.id.search_book).setVisible(false);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new android.support.v7.app.AlertDialog.Builder(context)
                        .setTitle("تأكيد الحذف").setMessage("هل أنت متأكد أنك تريد حذف هذه الإضافة؟")
                        .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Sends the id with row tag "2D" to Delete.php, then removes the
                                // row locally at once. The local removal does not wait for the
                                // server's reply and does not depend on it.
                                sendBookRequest(filteredBooks.get(position).getId(), "Delete.php", "2D");
                                LibraryFragment.removeBook(position);
                            }
                        })
                        .setNegativeButton("لا", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new android.support.v7.app.AlertDialog.Builder(context).setTitle("تاكيد التحميل").setMessage("تحميل الكتاب قد يستغرق وقت طويل هل تريد التحميل؟ اذا كانت الاجابة نعم الكتاب سوف تجده في ملف المدرسة")
                        .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The second argument is the folder label that BookDownloadTask
                                // forwards to FileDownloader as its third parameter.
                                downloadBook(filteredBooks.get(position).getFile(), "المكتبة");
                            }
                        }).setNegativeButton("لا", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read-only detail popup showing room, status and description. It is built fresh
                // on each tap, so it always reflects the current book at that position.
                Dialog dialog=new Dialog(context,R.style.Theme_Dialog);

                dialog.setContentView(R.layout.custom_dialog);
                dialog.setTitle(filteredBooks.get(position).getName());

                TextView room,status,description;

                room =(TextView) dialog.findViewById(R.id.txt_room_book);
                status =(TextView) dialog.findViewById(R.id.txt_statu_book);
                description =(TextView) dialog.findViewById(R.id.txt_description_book);

                room.setText(filteredBooks.get(position).getRoom());
                status.setText(filteredBooks.get(position).getStatus());
                description.setText(filteredBooks.get(position).getDescription());

                dialog.show();
            }
        });


    }


    public BookViewHolder createBookView(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_book_item, parent, false);
        return new BookViewHolder(view);

    }

    @Override
    public int getItemCount() {
        // Counts only the visible, filtered books, so positions always index filteredBooks.
        return filteredBooks.size();
    }

    public BookFilter getFilter() {
        return filter;
    }

    /**
     * Runs filtering off the UI thread and publishes the result into filteredBooks on the UI
     * thread.
     */
    public class BookFilter extends Filter {

        private BookAdapter adapter;

        private BookFilter(BookAdapter adapter) {
            super();
            this.adapter = adapter;

        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence charSequence) {

            final List<Book> filtered = new ArrayList<>();

            final Filter.FilterResults results = new Filter.FilterResults();

            // An empty query restores the full list. The copy goes into a new list, so allBooks is
            // never shared with the displayed list.
            if (charSequence.length() == 0) {

                filtered.addAll(allBooks);
            } else {

                // Matching is a case-insensitive prefix test on the name. For example, " Ma"
                // becomes "ma", which matches "Math Basics" but not "Algebra". A query of only
                // spaces passes the length check, trims to "", and matches every book because
                // every string starts with "".
                final String filterPattern = charSequence.toString().toLowerCase().trim();

                for (final Book book : allBooks) {

                    if (book.getName().toLowerCase().startsWith(filterPattern)) {
                        filtered.add(book);
                    }
                }
            }

            results.values = filtered;
            results.count = filtered.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
            // Refills the existing list object rather than replacing the field, so anything else
            // holding filteredBooks sees the new contents.
            filteredBooks.clear();
            filteredBooks.addAll((List<Book>) filterResults.values);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Posts the book id and a row tag to the named script under MainActivity.domain. A progress
     * dialog stays up until the reply arrives, and the trimmed reply, or a network error message,
     * is then shown as a toast.
     */
    private void sendBookRequest(String bookID, String scriptName, String rowFor) {
        class RequestTask extends AsyncTask<String, String, String> {

            private Dialog dialog;

            protected String doRequest(String... params) {
                String result = null;
                String BookId = params[0];
                // Parameter order matches the execute call below: index 0 is the book id and index
                // 1 is the row tag.
                String RowFor = params[1];
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("BookID", BookId));
                nameValuePairs.add(new BasicNameValuePair("RowFor", RowFor));
                InputStream is = null;

                try {

                    HttpClient httpclient = new DefaultHttpClient();

                    HttpPost httppost = new HttpPost("https://" +
                            MainActivity.domain + "/advsanaa/schoolphp/" + scriptName);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();

                    // The response body is read as UTF-8 with a small 8-character buffer.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,

                            "UTF-8"), 8);

                    StringBuilder sb = new StringBuilder();

                    String line;

                    while ((line = reader.readLine()) != null) {

                        // Every line gets a trailing newline, including the last one. showResult
                        // trims it off again.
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
                    // any other failure leaves the result unset
                } finally {
                    try {

                        // The stream is closed whether reading succeeded or not. A failure while
                        // closing is ignored so it cannot replace the result.
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception squish) {

                    }
                }
                return result;
            }

            @Override
            protected String doInBackground(String... params) {
                return doRequest(params);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the UI thread before the request starts, and dismissed in showResult on
                // every path.
                dialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }

            protected void showResult(String s) {
                dialog.dismiss();
                if (s == null) {
                    Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // An empty server reply still produces a toast, just with blank text.
                s = s.trim();
                Toast.makeText(context, "" + s, Toast.LENGTH_LONG).show();

            }

            @Override
            protected void onPostExecute(String s) {
                showResult(s);
            }


        }
        new RequestTask().execute(bookID, rowFor);

    }

    private void downloadBook(String fileName, String fileFor) {
        // Array order is download URL, then local file name, then folder label. downloadFile reads
        // them by index in that order.
        new BookDownloadTask().execute(new String[]{
                "http://school.example/app/uploads/books/" + fileName,
                fileName, fileFor
        });
    }

    private class BookDownloadTask extends AsyncTask<String, String, String> {

        private Dialog progressDialog;


        protected String downloadFile(String... uri) {
            // Runs on the background thread. The returned string, whatever FileDownloader reports,
            // becomes the toast text.
            return FileDownloader.downloadFile(uri[0], uri[1], uri[2]);
        }


        @Override
        protected String doInBackground(String... uri) {
            return downloadFile(uri);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {

                // A failure to show the dialog is swallowed, so the download still starts without
                // a progress indicator.
                progressDialog = ProgressDialog.show(context, "Please wait", "Loading...");

            } catch (Exception e) {
            }

        }

        protected void showResult(String text) {
            super.onPostExecute(text);
            progressDialog.dismiss();
            // Concatenating with an empty string makes a null result show as "null" rather than
            // failing.
            Toast.makeText(context, "" + text, Toast.LENGTH_LONG).show();

        }

        @Override
        protected void onPostExecute(String s) {
            showResult(s);
        }


    }

}
