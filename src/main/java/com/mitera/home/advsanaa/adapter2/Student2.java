/*
 * Mutable student record pairing a login name and a display name with a class name, a class id and
 * an integer image id. Fields start as null, or 0 for imageId, and setters store values without
 * checks.
 */
package com.mitera.home.advsanaa.adapter2;

public class Student2 {

    private String id;
    private String username;
    private String fullName;
    private String className;
    /**
     * Stored as an int, unlike the string ids, so an unset value reads as 0.
     */
    private int imageId;
    /**
     * Kept alongside className; the class does not check that the two agree.
     */
    private String classId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }
}
