/*
 * Read-only transport entry with title, description, driver contact and fare, all strings; the
 * fare stays text and is never parsed here.
 */
package com.mitera.home.advsanaa.adapter2;

public class Transportation {

    private String title;
    private String description;
    private String driverContact;
    private String fare;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDriverContact() {
        return driverContact;
    }

    public String getFare() {
        return fare;
    }
}
