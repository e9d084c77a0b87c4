/*
 * Drives the admin's teacher, class and subject screens under Robolectric, then checks both what
 * the screens show and the rows in the backend's database. Each test logs in as admin, opens a
 * screen from the navigation, acts on it with helpers inherited from AppTest, and queries the
 * shared backend field with SQL to see what was saved. Validation tests rely on the order of the
 * checks: each missing input brings up one toast, the test supplies that input, and the next check
 * fires. Network tests stop the backend partway through and assign a newly started one back to the
 * same field, so that later queries reach the running instance.
 */
package com.mitera.home.advsanaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.fragments.ClassesFragment;
import com.mitera.home.advsanaa.fragments.EditTeacherFragment;
import com.mitera.home.advsanaa.fragments.MaterialsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import backend.SchoolBackend;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Teachers (list, search, add, edit, delete, leader note), classes and subjects, as the admin. */
public class TeachersClassesTest extends AppTest {

    // ------------------------------------------------------------------ teachers

    @Test
    public void listsTheTeachersAndSearchesThemByUsername() {
        // The seeded list holds three teachers, and row text includes usernames as well as full
        // names, so "teacher3" is matched on its own.
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_teachers).getView();
        assertTrue(shows(screen, "Ahmed Hassan"));
        assertTrue(shows(screen, "Mona Ali"));
        assertTrue(shows(screen, "teacher3"));

