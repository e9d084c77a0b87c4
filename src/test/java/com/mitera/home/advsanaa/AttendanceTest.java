/*
 * Drives the attendance, statistics, teacher presence and reports screens through their views as
 * an admin or a teacher, then checks what they show and what reached the backend's tables. Each
 * test logs in with loginAs, opens a drawer item with open, fills spinners and date pickers,
 * clicks, and reads the newest dialog or toast; these helpers and the backend field come from
 * AppTest. Saved attendance is read back by SQL through backend.query. Network failure is
 * simulated with backend.stop, and ShadowToast.reset comes before the click so the toast read is
 * the one that click raised.
 */
package com.mitera.home.advsanaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.fragments.AttendanceFragment2;
import com.mitera.home.advsanaa.fragments.AttendanceFragment3;
import com.mitera.home.advsanaa.fragments.AttendanceStatisticsFragment;
import com.mitera.home.advsanaa.fragments.ReportsFragment;
import com.mitera.home.advsanaa.fragments.TeacherPresenceFragment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.SchoolBackend;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Attendance: taking it (AttendanceFragment → AttendanceFragment2), its statistics, teacher presence
 * (TeacherPresenceFragment → AttendanceFragment3) and the reports screen. Teacher presence and Reports are hidden in
 * the drawer by MainActivity.updateMenuVisibility; they are opened as a tap on the drawer item would (the menu's
 * performIdentifierAction runs the navigation listener also for a hidden item).
 */
public class AttendanceTest extends AppTest {

    // ------------------------------------------------------------------ take attendance

    @Test
    public void adminTakesAttendanceOfAClassAndConfirmsTheAbsentStudents() {
        MainActivity main = loginAs("admin");
        // Month is zero-based as in a Java Calendar, so 2025, 0, 15 is shown as 01/15/2025.
        AttendanceFragment2 list = openStudents(main, "Grade 1 - A", 2025, 0, 15);
        assertTrue(shows(list.getView(), "01/15/2025"));
        assertEquals(Arrays.asList("Sara Mohammed", "Omar Khaled"), names(list));

        // Sara gets a late excuse and Omar an absence; only the absence makes the absent-students
        // question appear.
        check(radio(list, "Sara Mohammed", R.id.radio_LateExcuse));
        check(radio(list, "Omar Khaled", R.id.radio_Absence));
        click(list.getView().findViewById(R.id.btn_saveAttendence));

        Dialog question = dialog();
        assertTrue(shows(question.getWindow().getDecorView(), "Select the absent students"));
        // The question lists only the students marked absent, so Sara's late excuse leaves her
        // out.
        assertEquals(Arrays.asList("Omar Khaled"), texts(question.findViewById(R.id.listView1)));
        click(question, R.id.btn_Select);

        assertEquals("success", toast());
        // Rows are studentId:classId:status ordered by student id: Sara is student 4 with status 3
        // for late excuse, and Omar is student 5 with status 0 for absence.
        assertEquals(Arrays.asList("4:1:3", "5:1:0"), saved("01/15/2025"));
    }

    @Test
    public void teacherMarksAllPresentAndSavesWithoutTheAbsenceQuestion() {
        MainActivity main = loginAs("teacher");
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // A teacher sees the Attendance item too, so this test covers the non-admin path.
        assertTrue(nav.getMenu().findItem(R.id.item_Attendance).isVisible());
        AttendanceFragment2 list = openStudents(main, "Grade 1 - A", 2025, 1, 3);

        click(list.getView().findViewById(R.id.btn_selectAllAttendance));
        click(list.getView().findViewById(R.id.btn_saveAttendence));

        assertEquals("success", toast());
        // With nobody absent the save goes through at once, so the newest dialog is not the
        // absence question.
        assertFalse(shows(dialog().getWindow().getDecorView(), "Select the absent students"));
        // Select-all marks every row present, status 1, for the date 2025, 1, 3, which is shown as
        // 02/03/2025.
        assertEquals(Arrays.asList("4:1:1", "5:1:1"), saved("02/03/2025"));
    }

