/*
 * Robolectric tests of the home screen shown in MainActivity after logging in as a given role,
 * covering counters, leader lists, news and event rows with their details, search, edit and delete
 * actions, and the notifications raised when home opens. Each test starts from loginAs against the
 * seeded backend database, acts through views and dialogs, and then checks both the screen and the
 * rows read back with backend.query. Confirmation dialogs are answered through answer, which
 * settles afterwards so the server call and the list update have run before the assertions.
 * Notification tests read the shadow NotificationManager and inflate each notification's own
 * layout to search its text.
 */
package com.mitera.home.advsanaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.fragments.AddEditEventFragment;
import com.mitera.home.advsanaa.fragments.AddEditNewsFragment;
import com.mitera.home.advsanaa.fragments.ChatFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home screen: counters, leaders, news, events and the notifications it raises (issue 9). */
public class HomeTest extends AppTest {

    @Test
    public void countersShowTheStandInsCounts() {
        // Inserted before logging in, so the new row is already in the database when home loads
        // its counters.
        backend.query("INSERT INTO users (branch_id, username, password, full_name, role) VALUES (1, 's4', 'x', 'New Pupil', 'student')");
        MainActivity main = loginAs("admin");
        // seed + 1: 4 students, 3 teachers, 2 classes, 1 message to the admin
        assertEquals("4", text(main, R.id.text_count_Students));
        assertEquals("3", text(main, R.id.text_count_Teachers));
        assertEquals("2", text(main, R.id.text_count_Classes));
        assertEquals("1", text(main, R.id.text_count_Messages));
    }

    @Test
    public void leaderListsAndTheirMoreDialogs() {
        MainActivity main = loginAs("admin");
        // The teacher leader list must show both the leader's name and the title given to the
        // leader.
        assertTrue(shows(main.findViewById(R.id.lv_LeaderTeacher), "Ahmed Hassan"));
        assertTrue(shows(main.findViewById(R.id.lv_LeaderTeacher), "Teacher of the month"));
        assertTrue(shows(main.findViewById(R.id.lv_LeaderStudent), "Sara Mohammed"));
        // The teacher leader must not appear in the student list, so each list is filled only from
        // its own role.
        assertFalse(shows(main.findViewById(R.id.lv_LeaderStudent), "Ahmed Hassan"));

        // The More button opens a dialog that repeats the full list, and its Close button must
        // dismiss that dialog.
        click(main, R.id.btn_MoreLeaderTeacher);
        Dialog more = dialog();
        assertTrue(shows(more.findViewById(R.id.listView1), "Ahmed Hassan"));
        click(more, R.id.btn_Close);
        assertFalse(more.isShowing());

        click(main, R.id.btn_MoreLeaderStudent);
        more = dialog();
        assertTrue(shows(more.findViewById(R.id.listView1), "Top of the class"));
        click(more, R.id.btn_Close);
        assertFalse(more.isShowing());
    }

    @Test
    public void newsDetailsFromHome() {
        MainActivity main = loginAs("admin");
        // Only the row's rl_News area is tapped, not its buttons. The details open in a dialog, so
        // they are searched in that dialog's decor view.
        click(rowShowing(main.findViewById(R.id.recycler_News), "Parents meeting").findViewById(R.id.rl_News));
        View details = dialog().getWindow().getDecorView();
        assertTrue(shows(details, "All parents are invited"));
        assertTrue(shows(details, "10/10/2024"));
        assertTrue(shows(details, "Grade 2 - B"));
    }

    @Test
    public void moreNewsDialogSearchesByTitle() {
        MainActivity main = loginAs("admin");
        click(main, R.id.btn_MoreNews);
        Dialog more = dialog();
        View list = more.findViewById(R.id.rcv_news);
        assertTrue(shows(list, "Parents meeting"));
        assertTrue(shows(list, "School reopens"));

        ((EditText) more.findViewById(R.id.edit_search_News)).setText("sch");
        // until waits for the filter to drop the other title, since the filtered list may not be
        // shown in the same step as setText.
        until(() -> !shows(list, "Parents meeting"));
        assertTrue(shows(list, "School reopens"));
        assertFalse(shows(list, "Parents meeting"));

        // the search was the dialog's own: once it is closed, Home shows all of its news and each of them opens
        click(more, R.id.btn_Close);
        RecyclerView news = main.findViewById(R.id.recycler_News);
        // Three items means the dialog's search left home's own adapter unfiltered.
        assertEquals(3, news.getAdapter().getItemCount());
        click(rowShowing(news, "Parents meeting").findViewById(R.id.rl_News));
        assertTrue(shows(dialog().getWindow().getDecorView(), "All parents are invited"));
    }

