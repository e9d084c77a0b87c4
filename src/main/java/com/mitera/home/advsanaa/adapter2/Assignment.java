/*
 * Plain data holder for one assignment's text fields, filled through setters and read through
 * getters. It does no validation or parsing.
 */
package com.mitera.home.advsanaa.adapter2;

public class Assignment {

    /**
     * Every field is a String, including grade and attachment, and each stays null until its
     * setter is called.
     */
    private String title;
    private String status;
    private String grade;
    private String teacher;
    private String className;
    private String description;
    private String subject;
    /**
     * startDate and endDate are stored as given text. Nothing here parses or compares them, so
     * ordering between them is not checked.
     */
    private String startDate;
    private String endDate;
    private String attachment;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * description can be set here but has no matching getter in this class.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }
}
