/*
 * Shows a school's picture albums, and then one album's media, as dialogs of thumbnail grids
 * fetched from a server. A click on the picture button starts a background task that posts a
 * query, downloads each listed thumbnail, and then hands the JSON text to showAlbums on the main
 * thread. showAlbums keeps only the entries whose image file exists under the external-storage
 * album folder and lists them in a grid dialog. Picking an album starts a second task of the same
 * shape for that album, which ends in showMedia and a second grid dialog. The tasks and display
 * methods share the fragment's fields: the JSON strings, the item lists, the last download result
 * and a network error message that onCreateView shows.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter2.AlbumAdapter;
import com.mitera.home.advsanaa.b.Attachment;
import com.mitera.home.advsanaa.b.FileDownloader;
import com.mitera.home.advsanaa.adapter.ImageGridAdapter;

import java.io.BufferedReader;
import java.io.File;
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
 * onCreateView must run before any request, because the tasks read prefs and hostActivity, which
 * are set there.
 */
public class AlbumFragment extends android.support.v4.app.Fragment {
    View rootView;
    Button pictureButton;
    Button videoButton;
    /**
     * Holds every album parsed from the latest response; showAlbums only appends, so the click
     * handler replaces it before each fetch.
     */
    ArrayList<Attachment> albumItems;
    /**
     * Rebuilt by each showAlbums call; grid positions index into this list, so the item click
     * reads the album id from here.
     */
    ArrayList<Attachment> albumItemsWithFile;
    private ArrayList<Attachment> mediaItems;
    private ArrayList<Attachment> mediaItemsWithFile;
    Activity hostActivity;
    private SharedPreferences prefs;
    /**
     * Scratch slot for the entry being parsed; after a parse loop it still holds the last entry.
     */
    Attachment currentItem;
    String albumJson;
    String mediaJson;
    /**
     * Overwritten by each thumbnail download on the background thread, so it holds only the result
     * of the most recent download.
     */
    String serverResponse = null;
    /**
     * Written by the background catches and read only in onCreateView; nothing resets it to null.
     */
    String networkError;
    JSONArray albumArray = null;
    JSONArray mediaArray = null;

