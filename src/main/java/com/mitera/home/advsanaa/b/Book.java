/*
 * Mutable book entry with title, author and a published flag that defaults to false; the boolean
 * getter uses the get prefix rather than is.
 */
package com.mitera.home.advsanaa.b;

public class Book {

    private String title;
    private String author;
    private boolean published;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean getPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }
}
