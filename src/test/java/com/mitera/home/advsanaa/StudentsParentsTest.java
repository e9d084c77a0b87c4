/*
 * Drives the students and parents screens of MainActivity through the base class helpers, such as
 * loginAs, open, menu, type, click, dialog, toast and until, and checks what a UI action wrote by
 * querying the backend's database with backend.query. The seeded data these tests rely on holds
 * three students: Sara Mohammed (id 4), Omar Khaled (id 5, username student2) and Laila Nasser (id
 * 6, username student3). It also holds two parents: Mohammed Saleh (id 7) and Huda Omar (username
 * parent2). Tests that change data log in afresh, and the failure cases call backend.stop() so
 * that later requests cannot reach it. The tall h1000dp screen matters because
 * RecyclerView.getChildCount() counts only rows that have been laid out.
 */
package com.mitera.home.advsanaa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.fragments.EditParentFragment;
import com.mitera.home.advsanaa.fragments.EditStudentFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Students (list, search, details, assignments, marks, attendance, add, edit, delete, leader note) and parents. */
@Config(qualifiers = "h1000dp")
public class StudentsParentsTest extends AppTest {

    // ------------------------------------------------------------------ students list

    @Test
    public void listsTheStudentsAndSearchesThemByUsername() {
        // An admin sees all three seeded students, so the expected row count depends on the role
        // passed here.
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_students).getView();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_students);
        assertEquals(3, list.getChildCount());
        assertTrue(shows(rowShowing(list, "Sara Mohammed"), "Grade 1 - A"));
        assertTrue(shows(rowShowing(list, "Laila Nasser"), "Grade 2 - B"));
        assertTrue(shows(list, "Omar Khaled"));

        // The search field only becomes visible once the search menu item is chosen.
        menu(main, R.id.search_students);
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_search_student).getVisibility());
        // The filter matches usernames rather than full names: "student2" is Omar Khaled's
        // username. until waits because the list may refresh after type returns.
        type(main, R.id.edit_search_student, "student2");
        until(() -> list.getChildCount() == 1);
        assertEquals(1, list.getChildCount());
        assertTrue(shows(list, "Omar Khaled"));
    }

    @Test
    public void aTeacherSeesOnlyTheStudentsOfOwnClassesWithoutTheAdminsActions() {
        MainActivity main = loginAs("teacher");
        View screen = open(main, R.id.item_students).getView();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_students);
        // The teacher gets two of the three students; Laila Nasser, in Grade 2 - B, is not in the
        // teacher's classes.
        assertEquals(2, list.getChildCount());
        assertFalse(shows(list, "Laila Nasser"));
        View sara = rowShowing(list, "Sara Mohammed");
        // Rows in a teacher's list keep the attendance button but hide the delete, edit and leader
        // buttons.
        assertEquals(View.GONE, sara.findViewById(R.id.btn_delete_stuedents).getVisibility());
        assertEquals(View.GONE, sara.findViewById(R.id.btn_edit_stuedents).getVisibility());
        assertEquals(View.GONE, sara.findViewById(R.id.btn_leader_stuedents).getVisibility());
        assertEquals(View.VISIBLE, sara.findViewById(R.id.btn_attendance_students).getVisibility());
        // MainActivity.studentsMenu is a static field, so this reads the options menu the activity
        // built for the current screen.
        assertFalse(MainActivity.studentsMenu.findItem(R.id.Add_students).isVisible());
    }

    // ------------------------------------------------------------------ a student's dialogs

    @Test
    public void showsTheDetailsOfTheChosenStudent() {
        RecyclerView list = studentsAsAdmin();
        press(rowShowing(list, "Sara Mohammed").findViewById(R.id.cv));

        // Each expected string must equal the text of one view in the dialog; it is not a
        // substring search.
        List<String> shown = texts(dialog().getWindow().getDecorView());
        for (String text : new String[]{"student", "Sara Mohammed", "sara@school.example", "05/10/2015",
                "Palm Street 3", "011-400", "0100-400", "Grade 1 - A"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
    }

    @Test
    public void showsTheAssignmentsOfTheStudentsClass() {
        RecyclerView list = studentsAsAdmin();
        // Laila Nasser is in Grade 2 - B, and "Addition exercises" is expected to be absent, so
        // the dialog must filter assignments by the student's class.
        press(rowShowing(list, "Laila Nasser").findViewById(R.id.btn_view_assignment_students));

        View shown = dialog().getWindow().getDecorView();
        assertTrue(shows(shown, "Reading summary"));
        assertTrue(shows(shown, "English"));
        assertTrue(shows(shown, "2024-11-15"));
        assertFalse(shows(shown, "Addition exercises"));
    }

    @Test
    public void showsTheMarksOfTheChosenStudent() {
        RecyclerView list = studentsAsAdmin();
        press(rowShowing(list, "Sara Mohammed").findViewById(R.id.btn_degreePaper_stuedents));

        View shown = dialog().getWindow().getDecorView();
        // The marks 95 and 88 belong to Sara Mohammed, while 78 must not appear, so the dialog
        // lists only the chosen student's marks.
        assertTrue(shows(shown, "95"));
        assertTrue(shows(shown, "Excellent"));
        assertTrue(shows(shown, "88"));
        assertTrue(shows(shown, "Midterm"));
        assertFalse(shows(shown, "78"));
    }

    @Test
    public void theAttendanceDialogShowsOnlyTheChosenStudentsRecords() {
        RecyclerView list = studentsAsAdmin();
        press(rowShowing(list, "Sara Mohammed").findViewById(R.id.btn_attendance_students));
        Dialog first = dialog();
        // The table reads as date and count pairs in order: Sara has two records, 11/03/2024 with
        // 1 and 11/04/2024 with 2.
        assertEquals(List.of("11/03/2024", "1", "11/04/2024", "2"), texts(first.findViewById(R.id.lv_table)));
        // The first dialog is closed so that the next dialog() call returns Laila's dialog instead
        // of Sara's.
        click(first, R.id.btn_table);

        press(rowShowing(list, "Laila Nasser").findViewById(R.id.btn_attendance_students));
        assertEquals(List.of("11/04/2024", "3"), texts(dialog().findViewById(R.id.lv_table)));
    }

    // ------------------------------------------------------------------ add, edit, delete, leader note

    @Test
    public void addsAStudentWithClassYearBirthdayAndUploadedPhoto() throws Exception {
        MainActivity main = loginAs("admin");
        open(main, R.id.item_students);
        // Unlike the teacher, the admin gets the Add item in the students menu.
        assertTrue(MainActivity.studentsMenu.findItem(R.id.Add_students).isVisible());
        menu(main, R.id.Add_students);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof EditStudentFragment);

        type(main, R.id.edit_fallname_student, "Hany Samir");
        type(main, R.id.edit_username_students, "hany");
        type(main, R.id.edit_Password_Students, "hany123");
        type(main, R.id.edit_email_student, "hany@school.example");
        type(main, R.id.edit_addressStudents, "River Road 4");
        // Choosing rd_mail stores gender "male", which is checked in the saved row below.
        main.findViewById(R.id.rd_mail).performClick();
        select((Spinner) main.findViewById(R.id.sp_ClassStudent), "Grade 2 - B");

        // Picks 2024/2025, then searches and picks 2023/2024. The title must show the last pick,
        // so a selection made in a filtered list replaces the earlier one.
        click(main, R.id.txt_yearTitle);
        Dialog years = dialog();
        RecyclerView yearList = (RecyclerView) years.findViewById(R.id.rc_all);
        press(rowShowing(yearList, "2024/2025").findViewById(R.id.rd_SelectYear));
        // another year, once a search has narrowed the list
        ((EditText) years.findViewById(R.id.edit_search_all)).setText("2023");
        // The test waits for both the adapter and the laid-out rows, because the adapter can
        // shrink before the RecyclerView lays out again.
        until(() -> yearList.getAdapter().getItemCount() == 1 && yearList.getChildCount() == 1);
        press(rowShowing(yearList, "2023/2024").findViewById(R.id.rd_SelectYear));
        click(years, R.id.btn_OK);
        assertEquals("2023/2024", text(main, R.id.txt_yearTitle));

        click(main, R.id.txt_birthdayStudents);
        Dialog date = dialog();
        // The month argument is zero-based, as in DatePicker: 2016, 2, 7 is shown as "03/07/2016",
        // in month/day/year order.
        pickDate(date, R.id.datePicker, 2016, 2, 7);
        click(date, R.id.btn_OK);
        assertEquals("03/07/2016", text(main, R.id.txt_birthdayStudents));

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hany_photo.png");
        // A small byte array is enough here, because the upload is later compared byte for byte
        // rather than decoded as an image.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        Files.write(photo.toPath(), bytes);
        click(main, R.id.txt_PicturePath);
        // The started intent wraps the real GET_CONTENT request in EXTRA_INTENT, as a chooser
        // intent does.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        Intent wanted = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, wanted.getAction());
        assertEquals("image/*", wanted.getType());
        // The photo's file URI is handed back as a RESULT_OK result, and the form shows that
        // file's path.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();
        assertEquals(photo.getPath(), text(main, R.id.txt_PicturePath));

        click(main, R.id.btn_add_edit_Students);
        // The upload runs on its own thread, so the test polls the server until the file is served
        // and then compares its bytes.
        byte[] uploaded = awaitUpload("hany_photo.png");
        assertArrayEquals(bytes, uploaded);
        assertTrue(toast(), toast().startsWith("\"File Upload completed."));

        // Looks the new student up by username and checks how each form field was mapped to a
        // column.
        List<Map<String, Object>> rows = backend.query("SELECT role, full_name, password, email, address, gender,"
                + " birthday, photo, student_class, student_academic_year, student_roll_id, branch_id FROM users"
                + " WHERE username = ?", "hany");
        assertEquals(1, rows.size());
        Map<String, Object> s = rows.get(0);
        assertEquals("student", s.get("role"));
        assertEquals("Hany Samir", s.get("full_name"));
        assertEquals("hany123", s.get("password"));
        assertEquals("hany@school.example", s.get("email"));
        assertEquals("River Road 4", s.get("address"));
        assertEquals("male", s.get("gender"));
        assertEquals("03/07/2016", s.get("birthday"));
        assertEquals("hany_photo.png", s.get("photo"));
        // Grade 2 - B is class 2, and 2023/2024 is academic year 1. The edit test confirms this
        // mapping: Omar's 2024/2025 is stored as 2.
        assertEquals(2, s.get("student_class"));
        assertEquals(1, s.get("student_academic_year"));
        // The roll id is expected to equal the username, and the branch is 1.
        assertEquals("hany", s.get("student_roll_id"));
        assertEquals(1, s.get("branch_id"));
    }

    @Test
    public void aStudentIsNotAddedWithoutFullNameClassAndYear() {
        MainActivity main = loginAs("admin");
        open(main, R.id.item_students);
        menu(main, R.id.Add_students);
        type(main, R.id.edit_username_students, "hany");
        type(main, R.id.edit_Password_Students, "hany123");
        click(main, R.id.btn_add_edit_Students);
        // Username and password are filled in, so the toasts come from the full name, class and
        // year checks, in that order. Each click reports only the first check that fails.
        assertEquals(main.getString(R.string.EnterFullName), toast());

        type(main, R.id.edit_fallname_student, "Hany Samir");
        click(main, R.id.btn_add_edit_Students);
        assertEquals(main.getString(R.string.PleaseSelect) + " " + main.getString(R.string.Class), toast());

        select((Spinner) main.findViewById(R.id.sp_ClassStudent), "Grade 1 - A");
        click(main, R.id.btn_add_edit_Students);
        assertEquals(main.getString(R.string.PleaseSelect) + " " + main.getString(R.string.ACADEMIC_YEARS), toast());
        // None of the rejected attempts may have written a row.
        assertEquals(0, backend.query("SELECT id FROM users WHERE username = ?", "hany").size());
    }

    @Test
    public void editsTheChosenStudentFromTheProfileTheBackendSends() {
        MainActivity main = loginAs("admin");
        RecyclerView list = (RecyclerView) open(main, R.id.item_students).getView()
                .findViewById(R.id.recyclerview_students);
        press(rowShowing(list, "Omar Khaled").findViewById(R.id.btn_edit_stuedents));

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof EditStudentFragment);
        // The search item is hidden while the edit form is shown.
        assertFalse(MainActivity.studentsMenu.findItem(R.id.search_students).isVisible());
        assertEquals(main.getString(R.string.EditStudent), text(main, R.id.txt_Title));
        assertEquals("Omar Khaled", text(main, R.id.edit_fallname_student));
        assertEquals("student2", text(main, R.id.edit_username_students));
        assertEquals("11/02/2015", text(main, R.id.txt_birthdayStudents));
        // The form is filled from the profile the backend sends for id 5; its year 2024/2025 is
        // stored as academic year 2.
        assertEquals("2024/2025", text(main, R.id.txt_yearTitle));
        assertEquals("Grade 1 - A", ((Spinner) main.findViewById(R.id.sp_ClassStudent)).getSelectedItem());
        type(main, R.id.edit_fallname_student, "Omar K. Hassan");
        type(main, R.id.edit_numbermobileStudents, "0100-555");
        click(main, R.id.btn_add_edit_Students);

        // Fields the test does not touch must keep their stored values: password student123, male,
        // class 1, year 2.
        Map<String, Object> s = backend.query("SELECT username, full_name, password, mobile_no, gender, student_class,"
                + " student_academic_year FROM users WHERE id = 5").get(0);
        assertEquals("student2", s.get("username"));
        assertEquals("Omar K. Hassan", s.get("full_name"));
        assertEquals("student123", s.get("password"));
        assertEquals("0100-555", s.get("mobile_no"));
        assertEquals("male", s.get("gender"));
        assertEquals(1, s.get("student_class"));
        assertEquals(2, s.get("student_academic_year"));
        assertEquals("success", toast());
        // Sara's row (id 4) is unchanged, so the update touches only the edited student.
        assertEquals("Sara Mohammed", backend.query("SELECT full_name FROM users WHERE id = 4").get(0).get("full_name"));
    }

    @Test
    public void deletesTheChosenStudent() {
        MainActivity main = loginAs("admin");
        RecyclerView list = studentsOf(main);
        press(rowShowing(list, "Omar Khaled").findViewById(R.id.btn_delete_stuedents));
        // Confirms the delete through the AlertDialog's positive button.
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals(0, backend.query("SELECT id FROM users WHERE id = 5").size());
        // Two of the three seeded students remain.
        assertEquals(2, backend.query("SELECT id FROM users WHERE role = 'student'").size());
        assertEquals("success", toast());
        // The list is fetched again, so the check reads whatever list view is shown after the
        // delete.
        list = studentsOf(main);
        assertFalse(shows(list, "Omar Khaled"));
        assertTrue(shows(list, "Sara Mohammed"));
        assertTrue(shows(list, "Laila Nasser"));
    }

    @Test
    public void aDeleteDuringASearchLeavesTheListAsTheBackendHasIt() {
        MainActivity main = loginAs("admin");
        RecyclerView list = studentsOf(main);
        menu(main, R.id.search_students);
        // "student3" is Laila Nasser's username (id 6), so the search leaves her row alone.
        type(main, R.id.edit_search_student, "student3");
        until(() -> list.getChildCount() == 1);
        press(rowShowing(list, "Laila Nasser").findViewById(R.id.btn_delete_stuedents));
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, backend.query("SELECT id FROM users WHERE id = 6").size());

        // Clearing the search must show the two students the backend still has, not the list
        // cached before the search, which held Laila.
        type(main, R.id.edit_search_student, "");
        until(() -> list.getChildCount() == 2);
        assertTrue(shows(list, "Sara Mohammed"));
        assertTrue(shows(list, "Omar Khaled"));
        assertFalse(shows(list, "Laila Nasser"));
    }

    @Test
    public void savesALeaderNoteForTheChosenStudent() {
        RecyclerView list = studentsAsAdmin();
        press(rowShowing(list, "Laila Nasser").findViewById(R.id.btn_leader_stuedents));
        // The leader dialog is an AlertDialog with an edit_LeaderActive field, and its positive
        // button saves the note.
        AlertDialog note = (AlertDialog) dialog();
        ((EditText) note.findViewById(R.id.edit_LeaderActive)).setText("Best reader of the month");
        click(note.getButton(DialogInterface.BUTTON_POSITIVE));

        // The note is stored in the leader_message column of Laila's row (id 6).
        assertEquals("Best reader of the month",
                backend.query("SELECT leader_message FROM users WHERE id = 6").get(0).get("leader_message"));
        assertEquals("success", toast());
    }

    // ------------------------------------------------------------------ parents

    @Test
    public void listsTheParentsAndSearchesThemByUsername() {
        MainActivity main = loginAs("admin");
        RecyclerView list = (RecyclerView) open(main, R.id.item_Parents).getView()
                .findViewById(R.id.recyclerview_parents);
        // Both seeded parents are listed; rows show the email and the username.
        assertEquals(2, list.getChildCount());
        assertTrue(shows(rowShowing(list, "Mohammed Saleh"), "mohammed@mail.example"));
        assertTrue(shows(rowShowing(list, "Huda Omar"), "parent2"));

        menu(main, R.id.search_parents);
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_search_parent).getVisibility());
        type(main, R.id.edit_search_parent, "parent2");
        until(() -> list.getChildCount() == 1);
        assertEquals(1, list.getChildCount());
        assertTrue(shows(list, "Huda Omar"));
    }

    @Test
    public void showsTheDetailsOfTheChosenParent() {
        MainActivity main = loginAs("admin");
        RecyclerView list = parentsOf(main);
        // Tapping the cv_parents card opens the details dialog.
        press(rowShowing(list, "Huda Omar").findViewById(R.id.cv_parents));

        List<String> shown = texts(dialog().getWindow().getDecorView());
        for (String text : new String[]{"parent2", "Huda Omar", "huda@mail.example", "12/12/1982", "Lake Road 12",
                "011-800", "0100-800"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
    }

    @Test
    public void deletesTheChosenParent() {
        MainActivity main = loginAs("admin");
        press(rowShowing(parentsOf(main), "Mohammed Saleh").findViewById(R.id.btn_delete_parents));
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // Mohammed Saleh is id 7; one parent remains after the delete.
        assertEquals(0, backend.query("SELECT id FROM users WHERE id = 7").size());
        assertEquals(1, backend.query("SELECT id FROM users WHERE role = 'parent'").size());
        assertEquals("success", toast());
        RecyclerView list = parentsOf(main);
        assertFalse(shows(list, "Mohammed Saleh"));
        assertTrue(shows(list, "Huda Omar"));
    }

    @Test
    public void theParentsEditAndAddOpenTheParentForm() {
        MainActivity main = loginAs("admin");
        press(rowShowing(parentsOf(main), "Huda Omar").findViewById(R.id.btn_edit_parents));
        // Editing replaces the list with EditParentFragment, so the list is opened again from the
        // drawer before choosing Add.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof EditParentFragment);

        open(main, R.id.item_Parents);
        menu(main, R.id.Add_parents);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof EditParentFragment);
        // Once the parent form is shown, the Add item is hidden.
        assertFalse(MainActivity.parentsMenu.findItem(R.id.Add_parents).isVisible());
    }

    // ------------------------------------------------------------------ helpers

    private static RecyclerView studentsAsAdmin() {
        // Each call logs in again and gives a new MainActivity.
        return studentsOf(loginAs("admin"));
    }

    /** The students list of the shown screen, opened from the drawer when another screen is shown. */
    private static RecyclerView studentsOf(MainActivity main) {
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        // The frame must already hold a fragment. A fragment with no view, or one whose view lacks
        // the list, falls through to opening the students screen.
        RecyclerView list = screen == null ? null : (RecyclerView) screen.findViewById(R.id.recyclerview_students);
        if (list == null) list = (RecyclerView) open(main, R.id.item_students).getView().findViewById(R.id.recyclerview_students);
        return list;
    }

    private static RecyclerView parentsOf(MainActivity main) {
        // Works like studentsOf, but for the parents list and the parents drawer item.
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        RecyclerView list = screen == null ? null : (RecyclerView) screen.findViewById(R.id.recyclerview_parents);
        if (list == null) list = (RecyclerView) open(main, R.id.item_Parents).getView().findViewById(R.id.recyclerview_parents);
        return list;
    }

    /** Taps a view of the screen, which must be shown to be tapped. */
    private static void press(View view) {
        // isShown needs the view and all its ancestors to be visible and attached. A hidden button
        // therefore fails the test instead of firing a listener a user could not reach.
        assertTrue("shown " + view, view.isShown());
        click(view);
    }

    /** Waits for the photo upload (run on its own thread) to reach the stand-in; answers the file it serves. */
    private static byte[] awaitUpload(String name) throws Exception {
        // Polls the uploads folder under MainActivity.domain up to 100 times, with about 100 ms
        // between tries, so it waits roughly 10 seconds plus request time.
        URL url = new URL("http://" + MainActivity.domain + "/upload_test/uploads/" + name);
        for (int i = 0; i < 100; i++) {
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            // Only HTTP 200 counts as arrived; any other status means the test disconnects and
            // tries again.
            if (c.getResponseCode() == 200) {
                try (InputStream in = c.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    // Pauses and settles before returning, so the uploading thread's completion
                    // reaches the main thread before the caller reads the toast.
                    sleep(200);
                    settle();
                    return out.toByteArray();
                }
            }
            c.disconnect();
            sleep(100);
            // Idles the main looper between attempts, so main-thread work posted by the upload can
            // run while the test waits.
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("the photo never reached upload_profile.php");
    }

    /**
     * Turns an interrupt into an AssertionError, so callers need no throws clause.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aStudentEditWithoutTheNetworkSaysSoAndDoesNotStop() {
        MainActivity main = loginAs("admin");
        RecyclerView list = (RecyclerView) open(main, R.id.item_students).getView()
                .findViewById(R.id.recyclerview_students);
        press(rowShowing(list, "Omar Khaled").findViewById(R.id.btn_edit_stuedents));
        // The backend stops only after the edit form has loaded, so the save and the year dialog
        // are the requests that fail.
        backend.stop();
        // Resets toasts before each action, so toast() reports the message of that action alone.
        ShadowToast.reset();
        click(main, R.id.btn_add_edit_Students);
        assertEquals(main.getString(R.string.NetworkError), toast());
        ShadowToast.reset();
        // The activity must still respond after the first failure; the year dialog reports the
        // same error.
        click(main, R.id.txt_yearTitle);
        assertEquals(main.getString(R.string.NetworkError), toast());
    }

    @Test
    public void theStudentsListShowsTheNetworkErrorWhenTheBackendIsDown() {
        MainActivity main = loginAs("admin");
        backend.stop();
        // the list's request ends after the screen is built, as on a device
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        View screen = open(main, R.id.item_students).getView();
        until(() -> main.getString(R.string.NetworkError).equals(toast()));
        // No dialog may be left showing after the failed load.
        assertFalse(dialog().isShowing());
        type(main, R.id.edit_search_student, "student2");
        settle();
        // Searching the empty list yields no rows rather than an error.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerview_students)).getChildCount());
    }

    @Test
    public void aGoneStudentOpensNoEditAndAnUnreachableBackendShowsTheNetworkError() {
        MainActivity main = loginAs("admin");
        RecyclerView list = studentsOf(main);
        // another admin deleted the student meanwhile: the edit has nothing to open
        backend.query("DELETE FROM users WHERE id = 6");
        press(rowShowing(list, "Laila Nasser").findViewById(R.id.btn_edit_stuedents));
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof EditStudentFragment);

        backend.stop();
        String error = main.getString(R.string.NetworkError);
        // Every button that loads data for Sara's row must answer with the network error toast
        // once the backend is down.
        for (int button : new int[]{R.id.cv, R.id.btn_edit_stuedents, R.id.btn_view_assignment_students,
                R.id.btn_degreePaper_stuedents, R.id.btn_attendance_students}) {
            assertEquals(error, toastAfter(rowShowing(list, "Sara Mohammed").findViewById(button)));
        }
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof EditStudentFragment);
        // The leader and delete dialogs open without the backend; their confirm buttons are what
        // report the error.
        press(rowShowing(list, "Sara Mohammed").findViewById(R.id.btn_leader_stuedents));
        ((EditText) dialog().findViewById(R.id.edit_LeaderActive)).setText("Best reader of the month");
        assertEquals(error, toastAfter(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE)));
        press(rowShowing(list, "Sara Mohammed").findViewById(R.id.btn_delete_stuedents));
        assertEquals(error, toastAfter(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE)));
    }

    /** Taps the shown view and answers the toast the tap showed (null for none). */
    private static String toastAfter(View view) {
        // Resets the toasts, so toast() returns only a toast shown by this tap, or null if the tap
        // showed none.
        org.robolectric.shadows.ShadowToast.reset();
        press(view);
        return toast();
    }

    @Test
    public void parentsShowTheNetworkErrorAndTheirSearchWaitsForTheList() {
        MainActivity main = loginAs("admin");
        backend.stop();
        // background work runs after the code that starts it, as on a device
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
        // As with students, the parents load fails after the screen is built; a search on the
        // empty list then shows nothing.
        open(main, R.id.item_Parents);
        until(() -> main.getString(R.string.NetworkError).equals(toast()));
        menu(main, R.id.search_parents);
        type(main, R.id.edit_search_parent, "parent2");
        settle();
        assertTrue(texts(main.findViewById(R.id.recyclerview_parents)).isEmpty());
    }

    @Test
    public void aParentDeleteShowsTheNetworkErrorWhenTheBackendIsDown() {
        MainActivity main = loginAs("admin");
        RecyclerView list = parentsOf(main);
        // The backend stops after the parents list has loaded, so only the confirmed delete hits
        // the network.
        backend.stop();
        press(rowShowing(list, "Mohammed Saleh").findViewById(R.id.btn_delete_parents));
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(main.getString(R.string.NetworkError), toast());
    }
}
