/*
 * Holds one exam result as five strings (subject, mark, mark comments, exam title and
 * description), filled through setters and read by DegreePaperAdapter to fill a row.
 */
package com.mitera.home.advsanaa.adapter2;

public class DegreePaper {

    /**
     * The mark is stored as text, so here it is shown as given and never parsed or range-checked.
     */
    private String examMark;

    private String subject,markComments,examTitle,examDescription;

    public String getExamMark() {
        return examMark;
    }

    public void setExamMark(String examMark) {
        this.examMark = examMark;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMarkComments() {
        return markComments;
    }

    public void setMarkComments(String markComments) {
        this.markComments = markComments;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }

    public String getExamDescription() {
        return examDescription;
    }

    public void setExamDescription(String examDescription) {
        this.examDescription = examDescription;
    }
}
