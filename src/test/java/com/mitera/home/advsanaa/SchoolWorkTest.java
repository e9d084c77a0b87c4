/*
 * Covers the admin's timetable, grade level, exam, exam mark, study material, assignment and
 * library screens, checking what each form writes to the backend tables and what each list shows.
 * Forms are driven through helpers: select sets a spinner and settles, dialogWith finds the newest
 * showing dialog holding a given view, pickDeadline and pickClass fill the assignment dialog's
 * date and class pickers, and row builds expected result rows to compare with backend.query.
 * Validation tests press save with fields left empty and expect one toast per missing field, in
 * order. Failure tests stop the backend, sometimes only at the n-th background task through
 * stopBackendAtTask, and expect the network error toast while forms stay open.
 */
package com.mitera.home.advsanaa;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.fragments.AddBookFragment;
import com.mitera.home.advsanaa.fragments.ExamMarksFragment;
import com.mitera.home.advsanaa.fragments.GradeLevelFragment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import backend.SchoolBackend;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Timetable, grade levels, exams and their marks, scholastic bag, school work and library, as admin. */
public class SchoolWorkTest extends AppTest {

    // ------------------------------------------------------------------ 1. timetable

    @Test
    public void timetableShowsADayOfAClassAndAdminAddsALesson() {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_scholastic_tables).getView();
        // Position 0 of these spinners is the unselected state, as the validation test below
        // shows, so position 1 is the first class and the first day.
        select(screen, R.id.Sp_ClassesForTable, 1);
        select(screen, R.id.Sp_SubjectTable, 2);
        click(screen.findViewById(R.id.btn_ViewTable));
        // The timetable list alternates a lesson label and that lesson's subject, so two lessons
        // give four texts.
        assertEquals(asList(main.getString(R.string.Frist), "English", main.getString(R.string.theSecond), "Mathematics"),
                texts(dialogWith(R.id.lv_table).findViewById(R.id.lv_table)));
        // Closes the timetable dialog before the add dialog is opened.
        click(dialogWith(R.id.lv_table), R.id.btn_table);

