/*
 * Mutable record of a student's identity, contact details, age and average, stored as strings
 * except for an int age and a double average. Every field is read and written through its own
 * accessor except average, which has a setter but no getter in this class.
 */
package com.mitera.home.advsanaa.adapter2;

public class Student {

    private String id;
    private String name;
    private String family;
    /**
     * Holds the photo as whatever string the caller passes; the class neither loads nor checks it.
     */
    private String photo;
    private String phone;
    private String address;
    private String email;
    /**
     * Defaults to 0 until setAge is called, and setAge applies no range check.
     */
    private int age;
    private double average;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAverage(double average) {
        this.average = average;
    }
}