    @Test
    public void unmarkedStudentsAreNamedAndNothingIsSaved() {
        MainActivity main = loginAs("admin");
        AttendanceFragment2 list = openStudents(main, "Grade 1 - A", 2025, 0, 15);

        // nobody absent, Omar unmarked: the toast names him
        check(radio(list, "Sara Mohammed", R.id.radio_presence));
        click(list.getView().findViewById(R.id.btn_saveAttendence));
        // The check for unmarked rows runs after the absence question and stops the save, so the
        // toast lists each unmarked name after a "Checked:" line.
        assertEquals("Checked:\nOmar Khaled", toast());

        // Sara absent, Omar still unmarked: the absence question, then the same toast
        check(radio(list, "Sara Mohammed", R.id.radio_Absence));
        // Sara's second radio replaces her presence mark within the same row.
        click(list.getView().findViewById(R.id.btn_saveAttendence));
        click(dialog(), R.id.btn_Select);
        assertEquals("Checked:\nOmar Khaled", toast());

        // Neither save attempt wrote a row, because Omar stayed unmarked in both.
        assertTrue(saved("01/15/2025").isEmpty());
    }

    @Test
    public void attendanceNeedsAClassAndADate() {
        MainActivity main = loginAs("admin");
        Fragment choose = open(main, R.id.item_Attendance);
        View root = choose.getView();

        // The class is checked first, then the date, so each missing value gives its own toast and
        // no navigation.
        click(root.findViewById(R.id.btn_controlling_Attendence));
        assertEquals("Select class", toast());

        select((Spinner) root.findViewById(R.id.Sp_ChooseClass), "Grade 1 - A");
        click(root.findViewById(R.id.btn_controlling_Attendence));
        assertEquals("Select date", toast());
        // The chooser is still in the frame, so no student list was opened.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) == choose);
    }

    // ------------------------------------------------------------------ statistics

    @Test
    public void statisticsShowTheClassRecordsOfAStatusOnADay() {
        MainActivity main = loginAs("admin");
        Fragment statistics = open(main, R.id.item_statistics_attendance);
        assertTrue(statistics instanceof AttendanceStatisticsFragment);
        View root = statistics.getView();

        select((Spinner) root.findViewById(R.id.Sp_ClassStatistics_Attendance), "Grade 1 - A");
        // The status is chosen by the entry's text as the spinner lists it, trailing space
        // included.
        select((Spinner) root.findViewById(R.id.Sp_StatusStatistics_Attendance), "غياب ");
        click(root.findViewById(R.id.txt_Date));
        // 2024, 10, 3 with a zero-based month is 3 November 2024, which the table shows as
        // 11/03/2024.
        pickDate(dialog(), R.id.datePicker, 2024, 10, 3);
        click(dialog(), R.id.btn_OK);
        click(root.findViewById(R.id.btn_search_AttendenceStatic));

        Dialog table = dialog();
        assertTrue(shows(table.getWindow().getDecorView(), "Attendance statistics"));
        // The table's texts come in row order: name, date, status; only Omar has an absence in the
        // seed data on that day.
        assertEquals(Arrays.asList("Omar Khaled", "11/03/2024", "Absent"), texts(table.findViewById(R.id.lv_table)));
    }

    @Test
    public void statisticsNeedAClassAndAStatus() {
        MainActivity main = loginAs("admin");
        View root = open(main, R.id.item_statistics_attendance).getView();
        // The newest dialog is kept so the test can later show that no table dialog opened.
        Dialog before = dialog();

        click(root.findViewById(R.id.btn_search_AttendenceStatic));
        assertEquals("Please choose a class", toast());

        select((Spinner) root.findViewById(R.id.Sp_ClassStatistics_Attendance), "Grade 1 - A");
        click(root.findViewById(R.id.btn_search_AttendenceStatic));
        assertEquals("Please choose a status", toast());
        // The same dialog is still the newest, so the failed checks opened nothing.
        assertTrue(dialog() == before);
    }

    // ------------------------------------------------------------------ teacher presence (hidden item)

