/*
 * Shows the branch's books in a searchable RecyclerView and lets other code remove a book by
 * position. onCreateView checks the "loginAndLogout" preferences: when not logged in it opens
 * Login and finishes the activity, and for a logged-in non-admin it hides the Add_book menu item.
 * It then starts a background POST with a fixed RowFor and the stored BranchName. On success,
 * showBooks parses the reply into the static books list and a filteredBooks copy, and hands both
 * to BookAdapter, whose filter is driven by the search box. The static instance points at the
 * latest fragment so that removeBook can reach its lists, adapter and view, but this works only
 * after showBooks has created filteredBooks.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.mitera.home.advsanaa.activity.Login;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter2.Book;
import com.mitera.home.advsanaa.adapter2.BookAdapter;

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

public class LibraryFragment extends Fragment {
    View view;
    Activity activity;
    Book book;
    BookAdapter adapter;
    /**
     * errorMessage is set by the background task when the connection fails or a runtime exception
     * occurs.
     */
    String response,errorMessage;
    JSONArray booksArray=null;
    /**
     * Assigned at the end of onCreateView; static so removeBook can be called without a fragment
     * reference.
     */
    static LibraryFragment instance=null;
    public static List<Book> books;
    private RecyclerView recyclerView;
    private SharedPreferences sharedPreferences;
    private EditText enter_search_book;
    /**
     * The list the adapter displays and filters, while books keeps every fetched entry.
     */
    private List<Book> filteredBooks;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_library, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        enter_search_book = (EditText) view.findViewById(R.id.edit_search_book);
        books = new ArrayList<>();
        // Kept so the background task can reach resources and show a Toast without calling
        // getContext again.
        activity=(Activity)getContext();
        sharedPreferences=getActivity().getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        // Both keys default to "", so missing preferences count as logged out, and a missing role
        // counts as non-admin.
        if(sharedPreferences.getString("log","").equals("login")){
            if(!sharedPreferences.getString("role","").equals("admin")){
                // Relies on MainActivity.libraryMenu having been created already, otherwise
                // findItem has no menu to search.
                MainActivity.libraryMenu.findItem(R.id.Add_book).setVisible(false);
            }
        }else{
            // The method continues after this branch, so the fetch still starts and the view is
            // still returned.
            startActivity(new Intent(getActivity(), Login.class));
            getActivity().finish();
        }

        try {
            fetchBooks("44S",sharedPreferences.getString("BranchName",""));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Filters on every keystroke; the null check matters because adapter exists only after
        // showBooks succeeds.
        enter_search_book.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count  ) {
                if (adapter != null) {
                    adapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        instance=this;
        return view;
    }

    // Removes the book at the given position from both lists and rebuilds the adapter.
    public static void removeBook(int position){
        // position indexes filteredBooks; the removed Book is then removed from books by equality,
        // so after a search a filtered position 2 can match a different index in books.
        instance.books.remove(instance.filteredBooks.remove(position));
        // A new adapter is built instead of notifying the old one, so the display restarts from
        // the current contents of both lists.
        instance.adapter = new BookAdapter(instance.filteredBooks,instance.books, instance.getActivity());
        instance.recyclerView.setAdapter(instance.adapter);
    }

    protected void showBooks(){
        try {
            // Every listed key must be present in each row; a missing one throws JSONException and
            // leaves the adapter unset.
            booksArray = new JSONObject(response).getJSONArray("result");
            for (int i = 0; i < booksArray.length(); i++) {
                JSONObject jsonObject = booksArray.getJSONObject(i);
                String bookId=jsonObject.getString("id");
                String bookName = jsonObject.getString("bookName");
                String bookDescription =jsonObject.getString("bookDescription");
                String bookAuthor=jsonObject.getString("bookAuthor");
                String bookPrice=jsonObject.getString("bookPrice");
                String bookType=jsonObject.getString("bookType");
                String bookFile=jsonObject.getString("bookFile");
                String bookState=jsonObject.getString("bookState");

                book = new Book();
                book.setId(bookId);
                book.setName(bookName);
                book.setDescription(bookDescription);
                book.setAuthor(bookAuthor);
                book.setPrice(bookPrice);
                book.setType(bookType);
                book.setStatus(bookState);
                book.setFile(bookFile);
                books.add(book);
            }
            LinearLayoutManager llm=new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(llm);
            // A separate copy, so the filter can shrink the displayed list while books keeps all
            // entries.
            filteredBooks = new ArrayList<>();
            filteredBooks.addAll(books);
            adapter=new BookAdapter(filteredBooks,books,getActivity());
            recyclerView.setAdapter(adapter);
        }catch (JSONException e){
            e.printStackTrace();
        } catch (NullPointerException e){
        }
    }

    private void fetchBooks(String rowFor,String BranchName) {
        class LoadBooksTask extends AsyncTask<String, Void, String> {
            private Dialog dialog;
            @Override
            protected String doInBackground(String... params) {
                return postRequest(params);
            }
            @Override
            protected void onPostExecute(String response) {
                handleResponse(response);
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    dialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {
                }
            }
            protected String postRequest(String... args) {
                String rowFor = args[0], branchName = args[1];
                String result = null;
                InputStream is = null;
                List<NameValuePair> params = new ArrayList<NameValuePair>(1);
                params.add(new BasicNameValuePair("RowFor", rowFor));
                params.add(new BasicNameValuePair("BranchName", branchName));
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // Unlike the grade request, the script name here is fixed rather than passed
                    // in.
                    HttpPost httpPost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/Select.php");
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    is = httpEntity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                } catch (HttpHostConnectException connectException) {
                    // A refused or unreachable host leaves result null and records the localized
                    // network error text.
                    errorMessage = activity.getResources().getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException runtimeException) {
                    // Runtime exceptions are given the same network error text as connection
                    // failures.
                    errorMessage=activity.getResources().getString(R.string.NetworkError);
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
            protected void handleResponse(String response) {
                dialog.dismiss();
                // Null means postRequest hit an exception before finishing the read; the user gets
                // the network error Toast, and the list stays empty with no adapter.
                if(response==null){
                    Toast.makeText(activity,activity.getResources().getString(R.string.NetworkError),Toast.LENGTH_LONG).show();
                    return;
                }
                // Stored in the field because showBooks takes no argument and reads response
                // directly.
                LibraryFragment.this.response = response;
                showBooks();
            }
        }
        LoadBooksTask task= new LoadBooksTask();
        task.execute(rowFor,BranchName);
    }
}
