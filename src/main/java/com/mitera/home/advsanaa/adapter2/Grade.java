/*
 * Plain holder for one grade band: name, description, points and the from and to bounds, all
 * Strings with getters and setters.
 */
package com.mitera.home.advsanaa.adapter2;

public class Grade {

    private String gradeName;
    private String gradeDescription;
    private String gradePoints;
    /**
     * gradeFrom and gradeTo are kept as text, so nothing here checks that from is below to or that
     * either is numeric.
     */
    private String gradeFrom;
    private String gradeTo;

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getGradeDescription() {
        return gradeDescription;
    }

    public void setGradeDescription(String gradeDescription) {
        this.gradeDescription = gradeDescription;
    }

    public String getGradePoints() {
        return gradePoints;
    }

    public void setGradePoints(String gradePoints) {
        this.gradePoints = gradePoints;
    }

    public String getGradeFrom() {
        return gradeFrom;
    }

    public void setGradeFrom(String gradeFrom) {
        this.gradeFrom = gradeFrom;
    }

    public String getGradeTo() {
        return gradeTo;
    }

    public void setGradeTo(String gradeTo) {
        this.gradeTo = gradeTo;
    }
}