    @Test
    public void teacherPresenceListsTheTeachersOfTheChosenDayAndAsksAboutTheAbsent() {
        MainActivity main = loginAs("admin");
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // The item is hidden for the admin, yet open still reaches the fragment through the menu
        // action.
        assertFalse(nav.getMenu().findItem(R.id.item_presence_teachers).isVisible());
        Fragment choose = open(main, R.id.item_presence_teachers);
        assertTrue(choose instanceof TeacherPresenceFragment);

        // Here the date picker sits in the fragment's own layout rather than in a dialog.
        pickDate(choose.getView(), R.id.datePicker, 2025, 2, 10);
        click(choose.getView().findViewById(R.id.btn_conrolpresence));
        AttendanceFragment3 list = (AttendanceFragment3) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        // This screen writes the date as day/month/year without zero padding, so 2025, 2, 10
        // becomes 10/3/2025.
        assertTrue(shows(list.getView(), "10/3/2025"));
        // containsAll is used because the list may hold more teachers than these two.
        assertTrue(names(list).containsAll(Arrays.asList("Ahmed Hassan", "Mona Ali")));

        check(radio(list, "Ahmed Hassan", R.id.radio_presence));
        check(radio(list, "Mona Ali", R.id.radio_Absence));
        click(list.getView().findViewById(R.id.btn_saveAttendence));

        Dialog question = dialog();
        assertTrue(question.isShowing());
        // Only Mona Ali, marked absent, is offered in the absence question.
        assertEquals(Arrays.asList("Mona Ali"), texts(question.findViewById(R.id.listView1)));
    }

    /** Adds 12 teachers, so the list holds rows not drawn, and opens the admin's teacher presence of 10 March 2025. */
    private MainActivity presenceOfTwelveMoreTeachers() {
        // The 12 teachers belong to branch 1 and make the list longer than the rows the ListView
        // draws, so later checks can reach undrawn rows.
        for (int i = 1; i <= 12; i++) {
            backend.query("INSERT INTO users (branch_id, username, password, full_name, role) VALUES (1, ?, 'x', ?, 'teacher')",
                    "t" + i, "Teacher " + i);
        }
        MainActivity main = loginAs("admin");
        Fragment choose = open(main, R.id.item_presence_teachers);
        pickDate(choose.getView(), R.id.datePicker, 2025, 2, 10);
        click(choose.getView().findViewById(R.id.btn_conrolpresence));
        return main;
    }

    @Test
    public void markAllAbsentAsksAboutEveryTeacherAlsoTheRowsNotDrawn() {
        MainActivity main = presenceOfTwelveMoreTeachers();
        View list = main.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        // Mark-all-absent works on the whole list, not only on the drawn rows.
        click(list.findViewById(R.id.btn_selectAllAbsence));
        click(list.findViewById(R.id.btn_saveAttendence));

        ListView absent = dialog().findViewById(R.id.listView1);
        // The question's adapter count equals every teacher in the users table, seeded and added,
        // which shows that undrawn rows were marked as well.
        assertEquals(backend.query("SELECT id FROM users WHERE role = 'teacher'").size(), absent.getAdapter().getCount());
    }

    // ------------------------------------------------------------------ reports (hidden item)

    @Test
    public void reportsShowTheMemberCounts() {
        MainActivity main = loginAs("admin");
        Fragment reports = open(main, R.id.item_Reports);
        assertTrue(reports instanceof ReportsFragment);

        // The members tile opens a dialog with one row of active, inactive and total counts for
        // each role.
        click(reports.getView().findViewById(R.id.ll_MemberStaticReport));
        Dialog members = dialog();
        String[] roles = {"admin", "teacher", "student", "parent"};
        // Each row of ids matches the role at the same index of roles.
        int[][] ids = {
                {R.id.text_ActiveMembersAdmin, R.id.text_NotActiveMemberAdmin, R.id.text_totalMemberAdmin},
                {R.id.text_ActiveMembersTeacher, R.id.text_NotActiveMemberTeacher, R.id.text_totalMemberTeacher},
                {R.id.text_ActiveMembersStudent, R.id.text_NotActiveMemberStudent, R.id.text_totalMemberStudent},
                {R.id.text_ActiveMembersParent, R.id.text_NotActiveMemberParent, R.id.text_totalMemberParent}};
        for (int r = 0; r < roles.length; r++) {
            // Active means activated_acc is '1'; inactive is computed as the total minus the
            // active count.
            long active = count("role = ? AND activated_acc = '1'", roles[r]);
            long all = count("role = ?", roles[r]);
            assertEquals(roles[r], String.valueOf(active), text(members, ids[r][0]));
            assertEquals(roles[r], String.valueOf(all - active), text(members, ids[r][1]));
            assertEquals(roles[r], String.valueOf(all), text(members, ids[r][2]));
        }
        // The seed data holds exactly one inactive teacher, which pins the shown value and not
        // just its agreement with the query.
        assertEquals("1", text(members, R.id.text_NotActiveMemberTeacher));
    }

