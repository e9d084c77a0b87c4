/*
 * Mutable holder of an int type, a message and a date kept as text, each set and read directly;
 * type starts at 0 and the others at null.
 */
package com.mitera.home.advsanaa.b;

public class Settings {

    private int type;
    private String message;
    private String date;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
