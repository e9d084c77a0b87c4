/*
 * Plain data holder for an event's title, place, times, organizer, category and description, all
 * Strings set and read through accessors.
 */
package com.mitera.home.advsanaa.adapter2;

public class Event {

    private String title;
    private String place;
    /**
     * startTime and endTime are unparsed Strings, so no check here ensures the end comes after the
     * start.
     */
    private String startTime;
    private String endTime;
    private String organizer;
    private String category;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