    @Test
    public void studentAttendanceReportOfAJanuaryPeriod() {
        // The December row has date 12/10/2025 and lies outside the 2025/01/05–2025/01/20 range,
        // so only Sara's January absence (status '0') should appear.
        backend.query("INSERT INTO attendance (class_id, student_id, subject_id, date_attend, att_date, status)"
                + " VALUES (1, 4, 1, '01/10/2025', DATE '2025-01-10', '0'), (1, 5, 1, '12/10/2025', DATE '2025-12-10', '1')");
        MainActivity main = loginAs("admin");
        Fragment reports = open(main, R.id.item_Reports);
        // The row texts are date, student, subject and status.
        assertEquals(Arrays.asList("01/10/2025", "Sara Mohammed", "Mathematics", "Absent"), attendanceReport(reports, "All"));
    }

    @Test
    public void aSecondStudentAttendanceReportHoldsOnlyItsOwnRows() {
        // Both rows are in range; the status filter alone has to separate them.
        backend.query("INSERT INTO attendance (class_id, student_id, subject_id, date_attend, att_date, status)"
                + " VALUES (1, 4, 1, '01/10/2025', DATE '2025-01-10', '0'), (1, 5, 1, '01/12/2025', DATE '2025-01-12', '1')");
        MainActivity main = loginAs("admin");
        Fragment reports = open(main, R.id.item_Reports);
        // Status '0' is Absent and '1' is Present, so each filter returns only its own row.
        assertEquals(Arrays.asList("01/10/2025", "Sara Mohammed", "Mathematics", "Absent"), attendanceReport(reports, "Absent"));
        // A second report opened from the same fragment must not keep rows from the first.
        assertEquals(Arrays.asList("01/12/2025", "Omar Khaled", "Mathematics", "Present"), attendanceReport(reports, "Present"));
    }

    @Test
    public void studentAttendanceReportNeedsTheDates() {
        MainActivity main = loginAs("admin");
        Fragment reports = open(main, R.id.item_Reports);
        click(reports.getView().findViewById(R.id.ll_StudentAttendenceReport));
        Dialog form = dialog();

        select((Spinner) form.findViewById(R.id.Sp_ClassesForAttendDialog), "Grade 1 - A");
        // The class is set but no start date, so the form stays open with a toast.
        click(form, R.id.btn_AttendStudentDialog);
        assertEquals("Select the start date", toast());
        // The form is still the newest dialog, so no report dialog opened.
        assertTrue(form.isShowing() && dialog() == form);
    }

    // ------------------------------------------------------------------ helpers

    /** The student attendance report of Grade 1 - A from 2025/01/05 to 2025/01/20 for that status: its rows' texts. */
    private static List<String> attendanceReport(Fragment reports, String status) {
        // Each call opens a fresh form from the report tile, so it can run more than once per
        // test.
        click(reports.getView().findViewById(R.id.ll_StudentAttendenceReport));
        Dialog form = dialog();
        select((Spinner) form.findViewById(R.id.Sp_ClassesForAttendDialog), "Grade 1 - A");
        // Each date goes through its own picker dialog; 2025, 0, 5 with a zero-based month is 5
        // January.
        reportDate(form, R.id.text_fromDateRAttendencStudent, 2025, 0, 5);
        reportDate(form, R.id.text_toDateRAttendencStudent, 2025, 0, 20);
        // The report form writes dates as year/month/day with zero padding.
        assertEquals("2025/01/05", text(form, R.id.text_fromDateRAttendencStudent));
        assertEquals("2025/01/20", text(form, R.id.text_toDateRAttendencStudent));
        select((Spinner) form.findViewById(R.id.Sp_StatusAttendDialog), status);
        click(form, R.id.btn_AttendStudentDialog);

        Dialog report = dialog();
        // The report must be a new dialog over the form, and it must be shown.
        assertTrue(report != form && report.isShowing());
        return texts(report.findViewById(R.id.listView1));
    }

