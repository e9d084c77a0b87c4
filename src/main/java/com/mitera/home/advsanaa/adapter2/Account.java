/*
 * Plain holder for an account's username, active flag and role, read and written only through
 * getters and setters. active is false until set.
 */
package com.mitera.home.advsanaa.adapter2;

public class Account {

    private String username;
    private boolean active;
    private String role;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
