/*
 * Describes an attachment by display name, type, subject, MIME type, file path and an Android Uri.
 * Path and uri are stored separately and nothing keeps them in sync; mimeType has a setter but no
 * getter here.
 */
package com.mitera.home.advsanaa.b;

import android.net.Uri;

public class Attachment {

    private String name;
    private String type;
    private String subject;
    private String mimeType;
    private String path;
    /**
     * Stays null until setUri is called, whatever path holds.
     */
    private Uri uri;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