    /** From the drawer's Attendance item: class and date chosen, then on to the class's students. */
    private static AttendanceFragment2 openStudents(MainActivity main, String className, int year, int month, int day) {
        // Spinner, date dialog and button are worked in the order the chooser checks them: class,
        // then date.
        View root = open(main, R.id.item_Attendance).getView();
        select((Spinner) root.findViewById(R.id.Sp_ChooseClass), className);
        click(root.findViewById(R.id.txt_Date));
        // The date dialog opened by the tap is the newest one, and pickDate sets the date in it
        // before OK closes it.
        pickDate(dialog(), R.id.datePicker, year, month, day);
        click(dialog(), R.id.btn_OK);
        click(root.findViewById(R.id.btn_controlling_Attendence));
        // The controlling button replaces the frame's fragment with the student list, so the cast
        // expects that type.
        return (AttendanceFragment2) main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * The report form's pickers use their own picker and button ids, unlike the attendance date
     * dialog.
     */
    private static void reportDate(Dialog form, int textId, int year, int month, int day) {
        click(form, textId);
        Dialog picker = dialog();
        pickDate(picker, R.id.datePickerFromdate, year, month, day);
        click(picker, R.id.btn_selectDate);
    }

    /** The names in the attendance list's rows. */
    private static List<String> names(Fragment list) {
        List<String> names = new java.util.ArrayList<>();
        ListView rows = (ListView) list.getView().findViewById(R.id.listView_presence);
        // Only the rows the ListView has drawn are children, so names off screen are left out.
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(text(rows.getChildAt(i), R.id.txt_teacherName));
        }
        return names;
    }

    /** Taps a radio button (it has no click listener of its own, so performClick answers false). */
    private static void check(View radio) {
        // The return value of performClick is not checked, since it is false here even though the
        // button does get checked.
        radio.performClick();
        assertTrue(((android.widget.RadioButton) radio).isChecked());
        // Lets pending work on the main looper run, so the row's listeners have stored the choice
        // before the next step.
        settle();
    }

