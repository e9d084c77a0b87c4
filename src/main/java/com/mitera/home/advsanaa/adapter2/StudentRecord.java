/*
 * Read-only id and name; no setter or constructor here assigns them.
 */
package com.mitera.home.advsanaa.adapter2;

public class StudentRecord {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
