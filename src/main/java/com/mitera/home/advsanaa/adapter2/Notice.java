package com.mitera.home.advsanaa.adapter2;

/**
 * Plain holder for a notice's title, subtitle, body and date, all Strings with getters and
 * setters. The date is kept as unparsed text.
 */
public class Notice {

    private String title;
    private String subtitle;
    private String body;
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