    /**
     * Resolves name against the album folder and compares canonical paths, so ".." segments and
     * symbolic links are resolved before the check. Example: "a.jpg" gives
     * ".../PictureAlbum/a.jpg", which starts with the base plus separator, so true. "../x.jpg"
     * gives ".../Upload/x.jpg", so false. Appending the separator also rejects
     * "../PictureAlbumOld/a.jpg", whose path would otherwise match the bare prefix
     * ".../PictureAlbum".
     */
    private static boolean isInsideAlbumFolder(String name) {
        File base = new File(Environment.getExternalStorageDirectory(), "School/Upload/PictureAlbum");
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return new File(base, name).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as outside, so callers skip it.
            return false;
        }
    }

    /**
     * Downloads the file before it returns. It runs in the album and media request tasks'
     * background step (see downloadThumbnails), so the file is there when showAlbums or showMedia
     * checks for it.
     */
    private void downloadThumbnail(String fileName, String rowFor) {

        // Null comes from an entry without the key; names that resolve outside the album folder
        // are neither downloaded nor, by the same check in the display methods, shown.
        if (fileName == null || !isInsideAlbumFolder(fileName)) {
            return;
        }

        String serverUrl = "http://advsanaasch.com/app/uploads/media/" + fileName;
        // The address is a fixed media uploads base plus the file name; the downloader's return
        // value replaces serverResponse on each call.
        serverResponse = FileDownloader.downloadFile(serverUrl, fileName, rowFor);
    }

    /**
     * Downloads the file named under key in each entry of the "result" array, in the background
     * step of the request that fetched them, before the entries are shown.
     */
    private void downloadThumbnails(String json, String key) {
        try {
            JSONArray entries = new JSONObject(json).getJSONArray("result");
            for (int i = 0; i < entries.length(); i++) {
                // optString with a null fallback gives null for an entry lacking the key, which
                // downloadThumbnail skips; the third argument is "PictureAlbum" for album covers
                // and media thumbnails alike.
                downloadThumbnail(entries.getJSONObject(i).optString(key, null), "PictureAlbum");
            }
        } catch (JSONException e) {
            // If the text has no "result" array, nothing is downloaded, but the caller still
            // returns the text, and the display method then meets the same parse failure.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_video__center, container, false);

        pictureButton = (Button) rootView.findViewById(R.id.btn_AlbumViewPicture);
        videoButton = (Button) rootView.findViewById(R.id.btn_ِAlbumvideoView);
        videoButton.setVisibility(View.GONE);

        // This preferences file supplies the branch name sent with both queries; an absent entry
        // sends an empty string.
        prefs = getActivity().getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);

        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A fresh list is needed because showAlbums appends without clearing; reusing the
                // old one would list each album again on every click.
                albumItems = new ArrayList<>();
                // The row selector, branch name and script name are passed unchanged into the
                // request's form fields and address.
                fetchAlbums("47S", prefs.getString("BranchName", ""), "Select.php");

            }
        });

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



            }
        });

        // The background catches read string resources through hostActivity, so it must be set
        // before any task runs; clicks can only arrive after this method returns.
        hostActivity = (Activity) getContext();

        // A failed request only stores its message, so the toast appears when the view is next
        // created rather than when the request fails, and again on each creation after that.
        if (networkError != null) {

            Toast.makeText(getContext(), networkError, Toast.LENGTH_LONG).show();

        }

        return rootView;
    }

    /**
     * Runs on the main thread from onAlbumsLoaded, after the background step has tried to download
     * every cover image. Each entry needs "id", "albumTitle" and "albumImage": getString throws on
     * a missing key, which abandons the whole list so no dialog appears.
     */
    protected void showAlbums() {
        try {

            JSONObject jsonObj = new JSONObject(albumJson);
            albumArray = jsonObj.getJSONArray("result");

            for (int i = 0; i < albumArray.length(); i++) {

                JSONObject c = albumArray.getJSONObject(i);
                String id = c.getString("id");
                String albumTitle = c.getString("albumTitle");
                String albumImage = c.getString("albumImage");
                currentItem = new Attachment();
                currentItem.setName(id);
                // The type field carries the cover image's file name, which the filtering loop
                // resolves under the album folder.
                currentItem.setType(albumImage);
                currentItem.setSubject(albumTitle);
                // Every album receives the same value, the result left by the last download in the
                // background step.
                currentItem.setMimeType(serverResponse);
                albumItems.add(currentItem);

            }

            albumItemsWithFile = new ArrayList<>();

            // Only albums whose cover image is already on external storage are shown
            for (int i = 0; i < albumItems.size(); i++) {
                String root = Environment.getExternalStorageDirectory().toString();
                File pictureFile = new File(root, "School/Upload/PictureAlbum/" + albumItems.get(i).getType());
                Uri uri = Uri.fromFile(pictureFile);

                // The containment check repeats the download step's rule, so a name such as
                // "../x.jpg" is never shown even if a file exists at that path.
                if (isInsideAlbumFolder(albumItems.get(i).getType()) && pictureFile.exists()) {

                    Attachment a = new Attachment();
                    a.setName(albumItems.get(i).getName());
                    a.setSubject(albumItems.get(i).getSubject());
                    a.setUri(uri);
                    albumItemsWithFile.add(a);

                }

            }

            // When no cover image exists locally, nothing is shown and no message appears.
            if (albumItemsWithFile.size() > 0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // The dialog is declared final so the close button's listener below can dismiss
                // it.
                final AlertDialog albumAlert = builder.create();
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View albumView = inflater.inflate(R.layout.dialog_grideview_album, null);
                albumAlert.setView(albumView);

                TextView header = new TextView(getContext());
                header.setText(R.string.PictureAlbum);

                header.setBackgroundColor(Color.DKGRAY);
                header.setPadding(10, 10, 10, 10);
                header.setGravity(Gravity.CENTER);
                header.setTextColor(Color.WHITE);
                header.setTextSize(20);

                albumAlert.setCustomTitle(header);

                GridView albumGrid = (GridView) albumView.findViewById(R.id.gv_Album);
                albumGrid.setAdapter(new AlbumAdapter(albumItemsWithFile, getActivity()));
                albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                        mediaItems = new ArrayList<>();
                        // The album dialog is not dismissed here, so the media dialog opens on top
                        // of it.
                        fetchMedia(albumItemsWithFile.get(position).getName(), "48S", prefs.getString("BranchName", ""), "Select.php");
                    }
                });

                Button closeButton = (Button) albumView.findViewById(R.id.btn_Close);

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        albumAlert.dismiss();
                    }
                });

                albumAlert.show();

            }

        } catch (JSONException e) {

            // JSON errors and null references end the method with only a printed stack trace and
            // no dialog.
            e.printStackTrace();

        } catch (NullPointerException e) {

            e.printStackTrace();

        }
    }

    /**
     * Posts the row selector and branch name to phpFile on MainActivity.domain. The JSON text is
     * handed to showAlbums on the main thread.
     */
    private void fetchAlbums(String rowFor, String branchName, final String phpFile) {

        // Declared inside fetchAlbums so it can read phpFile; each call creates and executes a new
        // instance, since an AsyncTask can be executed only once.
        class AlbumQueryTask extends AsyncTask<String, String, String> {

            private Dialog progressDialog;

            @Override
            protected void onPreExecute() {

                super.onPreExecute();

                try {
                    // Any failure while showing the progress dialog is ignored, so the request
                    // still starts.
                    progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {

                }
            }

            @Override
            protected String doInBackground(String... args) {

                // The order of args matches task.execute(rowFor, branchName) below.
                String rowFor = args[0];
                String branchName = args[1];
                // The server address comes from MainActivity.domain at the moment the task runs.
                String URL = "https://" + MainActivity.domain + "/advsanaa/schoolphp/" + phpFile;

                List<NameValuePair> params = new ArrayList<NameValuePair>(1);

                params.add(new BasicNameValuePair("RowFor", rowFor));
                params.add(new BasicNameValuePair("BranchName", branchName));

                InputStream in = null;
                String result = null;

                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(URL);
                    httppost.setEntity(new UrlEncodedFormEntity(params));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    in = entity.getContent();

                    // readLine drops line ends and the loop appends "\n" after each line, so the
                    // text always ends with a newline.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    result = sb.toString();
                    // Called here, on the background thread, so every cover download finishes
                    // before onPostExecute passes the text to showAlbums.
                    downloadThumbnails(result, "albumImage");

                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();

                } catch (ClientProtocolException e) {

                    e.printStackTrace();

                } catch(HttpHostConnectException e){

                    // This catch must precede the IOException one, since HttpHostConnectException
                    // is a subclass of it and Java rejects a subclass catch placed after its
                    // superclass.
                    networkError = hostActivity.getResources().getString(R.string.NetworkError);

                } catch (IOException e) {

                    e.printStackTrace();

                } catch(RuntimeException r){

                    // Runtime failures, in the request or in the downloads, set the same message;
                    // result stays null unless the failure came after the body was read.
                    networkError = hostActivity.getResources().getString(R.string.NetworkError);

                } catch (Exception e){

                } finally {

                    try {

                        // in is still null when the failure came before a response body was
                        // obtained.
                        if (in != null) {

                            in.close();

                        }

                    } catch (Exception squish) {

                    }

                }

                // Null after any failure before the body was read; onAlbumsLoaded passes it on
                // unchanged.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the main thread, where the dialogs are created.
                onAlbumsLoaded(result);
            }

            protected void onAlbumsLoaded(String myResult) {

                progressDialog.dismiss();
                // Stored in a field because showAlbums takes no arguments and parses albumJson.
                albumJson = myResult;
                showAlbums();

            }
        }

        AlbumQueryTask task = new AlbumQueryTask();
        task.execute(rowFor, branchName);

    }

    /**
     * Parses mediaJson into mediaItems and shows a grid of the items whose thumbnail file exists
     * locally. It is called only after an album is picked, once mediaItems has been reset.
     */
    protected void showMedia() {
        // Each entry needs "id", "mediaTitle", "mediaURLThumb" and "mediaURL"; one missing key
        // abandons the whole list.
        try {

            JSONObject jsonObj = new JSONObject(mediaJson);
            mediaArray = jsonObj.getJSONArray("result");

            for (int i = 0; i < mediaArray.length(); i++) {

                JSONObject c = mediaArray.getJSONObject(i);
                String id = c.getString("id");
                String mediaTitle = c.getString("mediaTitle");
                String mediaURLthumb = c.getString("mediaURLThumb");
                String mediaURL = c.getString("mediaURL");
                currentItem = new Attachment();
                currentItem.setName(id);
                currentItem.setType(mediaURLthumb);
                currentItem.setSubject(mediaTitle);
                // The full media address is kept on the parsed item; the filtered copies built
                // below carry only name, subject and uri.
                currentItem.setPath(mediaURL);

                mediaItems.add(currentItem);

            }

            mediaItemsWithFile = new ArrayList<>();

            // Only media whose file is already on external storage are shown
            for (int i = 0; i < mediaItems.size(); i++) {
                String root = Environment.getExternalStorageDirectory().toString();
                File pictureFile = new File(root, "School/Upload/PictureAlbum/" + mediaItems.get(i).getType());
                Uri uri = Uri.fromFile(pictureFile);

                // Media thumbnails are looked up in the same album folder as album covers, under
                // the same containment check.
                if (isInsideAlbumFolder(mediaItems.get(i).getType()) && pictureFile.exists()) {

                    Attachment a = new Attachment();
                    a.setName(mediaItems.get(i).getName());
                    a.setSubject(mediaItems.get(i).getSubject());
                    a.setUri(uri);
                    mediaItemsWithFile.add(a);

                }

            }

            // When no thumbnail file is present locally, no dialog and no message appear.
            if (mediaItemsWithFile.size() > 0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                final AlertDialog mediaAlert = builder.create();
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View mediaView = inflater.inflate(R.layout.dialog_grideview_media_item, null);
                mediaAlert.setView(mediaView);

                TextView header = new TextView(getContext());
                header.setText(R.string.PictureAlbum);
                header.setBackgroundColor(Color.DKGRAY);
                header.setPadding(10, 10, 10, 10);
                header.setGravity(Gravity.CENTER);
                header.setTextColor(Color.WHITE);
                header.setTextSize(20);

                mediaAlert.setCustomTitle(header);

                Button closeButton;
                closeButton = (Button) mediaView.findViewById(R.id.btn_Close);

                GridView mediaGrid = (GridView) mediaView.findViewById(R.id.gv_ImageItem);
                // The grid gets no click listener; the close button only dismisses the dialog.
                mediaGrid.setAdapter(new ImageGridAdapter(mediaItemsWithFile, getActivity()));
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mediaAlert.dismiss();
                    }
                });

                mediaAlert.show();
            }

        } catch (JSONException e) {

            e.printStackTrace();

        } catch (NullPointerException e) {

            e.printStackTrace();

        }
    }

    /**
     * Works like fetchAlbums but also sends the chosen album's id, downloads the files named under
     * "mediaURLThumb", and ends in showMedia.
     */
    private void fetchMedia(String albumId, String rowFor, String branchName, final String phpFile) {

        class MediaQueryTask extends AsyncTask<String, String, String> {

            private Dialog progressDialog;

            @Override
            protected void onPreExecute() {

                super.onPreExecute();

                try {
                    progressDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
                } catch (Exception e) {

                }
            }

            @Override
            protected String doInBackground(String... args) {

                String albumId = args[0];
                String rowFor = args[1];
                String branchName = args[2];
                String URL = "https://" + MainActivity.domain + "/advsanaa/schoolphp/" + phpFile;

                List<NameValuePair> params = new ArrayList<NameValuePair>(1);

                // AlbumId carries the id taken from albumItemsWithFile at the tapped grid
                // position.
                params.add(new BasicNameValuePair("AlbumId", albumId));

                params.add(new BasicNameValuePair("RowFor", rowFor));
                params.add(new BasicNameValuePair("BranchName", branchName));

                InputStream in = null;
                String result = null;

                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(URL);
                    httppost.setEntity(new UrlEncodedFormEntity(params));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    in = entity.getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    result = sb.toString();
                    // Runs before returning, so every media thumbnail is on disk when showMedia
                    // checks for it.
                    downloadThumbnails(result, "mediaURLThumb");

                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();

                } catch (ClientProtocolException e) {

                    e.printStackTrace();

                } catch(HttpHostConnectException e){

                    // Must precede the IOException catch for the same subclass reason as in the
                    // album task.
                    networkError = hostActivity.getResources().getString(R.string.NetworkError);

                } catch (IOException e) {

                    e.printStackTrace();
                } catch(RuntimeException r){

                    networkError = hostActivity.getResources().getString(R.string.NetworkError);

                } catch (Exception e){

                } finally {

                    try {

                        if (in != null) {

                            in.close();

                        }

                    } catch (Exception squish) {

                    }
                }

                // Null when the request failed before the body was read; showMedia then shows
                // nothing.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                onMediaLoaded(result);
            }

            protected void onMediaLoaded(String myResult) {

                progressDialog.dismiss();
                // Stored in a field because showMedia takes no arguments and parses mediaJson.
                mediaJson = myResult;
                showMedia();

            }
        }

        MediaQueryTask task = new MediaQueryTask();
        // The argument order must match args[0] to args[2] in doInBackground: album id, row
        // selector, branch name.
        task.execute(albumId, rowFor, branchName);

    }

}