        click(screen.findViewById(R.id.btn_AddTableClass));
        Dialog add = dialogWith(R.id.Sp_SubjectsTable);
        // Subject position 2 and lesson position 3 are stored as subject_id 2 and lesson 3, for
        // class 1 on day 1.
        select(add.findViewById(R.id.Sp_SubjectsTable), 2);
        select(add.findViewById(R.id.Sp_LessonTable), 3);
        click(add, R.id.btn_AddSubjectToTable);
        // Exactly one timetable row for that class, day and lesson holds the chosen subject.
        assertEquals(asList(row("subject_id", 2)), backend.query("SELECT subject_id FROM timetable"
                + " WHERE class_id = 1 AND day_of_week = 1 AND lesson = 3"));
    }

    @Test
    public void timetableAsksForClassDaySubjectAndLesson() {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_scholastic_tables).getView();
        click(screen.findViewById(R.id.btn_ViewTable));
        // Each press names the first missing choice: class, then day, then in the add dialog
        // subject, then lesson.
        assertEquals(main.getString(R.string.selectClass), toast());
        select(screen, R.id.Sp_ClassesForTable, 1);
        click(screen.findViewById(R.id.btn_AddTableClass));
        assertEquals(main.getString(R.string.selectDay), toast());
        select(screen, R.id.Sp_SubjectTable, 1);
        click(screen.findViewById(R.id.btn_AddTableClass));
        Dialog add = dialogWith(R.id.Sp_SubjectsTable);
        click(add, R.id.btn_AddSubjectToTable);
        assertEquals(main.getString(R.string.selectSubject), toast());
        select(add.findViewById(R.id.Sp_SubjectsTable), 1);
        click(add, R.id.btn_AddSubjectToTable);
        assertEquals(main.getString(R.string.selectLesson), toast());
        // The seven seeded timetable rows are unchanged, so no partial lesson was saved.
        assertEquals(7, backend.query("SELECT id FROM timetable").size());
    }

    // ------------------------------------------------------------------ 2. grade levels

    @Test
    public void gradeLevelsAreListedAndAdminAddsOne() {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_Level_grades).getView();
        assertTrue(shows(screen, "Very good"));
        menu(main, R.id.Add_gradeLevels);
        // The add menu item puts the grade form into the frame in place of the list.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof GradeLevelFragment);
        type(main, R.id.edit_gradeName, "D");
        type(main, R.id.edit_gradeDescription, "Pass");
        type(main, R.id.edit_gradePoints, "1");
        type(main, R.id.edit_gradeFrom, "50");
        type(main, R.id.edit_gradeTo, "64");
        click(main, R.id.btn_add_GradeLevels);
        // The backend's reply text is shown as the toast; trim drops the whitespace around it.
        assertEquals("success", toast().trim());
        // All four fields come back as strings, points and bounds included.
        assertEquals(asList(row("grade_description", "Pass", "grade_points", "1", "grade_from", "50", "grade_to", "64")),
                backend.query("SELECT grade_description, grade_points, grade_from, grade_to FROM grade_levels"
                        + " WHERE grade_name = 'D'"));
    }

    @Test
    public void gradeLevelAsksForEachEmptyFieldInTurn() {
        MainActivity main = loginAs("admin");
        open(main, R.id.item_Level_grades);
        menu(main, R.id.Add_gradeLevels);
        int[] fields = {R.id.edit_gradeName, R.id.edit_gradeDescription, R.id.edit_gradePoints, R.id.edit_gradeFrom,
                R.id.edit_gradeTo};
        int[] names = {R.string.Level, R.string.gradeDescription, R.string.GradeLevel, R.string.fromgrade, R.string.ToGrade};
        // Each press names the next empty field in form order; the field is then filled with "1"
        // so the next press moves on. The last field is filled but never submitted.
        for (int i = 0; i < fields.length; i++) {
            click(main, R.id.btn_add_GradeLevels);
            assertEquals(main.getString(R.string.PleaseEnter) + " " + main.getString(names[i]), toast());
            type(main, fields[i], "1");
        }
        // Still the three seeded grade levels, so no refused press saved anything.
        assertEquals(3, backend.query("SELECT id FROM grade_levels").size());
    }

    // ------------------------------------------------------------------ 3. exams

    @Test
    public void examsAreListedSearchedAndDeleted() throws Exception {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_List_exams).getView();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_examList);
        assertTrue(shows(list, "Midterm") && shows(list, "Final"));
        // The search menu item makes the hidden search field visible.
        menu(main, R.id.search_examList);
        EditText search = (EditText) screen.findViewById(R.id.edit_search_examList);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("fin");
        // "fin" matches only Final, and the filter runs after the text change, so the test waits
        // for Midterm to leave.
        until(() -> !shows(list, "Midterm"));
        assertTrue(shows(list, "Final"));
        // deleted while the search shows it alone: the full list loses that exam only
        click(rowShowing(list, "Final").findViewById(R.id.btn_delete_examlist));
        // button1 is the confirmation dialog's positive button.
        click(dialog(), android.R.id.button1);
        assertTrue(backend.query("SELECT id FROM exams WHERE id = 2").isEmpty());
        // Clearing the search restores the full list, which must not hold the exam deleted from
        // the filtered one.
        search.setText("");
        until(() -> shows(list, "Midterm"));
        assertFalse(shows(list, "Final"));

        // The remaining exam is deleted from the unfiltered list; the list is looked up again from
        // the screen before the check.
        click(rowShowing(list, "Midterm").findViewById(R.id.btn_delete_examlist));
        click(dialog(), android.R.id.button1);
        assertTrue(backend.query("SELECT id FROM exams WHERE id = 1").isEmpty());
        assertFalse(shows(screen.findViewById(R.id.recyclerview_examList), "Midterm"));
    }

    @Test
    public void examRowEntersAndEditsTheMarksOfAClassSubject() {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_List_exams).getView();
        click(rowShowing((RecyclerView) screen.findViewById(R.id.recyclerview_examList), "Midterm")
                .findViewById(R.id.btn_viewDegree_examlist));
        Dialog choose = dialogWith(R.id.Sp_ClassesForExam);
        select(choose.findViewById(R.id.Sp_ClassesForExam), 1);
        Spinner subjects = (Spinner) choose.findViewById(R.id.Sp_SubjectExam);
        // The spinner reports as many entries as its adapter, so every subject is offered.
        assertEquals(subjects.getAdapter().getCount(), subjects.getCount());
        select(subjects, 1);
        click(choose, R.id.btn_AddEditExam);

        Dialog marks = dialogWith(R.id.lv_editExam);
        ListView rows = (ListView) marks.findViewById(R.id.lv_editExam);
        // Each student row gives its name, mark, points and comment, in that order.
        assertEquals(asList("Sara Mohammed", "95", "10", "Excellent", "Omar Khaled", "78", "9", "Good"), texts(rows));
        ((EditText) rows.getChildAt(1).findViewById(R.id.edit_ExamDegree)).setText("80");
        ((EditText) rows.getChildAt(1).findViewById(R.id.edit_markComments)).setText("Better");
        // Only the second row was edited, yet both rows are saved, the first keeping its mark and
        // comment.
        click(marks, R.id.btn_EditExam);
        assertEquals(asList(row("student_id", 4, "exam_mark", "95", "mark_comments", "Excellent"),
                row("student_id", 5, "exam_mark", "80", "mark_comments", "Better")),
                backend.query("SELECT student_id, exam_mark, mark_comments FROM exam_marks"
                        + " WHERE exam_id = 1 AND subject_id = 1 ORDER BY student_id"));
    }

    // ------------------------------------------------------------------ 4. exam marks

    @Test
    public void examMarksAreEnteredForAClassSubjectAndExam() {
        // Subject position 2 has no marks yet, so this takes the insert path.
        ListView rows = marksOfClass1Midterm(loginAs("admin"), 2);
        assertTrue(shows(rows, "Sara Mohammed") && shows(rows, "Omar Khaled"));
        ((EditText) rows.getChildAt(0).findViewById(R.id.edit_examMark)).setText("70");
        ((EditText) rows.getChildAt(1).findViewById(R.id.edit_examMark)).setText("65");
        click(dialogWith(R.id.lv_degree), R.id.btn_InsertUpdate);
        // Ordered by student id, the first row's mark goes to student 4 and the second's to
        // student 5.
        assertEquals(asList(row("student_id", 4, "exam_mark", "70"), row("student_id", 5, "exam_mark", "65")),
                backend.query("SELECT student_id, exam_mark FROM exam_marks WHERE exam_id = 1 AND subject_id = 2"
                        + " AND class_id = 1 ORDER BY student_id"));
    }

    @Test
    public void examMarksAlreadyEnteredAreReplaced() {
        // Subject position 1 already holds seeded marks, so saving replaces them instead of adding
        // rows.
        ListView rows = marksOfClass1Midterm(loginAs("admin"), 1);
        ((EditText) rows.getChildAt(0).findViewById(R.id.edit_examMark)).setText("96");
        ((EditText) rows.getChildAt(1).findViewById(R.id.edit_examMark)).setText("79");
        click(dialogWith(R.id.lv_degree), R.id.btn_InsertUpdate);
        // Each student still has a single row, now with the new mark.
        assertEquals(asList(row("student_id", 4, "exam_mark", "96"), row("student_id", 5, "exam_mark", "79")),
                backend.query("SELECT student_id, exam_mark FROM exam_marks WHERE exam_id = 1 AND subject_id = 1"
                        + " ORDER BY student_id"));
    }

    @Test
    public void examMarksAskForClassSubjectExamAndAMark() {
        MainActivity main = loginAs("admin");
        open(main, R.id.item_List_exams);
        menu(main, R.id.Add_degree);
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        int[] spinners = {R.id.Sp_ChooseClass, R.id.Sp_Subject, R.id.Sp_Exam};
        int[] checks = {R.string.selectClass, R.string.selectSubject, R.string.selectExam};
        // Each press of Select names the first unchosen spinner, which is then set to its first
        // real entry.
        for (int i = 0; i < checks.length; i++) {
            click(screen.findViewById(R.id.btn_Select));
            assertEquals(main.getString(checks[i]), toast());
            select(screen, spinners[i], 1);
        }
        click(screen.findViewById(R.id.btn_Select));
        // only the last student gets a mark: the first one's is still empty, so nothing is saved
        List<Map<String, Object>> before = backend.query("SELECT * FROM exam_marks ORDER BY id");
        ListView rows = (ListView) dialogWith(R.id.lv_degree).findViewById(R.id.lv_degree);
        ((EditText) rows.getChildAt(1).findViewById(R.id.edit_examMark)).setText("65");
        click(dialogWith(R.id.lv_degree), R.id.btn_InsertUpdate);
        // The first row's empty mark stops the save with this toast, and the mark rows stay
        // identical.
        assertEquals(main.getString(R.string.EnterDegreeNumber), toast());
        assertEquals(before, backend.query("SELECT * FROM exam_marks ORDER BY id"));
    }

    // ------------------------------------------------------------------ 5. scholastic bag

    @Test
    public void scholasticBagIsListedSearchedAndDeleted() throws Exception {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_Scholastic_bag).getView();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_ScholasticBag);
        // "sch" matches only School rules, and the filter runs after the text change.
        assertTrue(shows(list, "Addition worksheet") && shows(list, "School rules"));
        ((EditText) screen.findViewById(R.id.edit_search_ScholasticBag)).setText("sch");
        until(() -> !shows(list, "Addition worksheet"));
        assertTrue(shows(list, "School rules"));

        ((EditText) screen.findViewById(R.id.edit_search_ScholasticBag)).setText("");
        until(() -> shows(list, "Addition worksheet"));
        // With the search cleared both rows show again before School rules is deleted.
        click(rowShowing(list, "School rules").findViewById(R.id.btn_delete_ScholasticBag));
        click(dialog(), android.R.id.button1);
        assertTrue(backend.query("SELECT id FROM study_materials WHERE id = 2").isEmpty());
        // The list is read again from the screen; the deleted material is gone.
        assertFalse(shows(screen.findViewById(R.id.recyclerview_ScholasticBag), "School rules"));
    }

    @Test
    public void scholasticBagDownloadsAMaterialIntoTheDevice() throws Exception {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_Scholastic_bag).getView();
        click(rowShowing((RecyclerView) screen.findViewById(R.id.recyclerview_ScholasticBag), "Addition worksheet")
                .findViewById(R.id.btn_download_ScholasticBag));
        // Confirming the download stores the file; assertDownloaded compares it with the served
        // copy.
        click(dialog(), android.R.id.button1);
        assertDownloaded("studyMaterial", "addition_worksheet.pdf");
    }

    // ------------------------------------------------------------------ 6. school work

    @Test
    public void schoolWorkIsListedAndSearched() throws Exception {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_School_work).getView();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_SchoolAssignment);
        // Rows show each assignment's title and its teacher's name.
        assertTrue(shows(list, "Addition exercises") && shows(list, "Reading summary") && shows(list, "Ahmed Hassan"));
        ((EditText) screen.findViewById(R.id.edit_search_SchoolAssignment)).setText("read");
        // "read" matches only the reading assignment.
        until(() -> !shows(list, "Addition exercises"));
        assertTrue(shows(list, "Reading summary"));
    }

    @Test
    public void schoolWorkIsAddedWithClassSubjectAndDeadline() {
        MainActivity main = loginAs("admin");
        // In the filled form, class row 1 is class 2, subject position 1 is subject 1 taught by
        // teacher 1, and month index 0 is saved as month 01.
        Dialog add = newSchoolWorkFilledIn(main);
        click(add, R.id.btn_EditAssig);
        // One joined row proves both the assignment and its single class link were saved.
        assertEquals(asList(row("subject_id", 1, "teacher_id", 1, "assign_details", "Learn the table of 3",
                "assign_deadline", "2025-01-15", "class_id", 2)),
                backend.query("SELECT a.subject_id, a.teacher_id, a.assign_details, a.assign_deadline, c.class_id"
                        + " FROM assignments a JOIN assignment_classes c ON c.assignment_id = a.id"
                        + " WHERE a.assign_title = 'Multiplication table'"));
    }

    @Test
    public void schoolWorkAddAsksForEachFieldInTurn() {
        MainActivity main = loginAs("admin");
        open(main, R.id.item_School_work);
        menu(main, R.id.Add_Assignment);
        Dialog add = dialogWith(R.id.btn_EditAssig);
        int[] checks = {R.string.InsertAssignmentTitle, R.string.InsertAssignmentDetails,
                R.string.InsertAssignmentDeadline, R.string.selectClass, R.string.selectSubject};
        // Each press names the next missing field; the loop fills title, details, deadline and
        // class in turn but never a subject, so the last press is refused too.
        for (int i = 0; i < checks.length; i++) {
            click(add, R.id.btn_EditAssig);
            assertEquals(main.getString(checks[i]), toast());
            if (i == 0) ((EditText) add.findViewById(R.id.edit_AssignTitle)).setText("Title");
            if (i == 1) ((EditText) add.findViewById(R.id.edit_assignmentDetails)).setText("Details");
            if (i == 2) pickDeadline(add, 2025, 5, 1);
            if (i == 3) pickClass(add, 0);
        }
        // Still the two seeded assignments.
        assertEquals(2, backend.query("SELECT id FROM assignments").size());
    }

    @Test
    public void schoolWorkIsEditedAndStaysListed() {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_School_work).getView();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_SchoolAssignment);
        click(rowShowing(list, "Addition exercises").findViewById(R.id.btn_edit_SchoolAssignment));
        Dialog edit = dialogWith(R.id.btn_EditAssig);
        // The edit dialog opens showing the stored deadline.
        assertEquals("2024-11-10", text(edit, R.id.txt_AssignDeadLine));
        ((EditText) edit.findViewById(R.id.edit_AssignTitle)).setText("Addition and subtraction");
        // Month index 1 is saved as month 02.
        pickDeadline(edit, 2025, 1, 3);
        pickClass(edit, 1);
        // With subject position 2 the saved teacher_id becomes 2 along with subject_id 2.
        select(edit.findViewById(R.id.Sp_SubjectAssig), 2);
        click(edit, R.id.btn_EditAssig);
        assertEquals(asList(row("assign_title", "Addition and subtraction", "subject_id", 2, "teacher_id", 2,
                "assign_deadline", "2025-02-03", "class_id", 2)),
                backend.query("SELECT a.assign_title, a.subject_id, a.teacher_id, a.assign_deadline, c.class_id"
                        + " FROM assignments a JOIN assignment_classes c ON c.assignment_id = a.id WHERE a.id = 1"));
        // The list is looked up again after the save before its rows are read.
        list = (RecyclerView) screen.findViewById(R.id.recyclerview_SchoolAssignment);
        View edited = rowShowing(list, "Addition and subtraction");
        // The edited row shows the new subject's name and deadline, and the other assignment is
        // still listed.
        assertTrue(shows(edited, "Science") && shows(edited, "2025-02-03") && shows(list, "Reading summary"));
    }

    @Test
    public void schoolWorkIsDeleted() {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_School_work).getView();
        click(rowShowing((RecyclerView) screen.findViewById(R.id.recyclerview_SchoolAssignment), "Reading summary")
                .findViewById(R.id.btn_delete_SchoolAssignment));
        click(dialog(), android.R.id.button1);
        // Assignment 2 is gone from the backend once the confirmation is accepted.
        assertTrue(backend.query("SELECT id FROM assignments WHERE id = 2").isEmpty());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_SchoolAssignment);
        // The deleted assignment leaves the list while the other one stays.
        assertTrue(shows(list, "Addition exercises") && !shows(list, "Reading summary"));
    }

    // ------------------------------------------------------------------ 7. library

    @Test
    public void libraryIsListedSearchedAndShowsABooksDetails() throws Exception {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_library).getView();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        assertTrue(shows(list, "Mathematics for Grade 1") && shows(list, "Short Stories"));
        menu(main, R.id.search_book);
        EditText search = (EditText) screen.findViewById(R.id.edit_search_book);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("short");
        // "short" matches only the story book.
        until(() -> !shows(list, "Mathematics for Grade 1"));

        // Tapping the card opens the details dialog, found by its status view.
        click(rowShowing(list, "Short Stories").findViewById(R.id.cv));
        Dialog details = dialogWith(R.id.txt_statu_book);
        // The details show the book's state and description from the backend.
        assertTrue(shows(details.getWindow().getDecorView(), "Borrowed"));
        assertTrue(shows(details.getWindow().getDecorView(), "A collection of short stories for young readers"));
    }

    @Test
    public void libraryBookIsAddedAndEditedByAdmin() {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_library).getView();
        menu(main, R.id.Add_book);
        // The add menu item opens the book form in the frame.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof AddBookFragment);
        type(main, R.id.edit_BookName, "Atlas");
        type(main, R.id.edit_BookDescription, "World maps");
        type(main, R.id.edit_BookAuthor, "Geo team");
        type(main, R.id.edit_BookPrice, "40");
        type(main, R.id.edit_BookType, "Reference");
        type(main, R.id.edit_BookFile, "atlas.pdf");
        type(main, R.id.edit_BookStatus, "Available");
        click(main, R.id.btn_add_edit_Book);
        // Every field is saved as typed, the price as a string.
        assertEquals(asList(row("book_description", "World maps", "book_author", "Geo team", "book_price", "40",
                "book_type", "Reference", "book_file", "atlas.pdf", "book_state", "Available")),
                backend.query("SELECT book_description, book_author, book_price, book_type, book_file, book_state"
                        + " FROM books WHERE book_name = 'Atlas'"));

        // Reopening the library loads the list again before another book is edited.
        screen = open(main, R.id.item_library).getView();
        click(rowShowing((RecyclerView) screen.findViewById(R.id.recyclerview), "Short Stories").findViewById(R.id.btn_edit));
        // settle lets the edit form fill in with the stored book.
        settle();
        // The form is prefilled with the book's stored state.
        assertEquals("Borrowed", ((EditText) main.findViewById(R.id.edit_BookStatus)).getText().toString());
        type(main, R.id.edit_BookStatus, "Available");
        click(main, R.id.btn_add_edit_Book);
        // Only the state changes; name and author keep their stored values.
        assertEquals(asList(row("book_name", "Short Stories", "book_author", "Various", "book_state", "Available")),
                backend.query("SELECT book_name, book_author, book_state FROM books WHERE id = 2"));
    }

    @Test
    public void libraryBookIsDeleted() {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_library).getView();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        // deleted while a search shows it alone: the full list loses that book only
        menu(main, R.id.search_book);
        EditText search = (EditText) screen.findViewById(R.id.edit_search_book);
        search.setText("short");
        until(() -> !shows(list, "Mathematics for Grade 1"));
        // The row is looked up again from the screen after the search.
        click(rowShowing((RecyclerView) screen.findViewById(R.id.recyclerview), "Short Stories")
                .findViewById(R.id.btn_delete));
        click(dialog(), android.R.id.button1);
        assertTrue(backend.query("SELECT id FROM books WHERE id = 2").isEmpty());
        // Clearing the search restores the full list, without the deleted book.
        search.setText("");
        until(() -> shows(list, "Mathematics for Grade 1"));
        assertFalse(shows(screen.findViewById(R.id.recyclerview), "Short Stories"));
    }

    @Test
    public void libraryDownloadsABookIntoTheDevice() throws Exception {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_library).getView();
        click(rowShowing((RecyclerView) screen.findViewById(R.id.recyclerview), "Mathematics for Grade 1")
                .findViewById(R.id.btn_download));
        click(dialog(), android.R.id.button1);
        // The folder name is passed as the app writes it; assertDownloaded reads the served file
        // from books/ for any folder other than studyMaterial.
        assertDownloaded("المكتبة", "math_grade1.pdf");
    }

    // ------------------------------------------------------------------ helpers

    /** Exam marks (options menu of the exams): class 1, the subject at this position, Midterm; the students' rows. */
    private static ListView marksOfClass1Midterm(MainActivity main, int subjectPos) {
        // Opens exam marks from the exams menu, picks class 1 and the first exam at position 1 and
        // the subject at subjectPos, then Select opens the dialog of students' mark rows.
        open(main, R.id.item_List_exams);
        menu(main, R.id.Add_degree);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof ExamMarksFragment);
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        select(screen, R.id.Sp_ChooseClass, 1);
        select(screen, R.id.Sp_Subject, subjectPos);
        select(screen, R.id.Sp_Exam, 1);
        click(screen.findViewById(R.id.btn_Select));
        return (ListView) dialogWith(R.id.lv_degree).findViewById(R.id.lv_degree);
    }

    private static void select(View root, int spinnerId, int position) {
        // Finds the spinner under root, then selects as below.
        select(root.findViewById(spinnerId), position);
    }

    private static void select(View spinner, int position) {
        ((Spinner) spinner).setSelection(position);
        // settle lets the selection listener run, which may load a dependent spinner, before the
        // next step reads it.
        settle();
    }

    /** The latest dialog still shown that holds a view with this id. */
    private static Dialog dialogWith(int id) {
        // Shown dialogs are searched newest first, skipping closed ones, so a later dialog wins
        // over an earlier one holding the same view id.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        // Fails with the id when no showing dialog holds it.
        throw new AssertionError("no dialog shows " + id);
    }

    /** In an assignment dialog: the deadline through its date dialog (month 0-based, as DatePicker has it). */
    private static void pickDeadline(Dialog assignment, int year, int month, int day) {
        // Tapping the deadline text opens the date dialog; its Select writes the picked date back
        // to the assignment dialog.
        click(assignment, R.id.txt_AssignDeadLine);
        Dialog date = dialogWith(R.id.datePickerFromdate);
        pickDate(date, R.id.datePickerFromdate, year, month, day);
        click(date, R.id.btn_selectDate);
    }

    /** In an assignment dialog: ticks the class at this row of its class dialog. */
    private static void pickClass(Dialog assignment, int index) {
        // Opens the class picker, ticks the checkbox of the given row, and closes the picker with
        // Select.
        click(assignment, R.id.txt_selectClass);
        Dialog classes = dialogWith(R.id.listView1);
        ((ListView) classes.findViewById(R.id.listView1)).getChildAt(index).findViewById(R.id.cb_select).performClick();
        click(classes, R.id.btn_Select);
    }

    private static void assertDownloaded(String folder, String name) throws Exception {
        // The app stores downloads under School/Upload/ and the folder name on external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "School/Upload/" + folder + "/" + name);
        // On failure the message is the latest toast, which tells why no file was written.
        assertTrue(toast(), file.isFile());
        // Only studyMaterial maps to a served folder of the same name; every other folder is read
        // from books/.
        String path = "backend/files/app/uploads/" + (folder.equals("studyMaterial") ? "studyMaterial/" : "books/") + name;
        try (InputStream in = SchoolBackend.class.getClassLoader().getResourceAsStream(path)) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }

    /**
     * Builds an expected result row from column and value pairs; LinkedHashMap keeps the given
     * column order in failure messages, while map equality ignores order. Arguments must come in
     * pairs, or the last index is out of range.
     */
    private static Map<String, Object> row(Object... columnsAndValues) {
        Map<String, Object> row = new java.util.LinkedHashMap<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        return row;
    }

    @Test
    public void examSearchAfterTheListFailedToLoadDoesNotStop() {
        MainActivity main = loginAs("admin");
        backend.stop();
        // The list request fails as the screen opens.
        View screen = open(main, R.id.item_List_exams).getView();
        ((EditText) screen.findViewById(R.id.edit_search_examList)).setText("fin");
        // The search over the unloaded list must settle without failing and show no exam.
        settle();
        assertFalse(shows(screen, "Final"));
    }

    @Test
    public void scholasticBagAndSchoolWorkShowTheNetworkErrorWhenTheBackendIsDown() {
        MainActivity main = loginAs("admin");
        backend.stop();
        // the lists' requests end after the screens are built, as on a device
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        int[][] screens = {{R.id.item_Scholastic_bag, R.id.recyclerview_ScholasticBag, R.id.edit_search_ScholasticBag},
                {R.id.item_School_work, R.id.recyclerview_SchoolAssignment, R.id.edit_search_SchoolAssignment}};
        for (int[] ids : screens) {
            ShadowToast.reset();
            View screen = open(main, ids[0]).getView();
            // The failed list load shows the toast after the executor runs, so the test waits for
            // it.
            until(() -> main.getString(R.string.NetworkError).equals(toast()));
            // The failed load leaves no dialog showing.
            assertFalse(dialog().isShowing());
            ((EditText) screen.findViewById(ids[2])).setText("read");
            settle();
            // The search over the unloaded list leaves it without rows.
            assertEquals(0, ((RecyclerView) screen.findViewById(ids[1])).getChildCount());
        }
    }

    @Test
    public void scholasticBagDeleteWithTheBackendDownShowsTheNetworkError() {
        MainActivity main = loginAs("admin");
        // The list loads before the stop, so only the delete fails.
        View screen = open(main, R.id.item_Scholastic_bag).getView();
        backend.stop();
        click(rowShowing((RecyclerView) screen.findViewById(R.id.recyclerview_ScholasticBag), "School rules")
                .findViewById(R.id.btn_delete_ScholasticBag));
        click(dialog(), android.R.id.button1);
        assertEquals(main.getString(R.string.NetworkError), toast());
    }

    // ------------------------------------------------------------------ failed requests

    @Test
    public void examMarksStayInTheirDialogAndTheErrorIsShownWhenTheSaveFails() {
        MainActivity main = loginAs("admin");
        String error = main.getString(R.string.NetworkError);
        ListView rows = marksOfClass1Midterm(main, 2);
        ((EditText) rows.getChildAt(0).findViewById(R.id.edit_examMark)).setText("70");
        ((EditText) rows.getChildAt(1).findViewById(R.id.edit_examMark)).setText("65");
        Dialog marks = dialogWith(R.id.lv_degree);
        // the count of saved marks comes back, then the backend stops before the marks are sent
        stopBackendAtTask(2);
        // With the backend stopped at the second task the save shows the error, and the dialog and
        // the typed marks stay.
        click(marks, R.id.btn_InsertUpdate);
        assertEquals(error, toast());
        assertTrue(marks.isShowing());
        assertEquals("70", ((EditText) rows.getChildAt(0).findViewById(R.id.edit_examMark)).getText().toString());
        // pressed again with the backend down: the count fails and the marks stay
        org.robolectric.shadows.ShadowToast.reset();
        // This time the first request, the count, fails as well.
        click(marks, R.id.btn_InsertUpdate);
        assertEquals(error, toast());
        assertTrue(marks.isShowing());
        // back up, but the exam was deleted meanwhile: the server fails the save with an error status
        startBackend();
        // With the exam deleted the server answers the save with an error status, which must show
        // the same toast.
        backend.query("DELETE FROM exams WHERE id = 1");
        org.robolectric.shadows.ShadowToast.reset();
        click(marks, R.id.btn_InsertUpdate);
        assertEquals(error, toast());
        assertTrue(marks.isShowing());
    }

    @Test
    public void examMarksShowTheErrorWhenTheCountOrTheScreenCannotBeLoaded() {
        MainActivity main = loginAs("admin");
        String error = main.getString(R.string.NetworkError);
        open(main, R.id.item_List_exams);
        menu(main, R.id.Add_degree);
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        select(screen, R.id.Sp_ChooseClass, 1);
        select(screen, R.id.Sp_Subject, 2);
        select(screen, R.id.Sp_Exam, 1);
        // the students come, then the backend stops: the count of saved marks is never loaded
        stopBackendAtTask(2);
        // The marks dialog still opens with the students, but the toast reports the failed count.
        click(screen.findViewById(R.id.btn_Select));
        assertEquals(error, toast());
        Dialog marks = dialogWith(R.id.lv_degree);
        ListView rows = (ListView) marks.findViewById(R.id.lv_degree);
        ((EditText) rows.getChildAt(0).findViewById(R.id.edit_examMark)).setText("70");
        ((EditText) rows.getChildAt(1).findViewById(R.id.edit_examMark)).setText("65");
        org.robolectric.shadows.ShadowToast.reset();
        // Saving without a loaded count fails too and keeps the dialog open.
        click(marks, R.id.btn_InsertUpdate);
        assertEquals(error, toast());
        assertTrue(marks.isShowing());
        // the screen opened again with the backend down
        org.robolectric.shadows.ShadowToast.reset();
        // Reopening the form with the backend still down shows the toast, and the exam marks form
        // stays in the frame.
        menu(main, R.id.Add_degree);
        assertEquals(error, toast());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof ExamMarksFragment);
    }

    @Test
    public void libraryShowsTheNetworkErrorAndItsSearchWaitsForTheBooks() {
        MainActivity main = loginAs("admin");
        backend.stop();
        // background work runs after the code that starts it, as on a device
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
        open(main, R.id.item_library);
        // The failed load shows the toast after the executor runs it.
        until(() -> main.getString(R.string.NetworkError).equals(toast()));
        menu(main, R.id.search_book);
        type(main, R.id.edit_search_book, "short");
        settle();
        // A search typed before any books arrived leaves the list empty.
        assertTrue(texts(main.findViewById(R.id.recyclerview)).isEmpty());
    }

    /** The backend stops just before the n-th request started from here on (1: the next one) goes out. */
    private void stopBackendAtTask(int n) {
        // The counter lives in an array so the lambda can increment it; each task runs on the
        // calling thread, after the stop when it is the n-th. With n = 2 the first request goes
        // out and the second finds the backend stopped.
        int[] started = {0};
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (++started[0] == n) backend.stop();
            task.run();
        });
    }

    /** The add form of a school work, filled in: class 1, its first subject, a deadline of 15 January 2025. */
    private Dialog newSchoolWorkFilledIn(MainActivity main) {
        // Opens the add dialog from the school work menu and fills every field: class row 1,
        // subject position 1 and month index 0.
        open(main, R.id.item_School_work);
        menu(main, R.id.Add_Assignment);
        Dialog add = dialogWith(R.id.btn_EditAssig);
        ((EditText) add.findViewById(R.id.edit_AssignTitle)).setText("Multiplication table");
        ((EditText) add.findViewById(R.id.edit_assignmentDetails)).setText("Learn the table of 3");
        pickDeadline(add, 2025, 0, 15);
        pickClass(add, 1);
        select(add.findViewById(R.id.Sp_SubjectAssig), 1);
        return add;
    }

    @Test
    public void schoolWorkAddOfflineShowsTheNetworkError() {
        MainActivity main = loginAs("admin");
        Dialog add = newSchoolWorkFilledIn(main);
        String error = main.getString(R.string.NetworkError);
        backend.stop();
        // Saving the filled form fails with the backend stopped.
        click(add, R.id.btn_EditAssig);
        assertEquals(error, toast());

        // a new school work's subjects, then its classes, cannot be fetched
        ShadowToast.reset();
        // Reopening the add form cannot fetch its subjects and shows the error.
        menu(main, R.id.Add_Assignment);
        assertEquals(error, toast());
        ShadowToast.reset();
        // Opening the class picker cannot fetch classes and shows the error too.
        click(dialogWith(R.id.btn_EditAssig), R.id.txt_selectClass);
        assertEquals(error, toast());
        // the picker, with no classes loaded, closes on Select
        Dialog classes = dialogWith(R.id.listView1);
        click(classes, R.id.btn_Select);
        // Select closes the picker even with no classes loaded.
        assertFalse(classes.isShowing());
    }

    // ------------------------------------------------------------------ requests that fail

    @Test
    public void schoolWorkShowsTheNetworkErrorWhenTheBackendIsDown() {
        MainActivity main = loginAs("admin");
        String error = main.getString(R.string.NetworkError);
        View screen = open(main, R.id.item_School_work).getView();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_SchoolAssignment);
        click(rowShowing(list, "Addition exercises").findViewById(R.id.btn_edit_SchoolAssignment));
        Dialog edit = dialogWith(R.id.btn_EditAssig);
        // Class and subject are set while the backend is still up.
        pickClass(edit, 1);
        select(edit.findViewById(R.id.Sp_SubjectAssig), 2);
        backend.stop();
        // The stopped backend makes the class picker's load fail; Select still closes it before
        // the save is tried.
        click(edit, R.id.txt_selectClass);
        assertEquals(error, toast());
        click(dialogWith(R.id.listView1), R.id.btn_Select);
        // The save then fails with the error.
        click(edit, R.id.btn_EditAssig);
        assertEquals(error, toast());

        list = (RecyclerView) screen.findViewById(R.id.recyclerview_SchoolAssignment);
        // Editing another assignment needs its data from the backend, so only the toast results
        // and the edit dialog is dismissed by hand.
        click(rowShowing(list, "Reading summary").findViewById(R.id.btn_edit_SchoolAssignment));
        assertEquals(error, toast());
        dialogWith(R.id.btn_EditAssig).dismiss();
        // Deleting fails the same way once the confirmation is accepted.
        click(rowShowing(list, "Reading summary").findViewById(R.id.btn_delete_SchoolAssignment));
        click(dialog(), android.R.id.button1);
        assertEquals(error, toast());
    }

    @Test
    public void examsShowTheNetworkErrorWhenTheBackendIsDown() {
        MainActivity main = loginAs("admin");
        String error = main.getString(R.string.NetworkError);
        View screen = open(main, R.id.item_List_exams).getView();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_examList);
        // Opens the class and subject chooser for the Midterm marks.
        click(rowShowing(list, "Midterm").findViewById(R.id.btn_viewDegree_examlist));
        Dialog choose = dialogWith(R.id.Sp_ClassesForExam);
        select(choose.findViewById(R.id.Sp_ClassesForExam), 1);
        select(choose.findViewById(R.id.Sp_SubjectExam), 1);
        click(choose, R.id.btn_AddEditExam);
        Dialog marks = dialogWith(R.id.lv_editExam);
        // Stopped once the marks dialog is open: saving, reloading the marks and changing the
        // class each fail with the toast.
        backend.stop();
        click(marks, R.id.btn_EditExam);
        assertEquals(error, toast());
        marks.dismiss();
        click(choose, R.id.btn_AddEditExam);
        assertEquals(error, toast());
        select(choose.findViewById(R.id.Sp_ClassesForExam), 2);
        assertEquals(error, toast());
        choose.dismiss();

        click(rowShowing(list, "Final").findViewById(R.id.btn_delete_examlist));
        // The delete confirmation is accepted, and the request fails with the error.
        click(dialog(), android.R.id.button1);
        assertEquals(error, toast());
    }

    @Test
    public void libraryDeleteShowsTheNetworkErrorWhenTheBackendIsDown() {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_library).getView();
        backend.stop();
        click(rowShowing((RecyclerView) screen.findViewById(R.id.recyclerview), "Short Stories")
                .findViewById(R.id.btn_delete));
        // The delete fails after confirmation because the list loaded before the stop.
        click(dialog(), android.R.id.button1);
        assertEquals(main.getString(R.string.NetworkError), toast());
    }
}
