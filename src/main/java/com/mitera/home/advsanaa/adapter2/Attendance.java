/*
 * Holds one attendance row: identifying strings for id, username, full name and email, plus an int
 * image value.
 */
package com.mitera.home.advsanaa.adapter2;

public class Attendance {

    private String id;
    private String username;
    private String fullName;
    private String email;
    /**
     * An int rather than a String, so it defaults to 0 until setImage is called.
     */
    private int image;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
