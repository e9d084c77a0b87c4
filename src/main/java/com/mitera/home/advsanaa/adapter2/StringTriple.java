/*
 * Holds three independent string values with plain getters and setters; nothing links or
 * constrains them, and each stays null until its setter is called.
 */
package com.mitera.home.advsanaa.adapter2;

public class StringTriple {

    private String first;
    private String second;
    private String third;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }
}