    @Test
    public void editNewsOpensTheFormFilledWithThatItem() {
        MainActivity main = loginAs("admin");
        // The edit button of a row replaces the frame with the news form, filled from that item.
        click(rowShowing(main.findViewById(R.id.recycler_News), "Parents meeting").findViewById(R.id.btn_edit_NewsList));
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(shown instanceof AddEditNewsFragment);
        assertEquals("Parents meeting", text(main, R.id.edit_newsTitle));
        assertTrue(text(main, R.id.edit_newsContent).startsWith("All parents are invited"));
        assertEquals("10/10/2024", text(main, R.id.txt_date));
        // Only checks that the grade number appears in the class label, without fixing the label's
        // full wording.
        assertTrue(text(main, R.id.txt_Class).contains(" 2 "));
    }

    @Test
    public void deleteNewsFromHomeRemovesItThereAndOnTheServer() {
        MainActivity main = loginAs("admin");
        RecyclerView news = main.findViewById(R.id.recycler_News);
        click(rowShowing(news, "Parents meeting").findViewById(R.id.btn_delete_NewsList));
        // Cancelling the confirmation must leave the item on the server. Id 2 is the row that the
        // later query shows gone once the delete is confirmed.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, backend.query("SELECT id FROM news WHERE id = 2").size());

        click(rowShowing(news, "Parents meeting").findViewById(R.id.btn_delete_NewsList));
        answer(DialogInterface.BUTTON_POSITIVE);
        // A confirmed delete removes the row on the server, toasts "success" and drops the item
        // from home's list, so the count goes from 3 to 2.
        assertEquals(0, backend.query("SELECT id FROM news WHERE id = 2").size());
        assertEquals("success", toast());
        assertFalse(shows(news, "Parents meeting"));
        assertEquals(2, news.getAdapter().getItemCount());
    }

    @Test
    public void eventDetailsFromHome() {
        MainActivity main = loginAs("admin");
        click(rowShowing(main.findViewById(R.id.recycler_Events), "Science fair").findViewById(R.id.rl_Events));
        View details = dialog().getWindow().getDecorView();
        assertTrue(shows(details, "Students show their projects."));
        assertTrue(shows(details, "12/15/2024"));
        assertTrue(shows(details, "Grade 1 - A"));
    }

    @Test
    public void moreEventsDialogSearchesByTitle() {
        MainActivity main = loginAs("admin");
        click(main, R.id.btn_MoreEvents);
        Dialog more = dialog();
        // The events More dialog reuses the news ids rcv_news and edit_search_News, so it is
        // looked up by those ids.
        View list = more.findViewById(R.id.rcv_news);
        assertTrue(shows(list, "Science fair"));

        ((EditText) more.findViewById(R.id.edit_search_News)).setText("spo");
        // "spo" matches only the sports event, so the science fair row must drop out once the
        // filter has run.
        until(() -> !shows(list, "Science fair"));
        assertTrue(shows(list, "Sports day"));
        assertFalse(shows(list, "Science fair"));
    }

    @Test
    public void editEventOpensTheFormFilledWithThatEvent() {
        MainActivity main = loginAs("admin");
        // The event's edit button opens AddEditEventFragment with title, place, content and date
        // copied from that event.
        click(rowShowing(main.findViewById(R.id.recycler_Events), "Science fair").findViewById(R.id.btn_edit_Events));
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(shown instanceof AddEditEventFragment);
        assertEquals("Science fair", text(main, R.id.edit_eventTitle));
        assertEquals("Main hall", text(main, R.id.edit_eventPlace));
        assertEquals("Students show their projects.", text(main, R.id.edit_eventContent));
        assertEquals("12/15/2024", text(main, R.id.txt_date));
    }

    @Test
    public void deleteEventFromHomeRemovesItThereAndOnTheServer() {
        MainActivity main = loginAs("admin");
        RecyclerView events = main.findViewById(R.id.recycler_Events);
        click(rowShowing(events, "Science fair").findViewById(R.id.btn_delete_Events));
        answer(DialogInterface.BUTTON_POSITIVE);
        // Only the positive answer is exercised here. The event must go from the server and from
        // the list, while the other event stays.
        assertEquals(0, backend.query("SELECT id FROM events WHERE id = 2").size());
        assertFalse(shows(events, "Science fair"));
        assertTrue(shows(events, "Sports day"));
    }

