/*
 * Plain holder describing one course: title, code, room, teacher and schedule, each a String with
 * a getter and a setter.
 */
package com.mitera.home.advsanaa.adapter2;

public class Course {

    private String title;
    private String code;
    private String room;
    private String teacher;
    /**
     * schedule is free text, and nothing here parses it into times.
     */
    private String schedule;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }
}
