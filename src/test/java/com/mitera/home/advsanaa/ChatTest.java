/*
 * Exercises the messages list, opening a conversation, sending, and the new-chat user picker by
 * driving MainActivity's views, then checks the tables through backend.query. A row of lv_messages
 * opens a ChatFragment in the frame. The picker comes from the options menu and filters on another
 * thread, so awaitRows waits until the RecyclerView's adapter count and drawn children both match.
 * CHAT_ROWS reads back the conversation between users 1 and 3 in either direction, so a test can
 * see that sends share one conversation whose last message and message count change. Offline cases
 * stop the backend and restart it on the same ports.
 */
package com.mitera.home.advsanaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.fragments.ChatFragment;
import com.mitera.home.advsanaa.fragments.MessagesFragment;

import java.util.ArrayList;
import java.util.List;

import backend.SchoolBackend;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: the Messages screen, a conversation, sending, and the new-chat user picker. */
public class ChatTest extends AppTest {

    /**
     * Matches both directions of the pair and counts the messages per conversation, so one row
     * means the sends did not open a second conversation.
     */
    private static final String CHAT_ROWS = "SELECT c.user_id AS \"u\", c.to_id AS \"t\", c.last_message AS \"last\","
            + " (SELECT COUNT(*) FROM messages m WHERE m.conversation_id = c.id) AS \"n\" FROM conversations c"
            + " WHERE (c.user_id = 1 AND c.to_id = 3) OR (c.user_id = 3 AND c.to_id = 1)";

    @Test
    public void messagesListTheConversationAndOpenItWithTheOtherParty() {
        MainActivity main = loginAs("admin");
        // The Messages item opens the conversation list for the logged-in user.
        Fragment shown = open(main, R.id.Messages);
        assertTrue(shown instanceof MessagesFragment);
        View row = row(shown.getView().findViewById(R.id.lv_messages), 0);
        // the seed's conversation 1: teacher Ahmed Hassan (2) wrote to the admin (1)
        assertEquals("Ahmed Hassan", text(row, R.id.txt_SenderFullName_massage));
        assertEquals("School Admin", text(row, R.id.txt_RecieverFullName_massage));
        assertEquals("Please send me the exam schedule", text(row, R.id.txtlastmassage));
        // The date is shown as year/month/day with a 12-hour time and AM/PM.
        assertEquals("2024/11/02 10:15:00 AM", text(row, R.id.txtlastMessageDate));

        // Tapping the last message shows its full text in a dialog, which is closed before the row
        // is opened.
        click(row.findViewById(R.id.txtlastmassage));
        assertTrue(shows(dialog().getWindow().getDecorView(), "Please send me the exam schedule"));
        dialog().dismiss();

        ChatFragment chat = openRow(main, row);
        assertEquals("Ahmed Hassan", text(chat.getView(), R.id.username));
        // The conversation holds both of its seed messages.
        assertEquals(2, chatList(chat).getAdapter().getCount());
    }

    @Test
    public void theSenderOpensTheChatWithTheReceiver() {
        MainActivity main = loginAs("teacher");
        ListView list = open(main, R.id.Messages).getView().findViewById(R.id.lv_messages);
        // newest first: conversation 2, teacher (2) to parent Mohammed Saleh (7)
        ChatFragment chat = openRow(main, row(list, 0));
        assertEquals("Mohammed Saleh", text(chat.getView(), R.id.username));
        assertEquals(1, chatList(chat).getAdapter().getCount());
        // getView is called directly on the adapter, so the check does not depend on which rows
        // are drawn.
        assertEquals("Sara did very well this week", text(chatList(chat).getAdapter().getView(0, null, chatList(chat)),
                R.id.tv_chatcontent));
    }