    @Test
    public void othersSeeOnlyTheirRolesItemsWithoutEditOrDelete() {
        // A student must not see news meant only for other roles, and the rows it does see hide
        // both edit and delete.
        MainActivity main = loginAs("student");
        RecyclerView news = main.findViewById(R.id.recycler_News);
        assertFalse(shows(news, "Parents meeting"));
        View row = rowShowing(news, "School reopens");
        assertEquals(View.GONE, row.findViewById(R.id.btn_edit_NewsList).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_delete_NewsList).getVisibility());
        View event = rowShowing(main.findViewById(R.id.recycler_Events), "Science fair");
        assertEquals(View.GONE, event.findViewById(R.id.btn_edit_Events).getVisibility());
        assertEquals(View.GONE, event.findViewById(R.id.btn_delete_Events).getVisibility());
    }

    @Test
    public void unreadMessageNotificationOpensTheChatWithItsSender() {
        MainActivity main = loginAs("admin");
        NotificationManager manager = notifications();
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The admin has one unread message, so exactly one notification is raised, showing that
        // message's text.
        assertEquals(1, shown.size());
        assertTrue(shows(content(shown.get(0)), "Please send me the exam schedule"));
        // Raising the notification alone leaves the message unread on the server.
        assertEquals(1, backend.query("SELECT id FROM messages WHERE id = 2 AND un_read_status = '1'").size());

        // The intent saved in the notification's PendingIntent starts a new MainActivity, as
        // tapping it would.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        settle();
        Fragment chat = opened.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(chat instanceof ChatFragment);
        // The chat must open with the sender of the unread message and show that message.
        assertEquals("Ahmed Hassan", text(chat.getView(), R.id.username));
        assertTrue(shows(chat.getView(), "Please send me the exam schedule"));

        // marked: opening Home again raises nothing
        manager.cancelAll();
        open(main, R.id.nav_home);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void newEventAndNewsNotificationsAreShownOnce() {
        MainActivity main = loginAs("teacher");
        NotificationManager manager = notifications();
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        // Notifications are tagged by kind ("event" or "news") with the item's id as their number.
        assertTrue(shows(content(shadowOf(manager).getNotification("event", 2)), "Science fair"));
        assertTrue(shows(content(shadowOf(manager).getNotification("news", 1)), "School reopens on Sunday"));
        // A read row per item and user is stored on the server, which is what keeps the second
        // visit at home from raising them again.
        assertEquals(1, backend.query("SELECT 1 FROM event_reads WHERE event_id = 2 AND user_id = 2").size());
        assertEquals(1, backend.query("SELECT 1 FROM news_reads WHERE news_id = 1 AND user_id = 2").size());

        manager.cancelAll();
        open(main, R.id.nav_home);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void anEventAndANewsItemOfTheSameIdAreBothNotified() {
        login("parent2", "parent123");
        NotificationManager manager = notifications();
        // For this parent an event and a news item share id 1. Separate tags keep both, giving
        // three notifications in all.
        assertEquals(3, shadowOf(manager).getAllNotifications().size());
        assertTrue(shows(content(shadowOf(manager).getNotification("event", 1)), "Sports day"));
        assertTrue(shows(content(shadowOf(manager).getNotification("news", 1)), "School reopens on Sunday"));
    }

    // ------------------------------------------------------------------ helpers

    /** Taps a button of the latest (confirmation) dialog. */
    private static void answer(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        settle();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification's own layout, as the status bar shows it. */
    private static View content(Notification notification) {
        // RemoteViews.apply inflates the layout with no parent, so shows can search its text like
        // any view.
        return notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void newsAndEventsGoneFromTheServerOpenNothing() {
        MainActivity main = loginAs("admin");
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        // Rows are deleted after home has loaded, so the rows on screen point to items that are
        // gone from the server.
        backend.query("DELETE FROM news WHERE id = 2");
        backend.query("DELETE FROM events WHERE id = 2");
        click(rowShowing(main.findViewById(R.id.recycler_News), "Parents meeting").findViewById(R.id.rl_News));
        assertFalse(dialog().isShowing());
        click(rowShowing(main.findViewById(R.id.recycler_Events), "Science fair").findViewById(R.id.rl_Events));
        assertFalse(dialog().isShowing());
        click(rowShowing(main.findViewById(R.id.recycler_News), "Parents meeting").findViewById(R.id.btn_edit_NewsList));
        click(rowShowing(main.findViewById(R.id.recycler_Events), "Science fair").findViewById(R.id.btn_edit_Events));
        // Neither edit button may leave the home fragment, which is compared by identity.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) == home);
    }

    @Test
    public void newsAndEventActionsOfflineShowTheNetworkError() {
        MainActivity main = loginAs("admin");
        RecyclerView news = main.findViewById(R.id.recycler_News);
        RecyclerView events = main.findViewById(R.id.recycler_Events);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        // The expected text is read from resources, so the check holds in any locale.
        String error = main.getString(R.string.NetworkError);
        backend.stop();
        int[] newsButtons = {R.id.rl_News, R.id.btn_edit_NewsList, R.id.btn_delete_NewsList};
        int[] eventButtons = {R.id.rl_Events, R.id.btn_edit_Events, R.id.btn_delete_Events};
        // Index 0 opens details, 1 edits and 2 deletes; delete needs its confirmation answered
        // before the request is made.
        for (int i = 0; i < 3; i++) {
            // The toast shadow is reset before each click, so toast() reports only what that click
            // raised.
            ShadowToast.reset();
            click(rowShowing(news, "Parents meeting").findViewById(newsButtons[i]));
            if (i == 2) answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals(error, toast());
            ShadowToast.reset();
            click(rowShowing(events, "Science fair").findViewById(eventButtons[i]));
            if (i == 2) answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals(error, toast());
            // No failed action may replace the home fragment.
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) == home);
        }
    }
}
