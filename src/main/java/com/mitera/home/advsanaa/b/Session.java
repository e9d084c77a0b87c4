/*
 * Mutable holder for a token, a URL and an active flag, each with a plain getter and setter;
 * active is false until set.
 */
package com.mitera.home.advsanaa.b;

public class Session {

    private String token;
    private String url;
    private boolean active;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
