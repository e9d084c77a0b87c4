/*
 * Downloads a URL with an HTTP GET into a folder under external storage and reports the outcome as
 * a user-facing string instead of throwing. One static method does the request, the streamed copy
 * and the removal of a partly written file.
 */
package com.mitera.home.advsanaa.b;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileDownloader {

    /**
     * Saves the file at fileUrl as School/Upload/folderName/fileName on external storage and
     * returns a message for the user.
     */
    public static String downloadFile(String fileUrl, String fileName, String folderName) {
        File directory = new File(Environment.getExternalStorageDirectory(), "School/Upload/" + folderName);
        File file = new File(directory, fileName);
        InputStream is = null;
        OutputStream os = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(fileUrl);
            HttpResponse response = httpClient.execute(httpGet);
            // Only status 200 counts as success; any other status returns its status line before
            // the directory or the file is created.
            if (response.getStatusLine().getStatusCode() != 200) {
                return "Download failed: " + response.getStatusLine().toString();
            }
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
            directory.mkdirs();
            os = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int count;
            // Copies at most 4096 bytes per read until the stream ends, so a 10000-byte body needs
            // at least three reads.
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            os.close();
            // Clearing os marks the copy as finished, so the catch block deletes only a file whose
            // stream was still open.
            os = null;
            return "Downloaded: " + file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            if (os != null) {
                try { os.close(); } catch (Exception squish) {}
                os = null;
                file.delete();
            }
            return "Download failed: " + e.toString();
        } finally {
            // Also runs when is was never assigned; the empty catch absorbs the exception that
            // close then raises.
            try { is.close(); } catch (Exception squish) {}
        }
    }
}
