/*
 * Read-only view of a lesson's title, grade, code and teacher. The class defines no setters or
 * constructor arguments that assign these fields.
 */
package com.mitera.home.advsanaa.adapter2;

public class Lesson {

    private String title;
    private String grade;
    private String code;
    private String teacher;

    public String getTitle() {
        return title;
    }

    public String getGrade() {
        return grade;
    }

    public String getCode() {
        return code;
    }

    public String getTeacher() {
        return teacher;
    }
}
