/*
 * Holds account-style fields: id, username, full name, password and role, all strings. The
 * password can be set but this class has no getter for it, and role is free text with no fixed set
 * of values.
 */
package com.mitera.home.advsanaa.b;

public class Category {

    private String id;
    private String username;
    private String fullName;
    private String password;
    private String role;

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

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
