/*
 * Carries five text values, including points and a from/to pair, all held as strings and read
 * through getters only, since the class has no setters or constructor arguments.
 */
package com.mitera.home.advsanaa.adapter2;

public class GradeRecord {

    private String name;
    private String description;
    private String points;
    private String from;
    private String to;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPoints() {
        return points;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
