/*
 * Plain data holder for a person's profile with ten String fields, filled through setters. phone
 * has a setter but no getter in this class, while every other field has both.
 */
package com.mitera.home.advsanaa.adapter2;

public class Profile {

    private String name;
    private String family;
    /**
     * nationalCode is free text, and nothing here checks its length or digits.
     */
    private String nationalCode;
    /**
     * birthDate is stored as given, with no parsing or age calculation.
     */
    private String birthDate;
    private String address;
    private String phone;
    private String email;
    private String fatherName;
    private String nationality;
    private String gender;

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

    public String getNationalCode() {
        return nationalCode;
    }

    public void setNationalCode(String nationalCode) {
        this.nationalCode = nationalCode;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Stores the phone value. This class offers no getter that reads it back.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
