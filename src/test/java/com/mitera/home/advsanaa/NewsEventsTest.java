/*
 * Robolectric tests log in to MainActivity as admin, student or parent, open the news and events
 * screens, and check rows, detail dialogs, add/edit forms, the role and class pickers and delete
 * confirmations. The screen is read through private helpers that walk RecyclerView children,
 * dialog ListView adapters and picker check boxes. Saved results are compared with rows that
 * backend.query returns for SQL against the seeded data: three news items, with id 2 "Parents
 * meeting", and two events, with id 1 "Sports day" and id 2 "Science fair". The last tests call
 * backend.stop() and expect the NetworkError text as a toast, and the screen stays usable.
 */
package com.mitera.home.advsanaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.fragments.AddEditEventFragment;
import com.mitera.home.advsanaa.fragments.AddEditNewsFragment;
import com.mitera.home.advsanaa.fragments.EventDeleter;
import com.mitera.home.advsanaa.fragments.NewsListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The news screen, add/edit news, the events screen and add/edit event (issue 15). */
public class NewsEventsTest extends AppTest {

    // ------------------------------------------------------------------ news

    @Test
    public void newsListShowsAllNewsAndSearchKeepsTheMatchingTitles() {
        MainActivity main = loginAs("admin");
        Fragment news = open(main, R.id.item_News_List);
        assertTrue(news instanceof NewsListFragment);
        RecyclerView list = (RecyclerView) news.getView().findViewById(R.id.recyclerview_NewsList);
        // titles reads the rows in child order, so this also checks the order in which the list
        // shows the three seeded items.
        assertEquals(Arrays.asList("مسابقة القراءة", "Parents meeting", "School reopens on Sunday"), titles(list, R.id.text_newsTitle));
        assertTrue(shows(row(list, "Parents meeting"), "parent"));

        menu(main, R.id.search_News);
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_search_NewsList).getVisibility());
        // "pa" keeps "Parents meeting", whose title starts with a capital P, so the filter must
        // ignore case; no other title contains those letters.
        search(main, R.id.edit_search_NewsList, "pa");
        // The same list reference still holds after the search, because filtering changes the
        // adapter's data and not the RecyclerView.
        assertEquals(Arrays.asList("Parents meeting"), titles(list, R.id.text_newsTitle));
    }

    @Test
    public void newsRowOpensItsDetails() {
        MainActivity main = loginAs("admin");
        RecyclerView list = newsList(main);
        // The tap goes to the row's rl_News container inside the row, not to the row view itself.
        click(row(list, "School reopens on Sunday").findViewById(R.id.rl_News));

        Dialog details = dialog();
        assertEquals("School reopens on Sunday", text(details, R.id.text_newsTitleDialog));
        // The content is trimmed before the compare, so whitespace around the shown text does not
        // fail the test.
        assertEquals("The new term starts on Sunday at 8 o'clock.", text(details, R.id.text_newsContentDialog).trim());
        assertEquals("09/01/2024", text(details, R.id.text_newsDateDialog));
        // Each detail list is read from its adapter through items, so every entry counts even if
        // the dialog has not laid it out.
        assertEquals(Arrays.asList("parent", "student", "teacher"), items(details, R.id.lv_newsForDialog));
        assertEquals(Arrays.asList("Grade 1 - A", "Grade 2 - B"), items(details, R.id.lv_ClassnewsDialog));
        assertEquals(Arrays.asList("Sara Mohammed", "Mohammed Saleh"), items(details, R.id.lv_ReadUsernewsDialog));
    }

    @Test
    public void editNewsOpensThatItemAndSavesIt() {
        MainActivity main = loginAs("admin");
        RecyclerView list = newsList(main);
        click(row(list, "Parents meeting").findViewById(R.id.btn_edit_NewsList));

        // The edit form replaces the list in the R.id.frame container, so the fragment found there
        // is the one now shown.
        Fragment edit = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(edit instanceof AddEditNewsFragment);
        assertEquals("Parents meeting", text(main, R.id.edit_newsTitle));
        assertEquals("All parents are invited to meet the teachers on Thursday.", text(main, R.id.edit_newsContent));
        assertEquals("10/10/2024", text(main, R.id.txt_date));
        // The counts come from the stored links of news 2: one role (parent) and two classes (1
        // and 2), the same values checked after saving at the end.
        assertEquals("Selected 1 For", text(main, R.id.txt_newsFor));
        assertEquals("Selected 2 Classes", text(main, R.id.txt_Class));

        // Only the title changes, so the two queries after the save also prove that roles and
        // classes survive an edit untouched.
        type(main, R.id.edit_newsTitle, "Parents meeting moved to Friday");
        click(main, R.id.btn_add_edit_newsList);
        assertEquals("success", toast());
        assertEquals("Parents meeting moved to Friday", backend.query("SELECT news_title FROM news WHERE id = 2").get(0).get("news_title"));
        assertEquals(Arrays.asList("parent"), column(backend.query("SELECT role FROM news_for WHERE news_id = 2 ORDER BY role")));
        // column takes the single value of each row, so this compares the class ids in order 1, 2.
        assertEquals(Arrays.asList(1, 2), column(backend.query("SELECT class_id FROM news_classes WHERE news_id = 2 ORDER BY class_id")));
    }

    @Test
    public void editNewsPickersStartFromTheStoredRolesAndClasses() {
        MainActivity main = loginAs("admin");
        click(row(newsList(main), "Parents meeting").findViewById(R.id.btn_edit_NewsList));

        // The role picker opens with the stored roles already ticked. Labels are plural display
        // names ("Parents") while the stored role values are singular ("parent").
        click(main, R.id.txt_newsFor);
        Dialog roles = dialog();
        assertEquals(Arrays.asList("Parents"), ticked(roles));
        // tick toggles the box, so Teachers goes from off to on and the header count becomes 2.
        tick(roles, "Teachers");
        click(roles, R.id.btn_Select);
        assertEquals("Selected 2 For", text(main, R.id.txt_newsFor));

        click(main, R.id.txt_Class);
        Dialog classes = dialog();
        assertEquals(Arrays.asList("Grade 1 - A", "Grade 2 - B"), ticked(classes));
        // Grade 1 - A was ticked already, so this tap unticks it and leaves only Grade 2 - B,
        // stored as class_id 2.
        tick(classes, "Grade 1 - A");
        click(classes, R.id.btn_Select);
        assertEquals("Selected 1 Classes", text(main, R.id.txt_Class));

        click(main, R.id.btn_add_edit_newsList);
        assertEquals("success", toast());
        assertEquals(Arrays.asList("parent", "teacher"), column(backend.query("SELECT role FROM news_for WHERE news_id = 2 ORDER BY role")));
        assertEquals(Arrays.asList(2), column(backend.query("SELECT class_id FROM news_classes WHERE news_id = 2")));
    }

    @Test
    public void deleteNewsRemovesItFromTheListAndTheStandIn() {
        MainActivity main = loginAs("admin");
        RecyclerView list = newsList(main);
        click(row(list, "Parents meeting").findViewById(R.id.btn_delete_NewsList));
        // Delete first asks for confirmation; nothing is removed until the positive button is
        // tapped.
        confirm();

        assertEquals("success", toast());
        // The list is fetched again through currentList because the delete puts a new adapter on
        // it. Only the two remaining titles must be shown.
        assertEquals(Arrays.asList("مسابقة القراءة", "School reopens on Sunday"), titles(currentList(main, R.id.recyclerview_NewsList), R.id.text_newsTitle));
        assertTrue(backend.query("SELECT id FROM news WHERE id = 2").isEmpty());
    }

    @Test
    public void studentSeesOnlyTheirNewsWithoutAdminParts() {
        // A student sees two of the three items; "Parents meeting" is linked only to the parent
        // role.
        MainActivity main = loginAs("student");
        RecyclerView list = newsList(main);
        assertEquals(Arrays.asList("مسابقة القراءة", "School reopens on Sunday"), titles(list, R.id.text_newsTitle));
        View row = row(list, "School reopens on Sunday");
        // The edit and delete buttons and the for-roles text are hidden, not just disabled.
        assertEquals(View.GONE, row.findViewById(R.id.btn_edit_NewsList).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_delete_NewsList).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.text_newsFor).getVisibility());

        click(row.findViewById(R.id.rl_News));
        Dialog details = dialog();
        assertEquals("School reopens on Sunday", text(details, R.id.text_newsTitleDialog));
        // The details dialog also hides the roles list and the readers list for a student.
        assertEquals(View.GONE, details.findViewById(R.id.lv_newsForDialog).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.lv_ReadUsernewsDialog).getVisibility());
    }

    @Test
    public void addNewsSavesItForThePickedRolesClassesAndDate() {
        MainActivity main = loginAs("admin");
        // The news screen is opened first so that its Add_News menu item is available.
        newsList(main);
        menu(main, R.id.Add_News);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof AddEditNewsFragment);

        type(main, R.id.edit_newsTitle, "Trip to the museum");
        type(main, R.id.edit_newsContent, "Bring a packed lunch.");
        click(main, R.id.txt_newsFor);
        Dialog roles = dialog();
        click(roles, R.id.btn_Select);
        // Select with no role ticked must leave the picker open and not close it with an empty
        // choice.
        assertTrue("nothing ticked keeps the picker open", roles.isShowing());
        tick(roles, "Teachers");
        tick(roles, "Students");
        // Teachers and Students are stored as teacher and student, which the sorted query returns
        // as student, teacher.
        click(roles, R.id.btn_Select);
        assertFalse(roles.isShowing());
        click(main, R.id.txt_Class);
        Dialog classes = dialog();
        tick(classes, "Grade 2 - B");
        click(classes, R.id.btn_Select);
        // pickDate returns the text the picker writes, and that text must be what is stored as
        // news_date.
        String date = pickDate(main);

        click(main, R.id.btn_add_edit_newsList);
        assertEquals("success", toast());
        // The title is bound as a ? parameter, and the query must find exactly one row, so a
        // double insert fails the size check below.
        List<Map<String, Object>> added = backend.query("SELECT id, news_text, news_date FROM news WHERE news_title = ?", "Trip to the museum");
        assertEquals(1, added.size());
        assertEquals("Bring a packed lunch.", added.get(0).get("news_text"));
        assertEquals(date, added.get(0).get("news_date"));
        // The new id is generated on save, so it is read back and used to query the two link
        // tables.
        Object id = added.get(0).get("id");
        assertEquals(Arrays.asList("student", "teacher"), column(backend.query("SELECT role FROM news_for WHERE news_id = ? ORDER BY role", id)));
        assertEquals(Arrays.asList(2), column(backend.query("SELECT class_id FROM news_classes WHERE news_id = ?", id)));
    }

    @Test
    public void addNewsWithoutTitleIsRefused() {
        MainActivity main = loginAs("admin");
        newsList(main);
        menu(main, R.id.Add_News);
        type(main, R.id.edit_newsContent, "Bring a packed lunch.");
        click(main, R.id.btn_add_edit_newsList);
        assertEquals(main.getString(R.string.EnterNewsTitle), toast());
        // The count stays at the three seeded items. The value goes through Number so the check
        // holds whatever numeric type the backend returns for COUNT(*).
        assertEquals(3L, ((Number) backend.query("SELECT COUNT(*) AS n FROM news").get(0).get("n")).longValue());
    }

    // ------------------------------------------------------------------ events

    @Test
    public void eventsListShowsAllEventsAndSearchKeepsTheMatchingTitles() {
        MainActivity main = loginAs("admin");
        Fragment events = open(main, R.id.item_Events);
        // The events screen's fragment class is EventDeleter, not a list class named like
        // NewsListFragment.
        assertTrue(events instanceof EventDeleter);
        RecyclerView list = (RecyclerView) events.getView().findViewById(R.id.recyclerview_Events);
        assertEquals(Arrays.asList("Science fair", "Sports day"), titles(list, R.id.text_eventTitle_Events));
        View row = row(list, "Sports day");
        // The place view id is spelled text_enentPlace_Events in the layout, and the lookup uses
        // it as it stands.
        assertEquals("School playground", text(row, R.id.text_enentPlace_Events));
        assertEquals("11/20/2024", text(row, R.id.text_eventDate_Events));
        // The row joins the event's roles with a comma and a space.
        assertEquals("parent, student", text(row, R.id.text_eventFor_Events));

        menu(main, R.id.search_Events);
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_search_Events).getVisibility());
        // "sp" keeps "Sports day" despite its capital S, so this filter ignores case too.
        search(main, R.id.edit_search_Events, "sp");
        assertEquals(Arrays.asList("Sports day"), titles(list, R.id.text_eventTitle_Events));
    }

    @Test
    public void eventRowOpensItsDetails() {
        MainActivity main = loginAs("admin");
        // The tap goes to the row's rl_Events container.
        click(row(eventsList(main), "Sports day").findViewById(R.id.rl_Events));

        Dialog details = dialog();
        assertEquals("Sports day", text(details, R.id.text_eventTitleDialog));
        assertEquals("Races and games for all classes.", text(details, R.id.text_eventContentDialog).trim());
        assertEquals("11/20/2024", text(details, R.id.text_eventDateDialog));
        assertEquals(Arrays.asList("parent", "student"), items(details, R.id.lv_eventForDialog));
        assertEquals(Arrays.asList("Grade 1 - A", "Grade 2 - B"), items(details, R.id.lv_ClasseventDialog));
        assertEquals(Arrays.asList("Sara Mohammed"), items(details, R.id.lv_ReadUsereventDialog));
    }

    @Test
    public void editEventOpensThatEventAndSavesIt() {
        MainActivity main = loginAs("admin");
        // "Science fair" is event id 2; the query after saving reads that id.
        click(row(eventsList(main), "Science fair").findViewById(R.id.btn_edit_Events));

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof AddEditEventFragment);
        assertEquals("Science fair", text(main, R.id.edit_eventTitle));
        assertEquals("Students show their projects.", text(main, R.id.edit_eventContent));
        assertEquals("Main hall", text(main, R.id.edit_eventPlace));
        assertEquals("12/15/2024", text(main, R.id.txt_date));
        // Event 2 has two stored roles (student, teacher) and one class (1), which the queries
        // after saving check again.
        assertEquals("Selected 2 For", text(main, R.id.txt_eventsFor));
        assertEquals("Selected 1 Classes", text(main, R.id.txt_Class));

        // Only the place changes. The title and date read back from the events table must stay as
        // they were loaded.
        type(main, R.id.edit_eventPlace, "Sports hall");
        click(main, R.id.btn_add_edit_events);
        assertEquals("success", toast());
        Map<String, Object> saved = backend.query("SELECT event_title, event_place, event_date FROM events WHERE id = 2").get(0);
        assertEquals("Science fair", saved.get("event_title"));
        assertEquals("Sports hall", saved.get("event_place"));
        assertEquals("12/15/2024", saved.get("event_date"));
        assertEquals(Arrays.asList("student", "teacher"), column(backend.query("SELECT role FROM event_for WHERE event_id = 2 ORDER BY role")));
        assertEquals(Arrays.asList(1), column(backend.query("SELECT class_id FROM event_classes WHERE event_id = 2")));
    }

    @Test
    public void deleteEventRemovesItFromTheListAndTheStandIn() {
        MainActivity main = loginAs("admin");
        // "Sports day" is event id 1, so its absence is checked by that id.
        click(row(eventsList(main), "Sports day").findViewById(R.id.btn_delete_Events));
        confirm();

        assertEquals("success", toast());
        assertEquals(Arrays.asList("Science fair"), titles(currentList(main, R.id.recyclerview_Events), R.id.text_eventTitle_Events));
        assertTrue(backend.query("SELECT id FROM events WHERE id = 1").isEmpty());
    }

    @Test
    public void parentSeesOnlyTheirEventsWithoutAdminParts() {
        // A parent sees only "Sports day", the one event whose roles include parent.
        MainActivity main = loginAs("parent");
        RecyclerView list = eventsList(main);
        assertEquals(Arrays.asList("Sports day"), titles(list, R.id.text_eventTitle_Events));
        View row = row(list, "Sports day");
        // As for the student on news, the admin buttons and the roles text are hidden.
        assertEquals(View.GONE, row.findViewById(R.id.btn_edit_Events).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_delete_Events).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.text_eventFor_Events).getVisibility());
    }

    @Test
    public void addEventSavesItForThePickedRolesClassesAndDate() {
        MainActivity main = loginAs("admin");
        eventsList(main);
        menu(main, R.id.Add_Event);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof AddEditEventFragment);

        type(main, R.id.edit_eventTitle, "Book fair");
        type(main, R.id.edit_eventContent, "Books for every age.");
        type(main, R.id.edit_eventPlace, "Library");
        click(main, R.id.txt_eventsFor);
        Dialog roles = dialog();
        tick(roles, "Parents");
        click(roles, R.id.btn_Select);
        click(main, R.id.txt_Class);
        Dialog classes = dialog();
        tick(classes, "Grade 1 - A");
        tick(classes, "Grade 2 - B");
        click(classes, R.id.btn_Select);
        String date = pickDate(main);

        click(main, R.id.btn_add_edit_events);
        assertEquals("success", toast());
        // Events keep their text in event_description, where news uses news_text.
        List<Map<String, Object>> added = backend.query("SELECT id, event_description, event_place, event_date FROM events WHERE event_title = ?", "Book fair");
        assertEquals(1, added.size());
        assertEquals("Books for every age.", added.get(0).get("event_description"));
        assertEquals("Library", added.get(0).get("event_place"));
        assertEquals(date, added.get(0).get("event_date"));
        Object id = added.get(0).get("id");
        assertEquals(Arrays.asList("parent"), column(backend.query("SELECT role FROM event_for WHERE event_id = ?", id)));
        assertEquals(Arrays.asList(1, 2), column(backend.query("SELECT class_id FROM event_classes WHERE event_id = ? ORDER BY class_id", id)));
    }

    @Test
    public void addEventWithoutTitleIsRefused() {
        MainActivity main = loginAs("admin");
        eventsList(main);
        menu(main, R.id.Add_Event);
        type(main, R.id.edit_eventContent, "Books for every age.");
        click(main, R.id.btn_add_edit_events);
        assertEquals(main.getString(R.string.EnterEventTitle), toast());
        // The count stays at the two seeded events, so the refused save inserted nothing.
        assertEquals(2L, ((Number) backend.query("SELECT COUNT(*) AS n FROM events").get(0).get("n")).longValue());
    }

    // ------------------------------------------------------------------ helpers

    private static RecyclerView newsList(MainActivity main) {
        // Each call opens the news screen through the navigation item and returns that fragment's
        // RecyclerView.
        return (RecyclerView) open(main, R.id.item_News_List).getView().findViewById(R.id.recyclerview_NewsList);
    }

    private static RecyclerView eventsList(MainActivity main) {
        return (RecyclerView) open(main, R.id.item_Events).getView().findViewById(R.id.recyclerview_Events);
    }

    /** The list as it is shown now (a delete puts a new adapter on it). */
    private static RecyclerView currentList(MainActivity main, int id) {
        // settle runs first so that pending work, such as the new adapter set after a delete, is
        // done before the fragment in R.id.frame is read.
        settle();
        return (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(id);
    }

    /** The texts of the given view in each shown row, in order. */
    private static List<String> titles(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Only rows the RecyclerView has laid out as children are read, so the result holds just
        // the rows currently shown.
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), id));
        return out;
    }

    /**
     * Returns the first shown row whose texts include exactly the given string. If no row matches,
     * the failure message lists every text in the list.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    private static List<String> items(Dialog dialog, int listId) {
        // The adapter is read instead of the children, so entries not laid out yet are still
        // included.
        ListAdapter adapter = ((ListView) dialog.findViewById(listId)).getAdapter();
        List<String> out = new ArrayList<>();
        // String.valueOf turns each item into text as the assertions compare it; a null item would
        // become "null".
        for (int i = 0; i < adapter.getCount(); i++) out.add(String.valueOf(adapter.getItem(i)));
        return out;
    }

    private static List<Object> column(List<Map<String, Object>> rows) {
        List<Object> out = new ArrayList<>();
        // Takes the first value of each row map, so it is only meaningful for single-column
        // queries like the ones above.
        for (Map<String, Object> r : rows) out.add(r.values().iterator().next());
        return out;
    }

    /** Types into a search field and lets the list's Filter (it runs on its own thread) publish. */
    private static void search(MainActivity main, int id, String text) {
        // Typing alone leaves the filtering queued on the looper of the thread named "Filter".
        // Each such looper is idled so the results get published, and settle then lets the list
        // redraw.
        type(main, id, text);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("Filter".equals(looper.getThread().getName())) shadowOf(looper).idle();
        }
        settle();
    }

    /** Taps the OK button of the latest (confirm) dialog. */
    private static void confirm() {
        // The latest dialog is cast to the support AlertDialog, so calling this when a different
        // dialog is on top throws ClassCastException.
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static RecyclerView picker(Dialog dialog) {
        RecyclerView rcv = (RecyclerView) dialog.findViewById(R.id.rcv);
        // Role and class pickers both use a RecyclerView with id rcv; a dialog without one fails
        // here instead of with a null pointer later.
        assertNotNull(rcv);
        return rcv;
    }

    private static void tick(Dialog dialog, String label) {
        // Clicks the ck_Name check box in the row labelled with the given text, toggling that one
        // entry.
        click(row(picker(dialog), label).findViewById(R.id.ck_Name));
    }

    private static List<String> ticked(Dialog dialog) {
        RecyclerView rcv = picker(dialog);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rcv.getChildCount(); i++) {
            View row = rcv.getChildAt(i);
            // A row counts as ticked when its ck_Name box is checked; its txt_Name label is
            // collected in child order.
            if (((android.widget.CheckBox) row.findViewById(R.id.ck_Name)).isChecked()) out.add(text(row, R.id.txt_Name));
        }
        return out;
    }

    /** Opens the date picker, keeps its day and answers the date it writes. */
    private static String pickDate(MainActivity main) {
        click(main, R.id.txt_date);
        // OK is tapped without changing the picker, so the date depends on the picker's starting
        // day and is returned for comparison.
        click(dialog(), R.id.btn_OK);
        String date = text(main, R.id.txt_date);
        // The date must look like two digits, two digits and four digits separated by slashes. The
        // failure message is the date itself.
        assertTrue(date, date.matches("\\d\\d/\\d\\d/\\d{4}"));
        return date;
    }

    @Test
    public void newsWithoutTheNetworkSaysSoAndDoesNotStop() {
        MainActivity main = loginAs("admin");
        // The edit form is opened while the backend is up, so it is filled before the network goes
        // away.
        click(row(newsList(main), "Parents meeting").findViewById(R.id.btn_edit_NewsList));
        backend.stop();
        // Toasts are cleared before each step so toast() can only report the message that step
        // shows.
        ShadowToast.reset();
        click(main, R.id.btn_add_edit_newsList);
        assertEquals(main.getString(R.string.NetworkError), toast());
        ShadowToast.reset();
        // The class picker can still be tapped after the failed save, so the screen keeps working
        // and shows the error again.
        click(main, R.id.txt_Class);
        assertEquals(main.getString(R.string.NetworkError), toast());
    }

    @Test
    public void eventWithoutTheNetworkSaysSoAndDoesNotStop() {
        MainActivity main = loginAs("admin");
        click(row(eventsList(main), "Science fair").findViewById(R.id.btn_edit_Events));
        backend.stop();
        ShadowToast.reset();
        click(main, R.id.btn_add_edit_events);
        assertEquals(main.getString(R.string.NetworkError), toast());
        ShadowToast.reset();
        click(main, R.id.txt_Class);
        assertEquals(main.getString(R.string.NetworkError), toast());
    }

    @Test
    public void newsListShowsTheNetworkErrorAndItsSearchWaitsForTheNews() {
        MainActivity main = loginAs("admin");
        backend.stop();
        // background work runs after the code that starts it, as on a device
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
        open(main, R.id.item_News_List);
        // The loading toast comes from that background work, so the test waits until it appears
        // instead of reading it at once.
        until(() -> main.getString(R.string.NetworkError).equals(toast()));
        menu(main, R.id.search_News);
        type(main, R.id.edit_search_NewsList, "pa");
        settle();
        // With no news loaded, searching leaves the list with no texts at all, and the search does
        // not fail.
        assertTrue(texts(main.findViewById(R.id.recyclerview_NewsList)).isEmpty());
    }

    @Test
    public void newsGoneFromTheServerOpensNothingAndAFailedDeleteShowsTheError() {
        MainActivity main = loginAs("admin");
        RecyclerView list = newsList(main);
        // The server row is removed while the list still shows it, so the detail and edit taps
        // look up an id that no longer exists.
        backend.query("DELETE FROM news WHERE id = 2");
        click(row(list, "Parents meeting").findViewById(R.id.rl_News));
        // No new detail dialog is showing after the tap; the latest dialog is not visible.
        assertFalse(dialog().isShowing());
        click(row(list, "Parents meeting").findViewById(R.id.btn_edit_NewsList));
        // Edit does not open the form, so the news list stays in the frame.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof NewsListFragment);

        backend.stop();
        // With the backend stopped, the confirmed delete reports NetworkError through a toast.
        click(row(list, "School reopens on Sunday").findViewById(R.id.btn_delete_NewsList));
        confirm();
        assertEquals(main.getString(R.string.NetworkError), toast());
    }

    @Test
    public void eventGoneFromTheServerOpensNothingAndAFailedDeleteShowsTheError() {
        MainActivity main = loginAs("admin");
        RecyclerView list = eventsList(main);
        // Event 2, "Science fair", is deleted on the server while its row is still shown.
        backend.query("DELETE FROM events WHERE id = 2");
        click(row(list, "Science fair").findViewById(R.id.rl_Events));
        assertFalse(dialog().isShowing());
        click(row(list, "Science fair").findViewById(R.id.btn_edit_Events));
        // Edit does not open the form, so the events fragment stays in the frame.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof EventDeleter);

        backend.stop();
        click(row(list, "Sports day").findViewById(R.id.btn_delete_Events));
        confirm();
        // The confirmed delete of "Sports day" with the backend stopped shows NetworkError.
        assertEquals(main.getString(R.string.NetworkError), toast());
    }
}
