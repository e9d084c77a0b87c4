/*
 * Plain data holder for an exam with ten String fields, each with a getter and a setter. Nothing
 * here validates or converts values.
 */
package com.mitera.home.advsanaa.adapter2;

public class Exam {

    /**
     * id is a String, so numeric ids are compared as text if callers compare them.
     */
    private String id;
    private String title;
    private String description;
    /**
     * date and time are separate unparsed Strings, kept apart rather than combined into one
     * timestamp.
     */
    private String date;
    private String subject;
    private String room;
    private String notes;
    private String time;
    private String teacher;
    /**
     * grade is free text, stored without any range or format check.
     */
    private String grade;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
