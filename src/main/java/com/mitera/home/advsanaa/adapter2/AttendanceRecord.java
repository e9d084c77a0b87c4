/*
 * A plain holder for one attendance entry: the student's name, the attendance value, the date and
 * the subject, all as strings with getters and setters.
 */
package com.mitera.home.advsanaa.adapter2;

public class AttendanceRecord {

    private String studentName;
    private String attendance;
    private String date;
    private String subject;

    /**
     * All four fields stay null until their setters are called.
     */
    public AttendanceRecord(){

    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getAttendance() {
        return attendance;
    }

    public void setAttendance(String attendance) {
        this.attendance = attendance;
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

}
