/*
 * Mutable record of five independent text properties, each read and written through its own getter
 * and setter with no checks, so null and empty values pass through unchanged.
 */
package com.mitera.home.advsanaa.b;

public class Lesson {

    private String title;
    private String subtitle;
    private String summary;
    /**
     * Kept as plain text; nothing here checks that it forms a URL.
     */
    private String coverUrl;
    private String notes;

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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