    /** A radio button in the list row of that name. */
    private static View radio(Fragment list, String name, int radioId) {
        // The search covers only drawn rows; a student off screen ends in the AssertionError
        // below.
        ListView rows = (ListView) list.getView().findViewById(R.id.listView_presence);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            if (name.equals(text(row, R.id.txt_teacherName))) {
                View radio = row.findViewById(radioId);
                assertNotNull(radio);
                return radio;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The stand-in's attendance of that day, as "studentId:classId:status". */
    private List<String> saved(String day) {
        // Reads the attendance table directly, so the check does not depend on what the app shows.
        List<String> out = new java.util.ArrayList<>();
        // date_attend holds the text date such as 01/15/2025, so day must be passed in that form.
        for (Map<String, Object> row : backend.query("SELECT student_id, class_id, status FROM attendance"
                + " WHERE date_attend = ? ORDER BY student_id", day)) {
            // Example: student 4, class 1, status 3 gives "4:1:3".
            out.add(row.get("student_id") + ":" + row.get("class_id") + ":" + row.get("status"));
        }
        return out;
    }

    private long count(String condition, String role) {
        // The condition is joined into the SQL text while role is bound as the single parameter,
        // so condition must have exactly one placeholder.
        return ((Number) backend.query("SELECT COUNT(*) AS n FROM users WHERE " + condition, role)
                .get(0).get("n")).longValue();
    }

    @Test
    public void takingAttendanceWithoutTheNetworkSaysSoAndDoesNotStop() {
        MainActivity main = loginAs("admin");
        // the students fail to load: the error, and save does nothing
        View root = open(main, R.id.item_Attendance).getView();
        select((Spinner) root.findViewById(R.id.Sp_ChooseClass), "Grade 1 - A");
        click(root.findViewById(R.id.txt_Date));
        pickDate(dialog(), R.id.datePicker, 2025, 0, 15);
        click(dialog(), R.id.btn_OK);
        backend.stop();
        // Clears toasts from earlier steps so the one read next is the error.
        ShadowToast.reset();
        click(root.findViewById(R.id.btn_controlling_Attendence));
        // Saving on a list that never loaded must give only the network error toast.
        click(main.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.btn_saveAttendence));
        assertEquals(main.getString(R.string.NetworkError), toast());

        // the save fails
        backend = SchoolBackend.start(80, 443);
        AttendanceFragment2 list = openStudents(main, "Grade 1 - A", 2025, 0, 15);
        click(list.getView().findViewById(R.id.btn_selectAllAttendance));
        // The students loaded and were all marked present before the stop, so only the save
        // request fails.
        backend.stop();
        ShadowToast.reset();
        click(list.getView().findViewById(R.id.btn_saveAttendence));
        assertEquals(main.getString(R.string.NetworkError), toast());
    }

    @Test
    public void statisticsAndTeacherPresenceWithoutTheNetworkSaySoAndDoNotStop() {
        MainActivity main = loginAs("admin");
        View root = open(main, R.id.item_statistics_attendance).getView();
        select((Spinner) root.findViewById(R.id.Sp_ClassStatistics_Attendance), "Grade 1 - A");
        select((Spinner) root.findViewById(R.id.Sp_StatusStatistics_Attendance), "غياب ");
        // Both spinners are set before the stop, so the search passes its checks and fails at the
        // request.
        backend.stop();
        ShadowToast.reset();
        click(root.findViewById(R.id.btn_search_AttendenceStatic));
        assertEquals(main.getString(R.string.NetworkError), toast());

        // The teacher presence screen is opened while the backend is still down.
        Fragment choose = open(main, R.id.item_presence_teachers);
        pickDate(choose.getView(), R.id.datePicker, 2025, 2, 10);
        ShadowToast.reset();
        // The list fragment still opens after the error toast, which the cast below relies on.
        click(choose.getView().findViewById(R.id.btn_conrolpresence));
        assertEquals(main.getString(R.string.NetworkError), toast());
        AttendanceFragment3 list = (AttendanceFragment3) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        // Saving an empty presence list must not crash the test run.
        click(list.getView().findViewById(R.id.btn_saveAttendence));
    }

    @Test
    public void reportsShowTheNetworkErrorWhenTheBackendIsDown() {
        MainActivity main = loginAs("admin");
        Fragment reports = open(main, R.id.item_Reports);
        click(reports.getView().findViewById(R.id.ll_StudentAttendenceReport));
        Dialog form = dialog();
        select((Spinner) form.findViewById(R.id.Sp_ClassesForAttendDialog), "Grade 1 - A");
        reportDate(form, R.id.text_fromDateRAttendencStudent, 2025, 0, 5);
        reportDate(form, R.id.text_toDateRAttendencStudent, 2025, 0, 20);
        select((Spinner) form.findViewById(R.id.Sp_StatusAttendDialog), "All");
        // The form is filled before the stop, so its request is the part that fails.
        backend.stop();

        // The members tile is clicked while the form stays open, to show that its request fails on
        // its own.
        click(reports.getView().findViewById(R.id.ll_MemberStaticReport));
        assertEquals(main.getString(R.string.NetworkError), toast());
        click(form, R.id.btn_AttendStudentDialog);
        assertEquals(main.getString(R.string.NetworkError), toast());
        // The report dialog still opens after the error, just with no rows.
        assertTrue(texts(dialog().findViewById(R.id.listView1)).isEmpty());
    }

    @Test
    public void aTeachersPresenceChoiceStaysWhenTheRowScrollsAwayAndBack() {
        MainActivity main = presenceOfTwelveMoreTeachers();
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        // Everyone is marked present first, so Ahmed is the only absence later.
        click(list.getView().findViewById(R.id.btn_selectAllAttendance));
        check(radio(list, "Ahmed Hassan", R.id.radio_Absence));

        ListView rows = (ListView) list.getView().findViewById(R.id.listView_presence);
        // Scrolling to the last row makes the ListView recycle the top rows, Ahmed's among them.
        rows.setSelection(rows.getAdapter().getCount() - 1);
        settle();
        // His row is no longer drawn, so the choice has to be kept outside the row views.
        assertFalse(names(list).contains("Ahmed Hassan"));
        rows.setSelection(0);
        settle();
        // Redrawn, his row still shows the absence radio as checked.
        assertTrue(((android.widget.RadioButton) radio(list, "Ahmed Hassan", R.id.radio_Absence)).isChecked());
        click(list.getView().findViewById(R.id.btn_saveAttendence));
        // The absence question lists only Ahmed, so the kept choice is also the one that is saved.
        assertEquals(Arrays.asList("Ahmed Hassan"), texts(dialog().findViewById(R.id.listView1)));
    }
}