        // The search field only becomes visible after the search option is tapped.
        option(main, R.id.search_teachers);
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_search_teachers).getVisibility());
        type(main, R.id.edit_search_teachers, "teacher2");
        // Filtering ends after typing returns, so the test waits for the first row to disappear
        // before it asserts the rest. Searching "teacher2" leaves only Mona Ali.
        until(() -> !shows(screen, "Ahmed Hassan"));
        assertTrue(shows(screen, "Mona Ali"));
        assertFalse(shows(screen, "Ahmed Hassan"));
        assertFalse(shows(screen, "Youssef Adel"));
    }

    @Test
    public void addsATeacher() {
        MainActivity main = loginAs("admin");
        open(main, R.id.item_teachers);
        option(main, R.id.Add_teachers);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof EditTeacherFragment);

        // Only the fields needed for a full save are filled. The address and birthday fields stay
        // empty.
        type(main, R.id.edit_fallname_teacher, "Karim Fathy");
        type(main, R.id.edit_username_teacher, "karim");
        type(main, R.id.edit_Password_teacher, "karim123");
        type(main, R.id.edit_email_teacher, "karim@school.example");
        type(main, R.id.edit_numbermobileTeacher, "0100-999");
        // Choosing this radio button is what makes the saved gender "male".
        main.findViewById(R.id.rd_mail).performClick();
        click(main, R.id.btn_add_edit_Teacher);

        // The new row is looked up by username, which also proves that exactly one row was
        // inserted.
        List<Map<String, Object>> rows = backend.query("SELECT role, full_name, password, email, mobile_no, gender,"
                + " branch_id, activated_acc FROM users WHERE username = ?", "karim");
        assertEquals(1, rows.size());
        Map<String, Object> t = rows.get(0);
        assertEquals("teacher", t.get("role"));
        assertEquals("Karim Fathy", t.get("full_name"));
        assertEquals("karim123", t.get("password"));
        assertEquals("karim@school.example", t.get("email"));
        assertEquals("0100-999", t.get("mobile_no"));
        assertEquals("male", t.get("gender"));
        // The branch comes back as an integer and activated_acc as the string "1". Neither was
        // typed; both are set by the save.
        assertEquals(1, t.get("branch_id"));
        assertEquals("1", t.get("activated_acc"));
        assertEquals("success", toast());
    }

    @Test
    public void aTeacherIsNotSavedWithoutAFullName() {
        MainActivity main = loginAs("admin");
        open(main, R.id.item_teachers);
        option(main, R.id.Add_teachers);
        // The full name is left empty on purpose. The username and password are filled so that the
        // name check is the one that fails.
        type(main, R.id.edit_username_teacher, "karim");
        type(main, R.id.edit_Password_teacher, "karim123");
        click(main, R.id.btn_add_edit_Teacher);

        assertEquals(main.getString(R.string.EnterFullName), toast());
        // The rejected save must not insert a row, not just show the toast.
        assertEquals(0, backend.query("SELECT id FROM users WHERE username = ?", "karim").size());
    }

    @Test
    public void editsTheChosenTeacherFromTheDetailsTheBackendSends() {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_teachers).getView();
        // The edit button is taken from the row showing Mona Ali, so the form must load that
        // teacher's details, which belong to id 3.
        click(rowShowing(screen.findViewById(R.id.recyclerview_teachers), "Mona Ali")
                .findViewById(R.id.btn_edit_teacher));

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof EditTeacherFragment);
        assertEquals("Mona Ali", text(main, R.id.edit_fallname_teacher));
        assertEquals("teacher2", text(main, R.id.edit_username_teacher));
        assertEquals("mona@school.example", text(main, R.id.edit_email_teacher));
        // The birthday is shown as month/day/year, taken from what the backend sends for this
        // teacher.
        assertEquals("07/21/1988", text(main, R.id.txt_birthdayTeacher));
        type(main, R.id.edit_numbermobileTeacher, "0100-333");
        type(main, R.id.edit_addressTeacher, "River Road 4");
        click(main, R.id.btn_add_edit_Teacher);

        Map<String, Object> t = backend.query("SELECT username, full_name, password, mobile_no, address, gender,"
                + " email FROM users WHERE id = 3").get(0);
        assertEquals("teacher2", t.get("username"));
        assertEquals("Mona Ali", t.get("full_name"));
        // The password was never retyped, yet it must keep its stored value "teacher123". The same
        // holds for the untouched gender and email.
        assertEquals("teacher123", t.get("password"));
        assertEquals("0100-333", t.get("mobile_no"));
        assertEquals("River Road 4", t.get("address"));
        assertEquals("female", t.get("gender"));
        assertEquals("mona@school.example", t.get("email"));
        // Teacher id 2 must keep its mobile number, which shows the update reaches only the chosen
        // row.
        assertEquals("0100-200", backend.query("SELECT mobile_no FROM users WHERE id = 2").get(0).get("mobile_no"));
    }

    @Test
    public void deletesTheChosenTeacher() {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_teachers).getView();
        View list = screen.findViewById(R.id.recyclerview_teachers);
        // deleted while a search shows it alone: the full list loses that teacher only
        option(main, R.id.search_teachers);
        // Searching "teacher3" hides the other teachers, so the delete button is found in a
        // filtered list.
        type(main, R.id.edit_search_teachers, "teacher3");
        until(() -> !shows(list, "Ahmed Hassan"));
        click(rowShowing(screen.findViewById(R.id.recyclerview_teachers), "Youssef Adel")
                .findViewById(R.id.btn_delete_teacher));
        // The delete waits for the positive button of a confirmation dialog.
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals(0, backend.query("SELECT id FROM users WHERE id = 9").size());
        // Three teachers were seeded, so two remain.
        assertEquals(2, backend.query("SELECT id FROM users WHERE role = 'teacher'").size());
        // Clearing the search brings back the full list. The wait ends once Ahmed Hassan shows
        // again.
        type(main, R.id.edit_search_teachers, "");
        until(() -> shows(list, "Ahmed Hassan"));
        // The view is fetched again from the fragment now in the frame, because the screen may
        // have been rebuilt since the earlier reference was taken.
        screen = main.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        assertFalse(shows(screen, "Youssef Adel"));
        assertTrue(shows(screen, "Mona Ali"));
    }

    @Test
    public void savesALeaderNoteForTheChosenTeacherWhoStaysListed() {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_teachers).getView();
        click(rowShowing(screen.findViewById(R.id.recyclerview_teachers), "Mona Ali")
                .findViewById(R.id.btn_leader_teacher));
        AlertDialog note = (AlertDialog) dialog();
        ((EditText) note.findViewById(R.id.edit_LeaderActive)).setText("Best English results");
        click(note.getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals("Best English results",
                backend.query("SELECT leader_message FROM users WHERE id = 3").get(0).get("leader_message"));
        assertEquals("success", toast());
        // After the save, all three teachers must still be listed.
        screen = main.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        assertTrue(shows(screen, "Mona Ali"));
        assertTrue(shows(screen, "Ahmed Hassan"));
        assertTrue(shows(screen, "Youssef Adel"));
    }

    // ------------------------------------------------------------------ classes

    @Test
    public void showsAClassTeachersAndSubjectsAndEditsTheClassWithTheDefaultYear() {
        // The row's academic year is set to 1 beforehand. The edit below then stores 2, so the
        // saved year comes from the dialog's default and not from the row.
        backend.query("UPDATE classes SET academic_year = 1 WHERE id = 2");
        MainActivity main = loginAs("admin");
        ClassesFragment classes = (ClassesFragment) open(main, R.id.item_Classes);
        View screen = classes.getView();
        // Grade 2 - B is class id 2. Choosing it fills its teacher list and its subject list.
        select((Spinner) screen.findViewById(R.id.Sp_ClassesForClassesFrag), "Grade 2 - B");
        assertEquals(List.of("Mona Ali"), texts(screen.findViewById(R.id.lv_TeacherNameClassesFrag)));
        assertEquals(List.of("Mathematics", "English"), texts(screen.findViewById(R.id.lv_SubjectClassesFrag)));

        // The More dialog lists the same teachers and closes on Select.
        click(screen.findViewById(R.id.btn_MoreTeacher));
        Dialog more = dialog();
        assertEquals(List.of("Mona Ali"), texts(more.findViewById(R.id.listView1)));
        click(more, R.id.btn_Select);
        assertFalse(more.isShowing());

        click(screen.findViewById(R.id.btn_edit_ClassesFra));
        Dialog edit = dialog();
        assertEquals("Grade 2 - B", ((EditText) edit.findViewById(R.id.edit_ClassEditting)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_ClassEditting)).setText("Grade 2 - C");
        click(edit, R.id.txt_selectTeacher);
        // Picking Ahmed Hassan (id 2) and Mona Ali (id 3) replaces the class's teachers. Picking
        // Science (id 2) replaces its subjects.
        pick(dialog(), "Ahmed Hassan", "Mona Ali");
        click(edit, R.id.txt_selectSubject);
        pick(dialog(), "Science");
        // The picker label counts the ticked rows, so two picks read "Selected 2 Teacher".
        assertEquals("Selected 2 Teacher", text(edit, R.id.txt_selectTeacher));
        click(edit, R.id.btn_EditClass);

        Map<String, Object> c = backend.query("SELECT class_name, academic_year FROM classes WHERE id = 2").get(0);
        assertEquals("Grade 2 - C", c.get("class_name"));
        assertEquals(2, c.get("academic_year"));
        assertEquals(List.of(Map.of("teacher_id", 2), Map.of("teacher_id", 3)),
                backend.query("SELECT teacher_id FROM class_teachers WHERE class_id = 2 ORDER BY teacher_id"));
        assertEquals(List.of(Map.of("subject_id", 2)),
                backend.query("SELECT subject_id FROM class_subjects WHERE class_id = 2"));
        // Class 1 must still have its three subjects, so the edit of class 2 left the other class
        // alone.
        assertEquals(3, backend.query("SELECT class_id FROM class_subjects WHERE class_id = 1").size());
    }

    @Test
    public void aClassIsEditedOnlyWhenChosenAndWithANameTeachersAndSubjects() {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_Classes).getView();
        // With no class chosen yet, both the edit button and More Subjects only show the
        // selectClass toast.
        click(screen.findViewById(R.id.btn_edit_ClassesFra));
        assertEquals(main.getString(R.string.selectClass), toast());
        click(screen.findViewById(R.id.btn_MoreSubject));
        assertEquals(main.getString(R.string.selectClass), toast());

        select((Spinner) screen.findViewById(R.id.Sp_ClassesForClassesFrag), "Grade 1 - A");
        click(screen.findViewById(R.id.btn_edit_ClassesFra));
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.edit_ClassEditting)).setText("");
        click(edit, R.id.btn_EditClass);
        assertEquals(main.getString(R.string.InsertClassName), toast());
        ((EditText) edit.findViewById(R.id.edit_ClassEditting)).setText("Grade 1 - A");
        click(edit, R.id.btn_EditClass);
        assertEquals(main.getString(R.string.SelectTeachers), toast());
        click(edit, R.id.txt_selectTeacher);
        pick(dialog(), "Mona Ali");
        click(edit, R.id.btn_EditClass);
        assertEquals(main.getString(R.string.SelectSubjects), toast());
        // A save that fails validation leaves the dialog open.
        assertTrue(edit.isShowing());
        // Class 1 still has its two seeded teachers, so no partial save happened.
        assertEquals(2, backend.query("SELECT teacher_id FROM class_teachers WHERE class_id = 1").size());
    }

    // ------------------------------------------------------------------ subjects

    @Test
    public void showsASubjectTeachersAndEditsTheSubject() {
        MainActivity main = loginAs("admin");
        MaterialsFragment materials = (MaterialsFragment) open(main, R.id.item_Materials);
        View screen = materials.getView();
        select((Spinner) screen.findViewById(R.id.Sp_Materials), "Science");
        // Science is subject id 2, and Ahmed Hassan is its only teacher.
        assertEquals(List.of("Ahmed Hassan"), texts(screen.findViewById(R.id.lv_TeacherNameClassesFrag)));

        click(screen.findViewById(R.id.btn_MoreTeacher));
        Dialog more = dialog();
        assertEquals(List.of("Ahmed Hassan"), texts(more.findViewById(R.id.listView1)));
        click(more, R.id.btn_Select);

        click(screen.findViewById(R.id.btn_edit_matrial));
        Dialog edit = dialog();
        assertEquals("Science", ((EditText) edit.findViewById(R.id.edit_SubjectEditting)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_SubjectEditting)).setText("General Science");
        ((EditText) edit.findViewById(R.id.edit_successDegree)).setText("45");
        ((EditText) edit.findViewById(R.id.edit_FinalDegree)).setText("90");
        click(edit, R.id.txt_selectTeacher);
        pick(dialog(), "Mona Ali");
        click(edit, R.id.btn_EditSubject);

        // The grades are stored and read back as the strings typed, "45" and "90". The teacher
        // list is replaced by Mona Ali (id 3).
        Map<String, Object> s = backend.query("SELECT subject_title, pass_grade, final_grade FROM subjects WHERE id = 2")
                .get(0);
        assertEquals("General Science", s.get("subject_title"));
        assertEquals("45", s.get("pass_grade"));
        assertEquals("90", s.get("final_grade"));
        assertEquals(List.of(Map.of("teacher_id", 3)),
                backend.query("SELECT teacher_id FROM subject_teachers WHERE subject_id = 2"));
        assertEquals("success", toast());
    }

    @Test
    public void aSubjectIsEditedOnlyWhenChosenAndWithANameTeachersAndGrades() {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_Materials).getView();
        click(screen.findViewById(R.id.btn_edit_matrial));
        assertEquals(main.getString(R.string.selectSubject), toast());
        click(screen.findViewById(R.id.btn_MoreTeacher));
        assertEquals(main.getString(R.string.selectSubject), toast());

        // English is subject id 3. Its seeded teacher is Mona Ali (id 3).
        select((Spinner) screen.findViewById(R.id.Sp_Materials), "English");
        click(screen.findViewById(R.id.btn_edit_matrial));
        Dialog edit = dialog();
        EditText name = (EditText) edit.findViewById(R.id.edit_SubjectEditting);
        name.setText("");
        click(edit, R.id.btn_EditSubject);
        assertEquals(main.getString(R.string.InsertSubjectName), toast());
        name.setText("English");
        click(edit, R.id.btn_EditSubject);
        // English already has a teacher, yet the save still asks for teachers, so the dialog
        // starts with none picked.
        assertEquals(main.getString(R.string.SelectTeachers), toast());
        click(edit, R.id.txt_selectTeacher);
        pick(dialog(), "Ahmed Hassan");
        click(edit, R.id.btn_EditSubject);
        assertEquals(main.getString(R.string.InsertSuccessDegree), toast());
        ((EditText) edit.findViewById(R.id.edit_successDegree)).setText("40");
        click(edit, R.id.btn_EditSubject);
        assertEquals(main.getString(R.string.InsertFinalDegree), toast());
        // After the final-degree failure, subject 3 still has only its seeded teacher, so nothing
        // was saved.
        assertEquals(List.of(Map.of("teacher_id", 3)),
                backend.query("SELECT teacher_id FROM subject_teachers WHERE subject_id = 3"));
    }

    // ------------------------------------------------------------------ helpers

    /** Taps an item of the teachers screen's options menu (menu_teachers), which must be shown. */
    private static void option(MainActivity main, int itemId) {
        // teachersMenu is a static menu on MainActivity. The assertion fails early if the item is
        // hidden, rather than letting the tap do nothing.
        assertTrue(MainActivity.teachersMenu.findItem(itemId).isVisible());
        menu(main, itemId);
    }

    /** Ticks the named rows of a multi-select dialog and taps its Select button. */
    private static void pick(Dialog dialog, String... names) {
        ListView list = (ListView) dialog.findViewById(R.id.listView1);
        // The names are copied into a mutable list. A name is crossed off when its row is ticked,
        // so a name given twice ticks two rows with that title.
        List<String> wanted = new ArrayList<>(List.of(names));
        // Only the rows currently laid out as children are searched, and a row that is not among
        // them ends up in the failure message.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) list.getChildAt(i);
            String title = text(item, R.id.txt_Title);
            if (wanted.remove(title)) {
                CheckBox box = (CheckBox) item.findViewById(R.id.cb_select);
                // The click toggles the box. If the row was already ticked, it becomes unticked
                // and the assertion below fails, so every picked row must start unticked.
                box.performClick();
                assertTrue(box.isChecked());
            }
        }
        assertTrue("rows not shown: " + wanted + " in " + texts(list), wanted.isEmpty());
        click(dialog, R.id.btn_Select);
    }

    @Test
    public void aClassEditSendsOnlyTheTeachersAndSubjectsPickedLast() {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_Classes).getView();
        select((Spinner) screen.findViewById(R.id.Sp_ClassesForClassesFrag), "Grade 2 - B");
        click(screen.findViewById(R.id.btn_edit_ClassesFra));
        Dialog edit = dialog();
        click(edit, R.id.txt_selectTeacher);
        // Teachers and subjects are each picked twice. The second pick ticks Ahmed Hassan again,
        // which only passes if the reopened picker starts unticked, and the save must send just
        // the last picks: teacher 2 and subject 3 (English).
        pick(dialog(), "Ahmed Hassan", "Mona Ali");
        click(edit, R.id.txt_selectTeacher);
        pick(dialog(), "Ahmed Hassan");
        click(edit, R.id.txt_selectSubject);
        pick(dialog(), "Mathematics", "English");
        click(edit, R.id.txt_selectSubject);
        pick(dialog(), "English");
        click(edit, R.id.btn_EditClass);

        assertEquals(List.of(Map.of("teacher_id", 2)),
                backend.query("SELECT teacher_id FROM class_teachers WHERE class_id = 2"));
        assertEquals(List.of(Map.of("subject_id", 3)),
                backend.query("SELECT subject_id FROM class_subjects WHERE class_id = 2"));
    }

    @Test
    public void classesWithoutTheNetworkSaySoAndDoNotStop() {
        MainActivity main = loginAs("admin");
        String error = main.getString(R.string.NetworkError);
        // the edit is sent while the network is down
        View screen = open(main, R.id.item_Classes).getView();
        select((Spinner) screen.findViewById(R.id.Sp_ClassesForClassesFrag), "Grade 1 - A");
        click(screen.findViewById(R.id.btn_edit_ClassesFra));
        Dialog edit = dialog();
        click(edit, R.id.txt_selectTeacher);
        pick(dialog(), "Mona Ali");
        click(edit, R.id.txt_selectSubject);
        pick(dialog(), "Science");
        // The backend is stopped only after both pickers are filled, so the failure can come only
        // from the save itself.
        backend.stop();
        // Earlier toasts are cleared so that toast() reports the one from this save.
        ShadowToast.reset();
        click(edit, R.id.btn_EditClass);
        assertEquals(error, toast());

        // a class chosen while the network is down: its lists, More buttons and edit pickers
        backend = SchoolBackend.start(80, 443);
        screen = open(main, R.id.item_Classes).getView();
        backend.stop();
        ShadowToast.reset();
        // Choosing a class now fails, and so do More Teachers, More Subjects, the edit and the
        // teacher picker. Each shows the network error, and the toasts are reset between steps so
        // each assertion sees its own toast.
        select((Spinner) screen.findViewById(R.id.Sp_ClassesForClassesFrag), "Grade 2 - B");
        assertEquals(error, toast());
        ShadowToast.reset();
        click(screen.findViewById(R.id.btn_MoreTeacher));
        assertEquals(error, toast());
        ShadowToast.reset();
        click(screen.findViewById(R.id.btn_MoreSubject));
        assertEquals(error, toast());
        ShadowToast.reset();
        click(screen.findViewById(R.id.btn_edit_ClassesFra));
        assertEquals(error, toast());
        edit = dialog();
        ShadowToast.reset();
        click(edit, R.id.txt_selectTeacher);
        assertEquals(error, toast());
        // The picker that failed to load is closed empty, leaving the label at zero selected.
        click(dialog(), R.id.btn_Select);
        assertEquals("Selected 0 Teacher", text(edit, R.id.txt_selectTeacher));

        // the network is back: that class is edited
        edit.dismiss();
        backend = SchoolBackend.start(80, 443);
        // Grade 2 - B is still chosen from before the outage, so this edit saves class 2 with Mona
        // Ali (id 3) as its only teacher.
        click(screen.findViewById(R.id.btn_edit_ClassesFra));
        edit = dialog();
        click(edit, R.id.txt_selectTeacher);
        pick(dialog(), "Mona Ali");
        click(edit, R.id.txt_selectSubject);
        pick(dialog(), "Science");
        click(edit, R.id.btn_EditClass);
        assertEquals(List.of(Map.of("teacher_id", 3)), backend.query("SELECT teacher_id FROM class_teachers WHERE class_id = 2"));
    }

    @Test
    public void theTeachersListShowsTheNetworkErrorWhenTheBackendIsDown() {
        MainActivity main = loginAs("admin");
        backend.stop();
        // the list's request ends after the screen is built, as on a device
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        View screen = open(main, R.id.item_teachers).getView();
        until(() -> main.getString(R.string.NetworkError).equals(toast()));
        // Once the failure is reported, the dialog returned by dialog() must no longer be showing.
        assertFalse(dialog().isShowing());
        type(main, R.id.edit_search_teachers, "teacher2");
        settle();
        // With no data loaded, searching leaves the teacher list with no rows.
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.recyclerview_teachers)).getChildCount());
    }

    @Test
    public void aGoneTeacherOpensNoEditAndAnUnreachableBackendShowsTheNetworkError() {
        MainActivity main = loginAs("admin");
        ViewGroup list = open(main, R.id.item_teachers).getView().findViewById(R.id.recyclerview_teachers);
        // another admin deleted the teacher meanwhile: the edit has nothing to open
        backend.query("DELETE FROM users WHERE id = 9");
        click(rowShowing(list, "Youssef Adel").findViewById(R.id.btn_edit_teacher));
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof EditTeacherFragment);

        backend.stop();
        String error = main.getString(R.string.NetworkError);
        assertEquals(error, toastAfter(rowShowing(list, "Mona Ali").findViewById(R.id.btn_edit_teacher)));
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof EditTeacherFragment);
        click(rowShowing(list, "Mona Ali").findViewById(R.id.btn_leader_teacher));
        ((EditText) dialog().findViewById(R.id.edit_LeaderActive)).setText("Best English results");
        // The leader-note save and the confirmed delete each show the network error after the
        // backend stops. toastAfter resets the toasts first, so each assertion reads its own
        // toast.
        assertEquals(error, toastAfter(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE)));
        click(rowShowing(list, "Ahmed Hassan").findViewById(R.id.btn_delete_teacher));
        assertEquals(error, toastAfter(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE)));
    }

    /** Taps the view and answers the toast the tap showed (null for none). */
    private static String toastAfter(View view) {
        org.robolectric.shadows.ShadowToast.reset();
        click(view);
        return toast();
    }

    @Test
    public void subjectsShowTheNetworkErrorWhereverTheBackendFails() {
        MainActivity main = loginAs("admin");
        String error = main.getString(R.string.NetworkError);
        View screen = open(main, R.id.item_Materials).getView();
        // the backend stops as the chosen subject's teachers are asked for
        int[] started = {0};
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (++started[0] == 1) backend.stop();
            task.run();
        });
        // The first task is the chosen subject's teacher request, so it fails, and the More dialog
        // that follows lists nobody.
        select((Spinner) screen.findViewById(R.id.Sp_Materials), "Science");
        assertEquals(error, toast());
        click(screen.findViewById(R.id.btn_MoreTeacher));
        Dialog more = dialog();
        assertTrue(texts(more.findViewById(R.id.listView1)).isEmpty());
        click(more, R.id.btn_Select);

        org.robolectric.shadows.ShadowToast.reset();
        click(screen.findViewById(R.id.btn_edit_matrial));
        Dialog edit = dialog();
        click(edit, R.id.txt_selectTeacher);
        assertEquals(error, toast());
        click(dialog(), R.id.btn_Select);
        // The label is built from resources: Selected, then the count 0, then Teacher, which
        // matches the literal "Selected 0 Teacher" used for classes.
        assertEquals(main.getString(R.string.Selected) + " 0 " + main.getString(R.string.Teacher),
                text(edit, R.id.txt_selectTeacher));

        org.robolectric.shadows.ShadowToast.reset();
        // The backend stays stopped, so opening the screen again fails while loading the subjects.
        open(main, R.id.item_Materials);
        assertEquals(error, toast());
    }

    @Test
    public void aSubjectKeepsTheTeachersLastPickedAndAFailedSaveIsShown() {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_Materials).getView();
        select((Spinner) screen.findViewById(R.id.Sp_Materials), "English");
        click(screen.findViewById(R.id.btn_edit_matrial));
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.edit_successDegree)).setText("40");
        ((EditText) edit.findViewById(R.id.edit_FinalDegree)).setText("80");
        click(edit, R.id.txt_selectTeacher);
        // Picking twice must keep only the last pick, Ahmed Hassan (id 2), in place of the seeded
        // Mona Ali.
        pick(dialog(), "Ahmed Hassan", "Mona Ali");
        click(edit, R.id.txt_selectTeacher);
        pick(dialog(), "Ahmed Hassan");
        click(edit, R.id.btn_EditSubject);
        assertEquals(List.of(Map.of("teacher_id", 2)),
                backend.query("SELECT teacher_id FROM subject_teachers WHERE subject_id = 3"));

        backend.stop();
        // The same valid dialog is saved again after the backend stops, so the only failure left
        // is the network, which shows the network error.
        click(edit, R.id.btn_EditSubject);
        assertEquals(main.getString(R.string.NetworkError), toast());
    }
}
