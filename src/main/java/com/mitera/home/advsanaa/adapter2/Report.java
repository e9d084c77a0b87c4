/*
 * Large flat record for one person's account, personal, contact, class and education details,
 * mostly Strings set and read through accessors. Nothing here validates, parses or links fields.
 * Several similar values are held in independent fields, so setting one never updates its
 * counterpart.
 */
package com.mitera.home.advsanaa.adapter2;

public class Report {

    private String id;
    private String username;
    private String fullName;
    /**
     * imageId is an int with a setter but no getter here, and it defaults to 0.
     */
    private int imageId;
    private String loginStart;
    private String email;
    /**
     * password and rememberToken are plain String fields held in memory as given. Nothing here
     * hashes them or clears them after use.
     */
    private String password;
    private String rememberToken;
    private String role;
    /**
     * showMarksheet and activatedAcc are flags stored as Strings, so callers must compare their
     * text rather than test a boolean.
     */
    private String showMarksheet;
    private String activatedAcc;
    /**
     * birthday and birthDate are separate fields, so a value set through one setter is not visible
     * through the other getter.
     */
    private String birthday;
    private String gender;
    private String address;
    /**
     * phoneNo and mobileNo form one pair and phone and mobile form another. Each of the four
     * fields is independent.
     */
    private String phoneNo;
    private String mobileNo;
    private String photo;
    private String transport;
    private String hostel;
    /**
     * studentClass, studentAcademicYear, yearTitle and className are all independent Strings, so
     * any one can be set without the others.
     */
    private String studentClass;
    private String studentAcademicYear;
    private String yearTitle;
    private String className;
    private String nationalCode;
    private String fatherName;
    /**
     * age is an int that defaults to 0 and is never derived from birthDate or birthday here.
     */
    private int age;
    private String birthPlace;
    private String birthDate;
    private String phone;
    private String mobile;
    /**
     * The education, job, university, major, minor and year fields are unparsed text, and year is
     * a String rather than a number.
     */
    private String education;
    private String job;
    private String university;
    private String major;
    private String minor;
    private String year;
    /**
     * status is free text, and this class defines no set of allowed values.
     */
    private String status;

    /**
     * The getter returns the stored reference, which is null until setId is called.
     */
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

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getLoginStart() {
        return loginStart;
    }

    public void setLoginStart(String loginStart) {
        this.loginStart = loginStart;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRememberToken() {
        return rememberToken;
    }

    public void setRememberToken(String rememberToken) {
        this.rememberToken = rememberToken;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getShowMarksheet() {
        return showMarksheet;
    }

    public void setShowMarksheet(String showMarksheet) {
        this.showMarksheet = showMarksheet;
    }

    public String getActivatedAcc() {
        return activatedAcc;
    }

    public void setActivatedAcc(String activatedAcc) {
        this.activatedAcc = activatedAcc;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public String getHostel() {
        return hostel;
    }

    public void setHostel(String hostel) {
        this.hostel = hostel;
    }

    public String getStudentClass() {
        return studentClass;
    }

    public void setStudentClass(String studentClass) {
        this.studentClass = studentClass;
    }

    public String getStudentAcademicYear() {
        return studentAcademicYear;
    }

    public void setStudentAcademicYear(String studentAcademicYear) {
        this.studentAcademicYear = studentAcademicYear;
    }

    public String getYearTitle() {
        return yearTitle;
    }

    public void setYearTitle(String yearTitle) {
        this.yearTitle = yearTitle;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getNationalCode() {
        return nationalCode;
    }

    public void setNationalCode(String nationalCode) {
        this.nationalCode = nationalCode;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    /**
     * Returns 0 when setAge was never called, which a caller cannot tell apart from an age of
     * zero.
     */
    public int getAge() {
        return age;
    }

    /**
     * No range check is applied, so negative or very large ages are stored unchanged.
     */
    public void setAge(int age) {
        this.age = age;
    }

    public String getBirthPlace() {
        return birthPlace;
    }

    public void setBirthPlace(String birthPlace) {
        this.birthPlace = birthPlace;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getUniversity() {
        return university;
    }

    public void setUniversity(String university) {
        this.university = university;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    /**
     * year holds text, so callers comparing years must parse it themselves.
     */
    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