    @Test
    public void aConversationShowsTheirMessagesLeftAndMineRight() {
        MainActivity main = loginAs("admin");
        ListView list = open(main, R.id.Messages).getView().findViewById(R.id.lv_messages);
        ListView chat = chatList(openRow(main, row(list, 0)));
        assertEquals(2, chat.getAdapter().getCount());
        // message 1: the admin's own "Good morning"; message 2: Ahmed Hassan's answer
        View mine = chat.getAdapter().getView(0, null, chat);
        View theirs = chat.getAdapter().getView(1, null, chat);
        assertEquals("Good morning", text(mine, R.id.tv_chatcontent));
        assertEquals("School Admin", text(mine, R.id.tv_username));
        // Only the horizontal bits of the gravity are compared, so vertical gravity does not
        // matter.
        assertEquals(Gravity.END, ((LinearLayout) mine).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals("Please send me the exam schedule", text(theirs, R.id.tv_chatcontent));
        assertEquals("Ahmed Hassan", text(theirs, R.id.tv_username));
        assertEquals(Gravity.START, ((LinearLayout) theirs).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void sendsTheFirstMessageAndALaterOne() {
        MainActivity main = loginAs("admin");
        open(main, R.id.Messages);
        // The admin's first chat with Mona: no conversation exists between users 1 and 3 yet.
        ChatFragment chat = pickUser(main, "mo", "Mona Ali");
        assertTrue(backend.query(CHAT_ROWS).isEmpty());

        send(chat, "Hello Mona");
        // The first send creates the conversation row and the message together.
        assertEquals("the message was sent", toast());
        ListView list = chatList(chat);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Hello Mona", text(list.getAdapter().getView(0, null, list), R.id.tv_chatcontent));
        // A successful send clears the input box.
        assertEquals("", text(chat.getView(), R.id.et_sendmessage));
        List<java.util.Map<String, Object>> rows = backend.query(CHAT_ROWS);
        assertEquals(1, rows.size());
        // The sender becomes user_id and the receiver to_id, so the admin (1) is u and Mona (3) is
        // t.
        assertEquals(1, ((Number) rows.get(0).get("u")).intValue());
        assertEquals(3, ((Number) rows.get(0).get("t")).intValue());
        assertEquals("Hello Mona", rows.get(0).get("last"));
        assertEquals(1L, ((Number) rows.get(0).get("n")).longValue());

        send(chat, "Are you there?");
        // The same list adapter gains the new message, so the list is not rebuilt on a send.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Are you there?", text(list.getAdapter().getView(1, null, list), R.id.tv_chatcontent));
        rows = backend.query(CHAT_ROWS);
        assertEquals(1, rows.size());
        // The second send updates the existing conversation's last_message and adds a message, so
        // there is still one row and n goes from 1 to 2.
        assertEquals("Are you there?", rows.get(0).get("last"));
        assertEquals(2L, ((Number) rows.get(0).get("n")).longValue());
        assertEquals(1, backend.query("SELECT id FROM messages WHERE message_text = ? AND user_id = 1 AND to_id = 3",
                "Are you there?").size());
    }

    @Test
    public void anEmptyMessageSendsNothing() {
        MainActivity main = loginAs("admin");
        ListView list = open(main, R.id.Messages).getView().findViewById(R.id.lv_messages);
        ChatFragment chat = openRow(main, row(list, 0));
        ShadowToast.reset();
        send(chat, "");
        // An empty text raises no toast at all, not even an error.
        assertNull(toast());
        assertEquals(2, chatList(chat).getAdapter().getCount());
        // The seed's three messages are unchanged and conversation 1 keeps its last message.
        assertEquals(3L, ((Number) backend.query("SELECT COUNT(*) AS \"n\" FROM messages").get(0).get("n")).longValue());
        assertEquals("Please send me the exam schedule",
                backend.query("SELECT last_message AS \"l\" FROM conversations WHERE id = 1").get(0).get("l"));
    }

    @Test
    public void theNewChatPickerFiltersByNameAndOpensTheChosenUsersChat() {
        // Mona (3) starts this conversation, so picking her from the admin's side must find it in
        // the other direction.
        backend.query("INSERT INTO conversations (id, branch_id, last_message, user_id, to_id) VALUES (9, 1, 'Hi', 3, 1)");
        backend.query("INSERT INTO messages (conversation_id, message_text, user_id, to_id) VALUES (9, 'Hi', 3, 1)");
        MainActivity main = loginAs("admin");
        open(main, R.id.Messages);
        menu(main, R.id.Add_NewUserToChat);
        Dialog picker = dialog();
        // With no filter the picker lists 7 users for the admin.
        assertEquals(7, ((RecyclerView) picker.findViewById(R.id.rc_all)).getAdapter().getItemCount());
        ((EditText) picker.findViewById(R.id.edit_search_all)).setText("mO");
        // The filter "mO" leaves two rows, so it does not depend on the case of the typed text.
        awaitRows(picker, 2);
        assertEquals(List.of("Mohammed Saleh", "Mona Ali"), names(picker));

        ChatFragment chat = choose(main, picker, "Mona Ali");
        // Choosing closes the picker and loads the existing conversation 9 with its one message.
        assertFalse(picker.isShowing());
        assertEquals("Mona Ali", text(chat.getView(), R.id.username));
        ListView list = chatList(chat);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Hi", text(list.getAdapter().getView(0, null, list), R.id.tv_chatcontent));
    }

    @Test
    public void theNewChatPickerWorksAgainAndAfterTheFilterChanges() {
        MainActivity main = loginAs("admin");
        open(main, R.id.Messages);
        // A first pick has already run, so the second opening checks that the picker can be used
        // again.
        assertEquals("Mona Ali", text(pickUser(main, "mo", "Mona Ali").getView(), R.id.username));

        open(main, R.id.Messages);
        menu(main, R.id.Add_NewUserToChat);
        Dialog picker = dialog();
        ((EditText) picker.findViewById(R.id.edit_search_all)).setText("m");
        awaitRows(picker, 2);
        // Mona is ticked under one filter; the later choice is made under another filter and still
        // opens Sara.
        tick(picker, "Mona Ali");
        ((EditText) picker.findViewById(R.id.edit_search_all)).setText("s");
        // With "s" the picker is expected to hold a single row, Sara Mohammed.
        awaitRows(picker, 1);
        assertEquals("Sara Mohammed", text(choose(main, picker, "Sara Mohammed").getView(), R.id.username));
    }

    // --- helpers

    private static View row(ListView list, int position) {
        // ListView children are only the drawn rows, so the adapter position is shifted by the
        // first visible one.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue("row " + position + " shown", row != null);
        return row;
    }

    private static ChatFragment openRow(MainActivity main, View row) {
        // The click goes to the row's lLastMessages layout, not to the message text, which opens
        // the text dialog instead.
        click(row.findViewById(R.id.lLastMessages));
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(f instanceof ChatFragment);
        return (ChatFragment) f;
    }

    private static ListView chatList(ChatFragment chat) {
        ListView list = chat.getView().findViewById(R.id.listview);
        // The adapter is set only once the messages have loaded, so a null adapter means the chat
        // did not fill.
        assertTrue("chat list filled", list.getAdapter() != null);
        return list;
    }

    private static void send(ChatFragment chat, String text) {
        ((EditText) chat.getView().findViewById(R.id.et_sendmessage)).setText(text);
        // Clicking the send button reads the text box, so the text is set first.
        click(chat.getView().findViewById(R.id.btn_send));
    }

    /** The messages menu's new chat: filter the picker by {@code typed}, choose {@code name}, OK. */
    private static ChatFragment pickUser(MainActivity main, String typed, String name) {
        menu(main, R.id.Add_NewUserToChat);
        Dialog picker = dialog();
        ((EditText) picker.findViewById(R.id.edit_search_all)).setText(typed);
        // Each caller types a filter that leaves two rows.
        awaitRows(picker, 2);
        return choose(main, picker, name);
    }

    private static ChatFragment choose(MainActivity main, Dialog picker, String name) {
        // Ticking only marks the row; OK then opens the chat of the ticked user.
        tick(picker, name);
        click(picker, R.id.btn_OK);
        // After OK the frame holds the new ChatFragment.
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(f instanceof ChatFragment);
        return (ChatFragment) f;
    }

    private static void tick(Dialog picker, String name) {
        RecyclerView rc = picker.findViewById(R.id.rc_all);
        for (int i = 0; i < rc.getChildCount(); i++) {
            View row = rc.getChildAt(i);
            // Every drawn row whose name matches has its radio clicked; undrawn rows are not
            // reached.
            if (text(row, R.id.txt_yearTitle).equals(name)) click(row.findViewById(R.id.rd_SelectYear));
        }
    }

    private static List<String> names(Dialog picker) {
        RecyclerView rc = picker.findViewById(R.id.rc_all);
        List<String> out = new ArrayList<>();
        // Names come from drawn children, so the order is the RecyclerView's display order.
        for (int i = 0; i < rc.getChildCount(); i++) out.add(text(rc.getChildAt(i), R.id.txt_yearTitle));
        return out;
    }

    /** The picker's filter runs on its own thread and answers on the main one. */
    private static void awaitRows(Dialog picker, int rows) {
        RecyclerView rc = picker.findViewById(R.id.rc_all);
        // Both counts must match: the adapter may have the filtered data before the RecyclerView
        // has laid out its rows.
        until(() -> rc.getAdapter().getItemCount() == rows && rc.getChildCount() == rows);
    }

    @Test
    public void sendingWithoutTheNetworkSaysSoAndAChatLoadedOfflineStillShowsWhatIsSent() {
        MainActivity main = loginAs("admin");
        ListView conversations = open(main, R.id.Messages).getView().findViewById(R.id.lv_messages);
        ChatFragment chat = openRow(main, row(conversations, 0));
        // the network drops once the conversation's message id has come: its posts fail
        boolean[] dropped = {false};
        // Each async task runs at once, and the backend stops after the first, so the request for
        // the message id succeeds and the later posts fail.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            r.run();
            if (!dropped[0]) {
                dropped[0] = true;
                backend.stop();
            }
        });
        ShadowToast.reset();
        send(chat, "Are you there?");
        // The error toast shows for the first failed send.
        assertEquals(main.getString(R.string.NetworkError), toast());
        // Restores immediate execution without the stop, so the next send finds the backend
        // already down.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the network is down when sending: the error, and the message stays in the box
        ShadowToast.reset();
        send(chat, "Hello again");
        assertEquals(main.getString(R.string.NetworkError), toast());
        // A failed send leaves the text in the box so it can be sent again.
        assertEquals("Hello again", text(chat.getView(), R.id.et_sendmessage));

        // a new chat opened while the network is down, then the first message once it is back
        backend = SchoolBackend.start(80, 443);
        open(main, R.id.Messages);
        menu(main, R.id.Add_NewUserToChat);
        Dialog picker = dialog();
        ((EditText) picker.findViewById(R.id.edit_search_all)).setText("mo");
        awaitRows(picker, 2);
        // The picker is filled first; the stop makes the chat's load fail when Mona is chosen.
        backend.stop();
        ShadowToast.reset();
        ChatFragment fresh = choose(main, picker, "Mona Ali");
        // The chat opens even though loading its conversation failed.
        assertEquals(main.getString(R.string.NetworkError), toast());
        backend = SchoolBackend.start(80, 443);
        // The first message after the restart still creates the conversation and shows in the
        // list.
        send(fresh, "Hello Mona");
        assertEquals("the message was sent", toast());
        ListView list = chatList(fresh);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Hello Mona", text(list.getAdapter().getView(0, null, list), R.id.tv_chatcontent));
        assertEquals("", text(fresh.getView(), R.id.et_sendmessage));
    }

    @Test
    public void theNewChatPickerOfflineShowsTheNetworkError() {
        MainActivity main = loginAs("admin");
        open(main, R.id.Messages);
        Dialog before = dialog();
        ShadowToast.reset();
        // The stop comes before the menu action, so the picker's user list cannot load.
        backend.stop();
        menu(main, R.id.Add_NewUserToChat);
        assertEquals(main.getString(R.string.NetworkError), toast());
        // The newest dialog is still the one from before, so no picker opened.
        assertTrue("no picker", dialog() == before);
    }
}
