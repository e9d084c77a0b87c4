/*
 * Drives the app's poll, payment and picture album screens end to end against a backend whose
 * tables the tests read and change through backend.query, and whose media files are read back from
 * the test classpath. Each test logs in, opens a screen through its drawer item id, acts on the
 * shown rows and dialogs, then checks both the widgets and the backend rows. Several tests stop
 * the backend before acting and expect the network error toast. Album and vote tests hand
 * AsyncTask work to a single-thread executor so requests finish after the tapping code returns,
 * and wait with until for the result.
 */
package com.mitera.home.advsanaa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.mitera.home.advsanaa.activity.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Polls (list, search, vote), payments (list, search, delete) and the picture album (issue 16). Native graphics, as the
 * album decodes its thumbnails from the device's storage (ImageView.setImageURI).
 */
@Config(qualifiers = "h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PollsPaymentsAlbumTest extends AppTest {

    // ------------------------------------------------------------------ polls

    @Test
    public void listsThePollsAndSearchesThemByTitle() {
        // The admin sees both seeded polls; each row is found by its title text rather than by
        // position, so row order does not matter to the checks.
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_Polls).getView();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_Polls);
        // The class runs at a height of 1000dp, tall enough here for every row to be laid out, so
        // the child count equals the number of polls shown.
        assertEquals(2, list.getChildCount());
        View trip = rowShowing(list, "Where should the school trip go?");
        assertEquals("all", text(trip, R.id.text_pollTarget_Polls));
        assertEquals("open", text(trip, R.id.text_pollStatus_Polls));
        // The target column shows each poll's audience as stored, one for everyone and one for
        // parents.
        assertEquals("parent", text(rowShowing(list, "Best day for the parents meeting"), R.id.text_pollTarget_Polls));

        ((EditText) screen.findViewById(R.id.edit_search_Polls)).setText("best");
        // The filter takes effect after the text change, so the test waits for the row count to
        // drop; "best" matches only the meeting poll although its title starts with a capital B.
        until(() -> list.getChildCount() == 1);
        assertEquals(1, list.getChildCount());
        assertTrue(shows(list, "Best day for the parents meeting"));
    }

    @Test
    public void aVoteIsCountedForTheChosenOptionAndThePollThenShowsAsVoted() throws Exception {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_Polls).getView();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_Polls);
        // Opens the vote dialog of the trip poll, whose options come in the order the backend held
        // them when the list loaded.
        click(rowShowing(list, "Where should the school trip go?").findViewById(R.id.btn_vote));
        Dialog vote = dialog();
        assertEquals(List.of("Museum", "Zoo", "Beach"), options(vote));
        // meanwhile another user votes for the zoo, which the app moves to the front of the poll's options
        backend.query("UPDATE polls SET poll_options = ? WHERE id = 1",
                "[{\"title\":\"Zoo\",\"count\":2,\"perc\":50},{\"title\":\"Museum\",\"count\":2,\"perc\":50},{\"title\":\"Beach\"}]");
        // The option is chosen by its text after the backend reordered the options; the counts
        // below prove the vote went to Museum by title, not to whatever now sits at Museum's old
        // position.
        choose(vote, "Museum");
        click(vote, R.id.btn_vote);
        assertFalse(vote.isShowing());

        // Museum goes from 2 to 3 while Zoo stays at 2, so only the chosen option was incremented
        // in the reordered JSON.
        assertEquals(3, pollOption(1, "Museum").getInt("count"));
        assertEquals(2, pollOption(1, "Zoo").getInt("count"));
        // Exactly one vote row links poll 1 to the admin, who is user 1.
        assertEquals(1, backend.query("SELECT 1 FROM poll_votes WHERE poll_id = 1 AND user_id = 1").size());

        // the same screen now takes the poll as voted
        click(rowShowing(list, "Where should the school trip go?").findViewById(R.id.btn_vote));
        // A second tap on the same row is refused with the already-voted toast, and no new dialog
        // opens: dialog() still returns the closed vote dialog.
        assertEquals(main.getString(R.string.OkVoted), toast());
        assertSame(vote, dialog());
    }

    @Test
    public void afterASearchTheVoteIsForTheShownPoll() throws Exception {
        // the parent has voted in the first poll, not in the second
        MainActivity main = loginAs("parent");
        View screen = open(main, R.id.item_Polls).getView();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_Polls);
        ((EditText) screen.findViewById(R.id.edit_search_Polls)).setText("best");
        until(() -> list.getChildCount() == 1);
        click(rowShowing(list, "Best day for the parents meeting").findViewById(R.id.btn_vote));
        Dialog vote = dialog();
        assertTrue(vote.isShowing());
        // The options are those of the filtered meeting poll, not of whichever poll held the first
        // position before the search.
        assertEquals(List.of("Monday", "Thursday"), options(vote));
        choose(vote, "Thursday");
        click(vote, R.id.btn_vote);

        // Thursday rises to 1 in poll 2, while poll 1's two counts still sum to 3, so the filtered
        // position did not send the vote to poll 1.
        assertEquals(1, pollOption(2, "Thursday").getInt("count"));
        assertEquals(3, pollOption(1, "Museum").getInt("count") + pollOption(1, "Zoo").getInt("count"));
        // The parent is user 7 in the backend.
        assertEquals(1, backend.query("SELECT 1 FROM poll_votes WHERE poll_id = 2 AND user_id = 7").size());
    }

    // ------------------------------------------------------------------ payments

    @Test
    public void listsThePaymentsWithTheirTotalsAndSearchesThemByTitle() {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_Payments).getView();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_Payments);
        // Three payments for the admin; paid and unpaid totals are shown as whole numbers, as in
        // 1500 and 500.
        assertEquals(3, list.getChildCount());
        View sara = rowShowing(list, "Sara Mohammed");
        assertEquals("Tuition - first term", text(sara, R.id.text_title_Payments));
        assertEquals("1500", text(sara, R.id.text_totalPaid));
        assertEquals("500", text(sara, R.id.text_totalUnPaid));
        View laila = rowShowing(list, "Laila Nasser");
        assertEquals("1000", text(laila, R.id.text_totalPaid));
        assertEquals("1000", text(laila, R.id.text_totalUnPaid));

        ((EditText) screen.findViewById(R.id.edit_search_Payments)).setText("bus");
        // "bus" matches the single bus fee payment, which the paid total of 300 identifies.
        until(() -> list.getChildCount() == 1);
        assertEquals(1, list.getChildCount());
        assertEquals("300", text(rowShowing(list, "Omar Khaled"), R.id.text_totalPaid));
    }

    @Test
    public void deleteRemovesThePaymentFromTheStandInAndTheList() {
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_Payments).getView();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_Payments);
        // The delete button only asks for confirmation; the payment is removed after the positive
        // button of the AlertDialog.
        click(rowShowing(list, "Bus fees").findViewById(R.id.btn_delete_Payments));
        AlertDialog confirm = (AlertDialog) dialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the delete request and the list refresh finish before the checks.
        settle();

        // Payment 2 is gone from the backend while the other two remain, matching the two rows
        // left in the list.
        assertTrue(backend.query("SELECT id FROM payments WHERE id = 2").isEmpty());
        assertEquals(2, backend.query("SELECT id FROM payments").size());
        assertEquals(2, list.getChildCount());
        assertFalse(shows(list, "Bus fees"));
    }

    @Test
    public void aParentSeesTheirChildrensPaymentsWithoutTheAdminsActions() {
        MainActivity main = loginAs("parent");
        View screen = open(main, R.id.item_Payments).getView();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_Payments);
        // A parent sees two payments, those of their own children; the third student's payment is
        // not listed.
        assertEquals(2, list.getChildCount());
        assertFalse(shows(list, "Laila Nasser"));
        View sara = rowShowing(list, "Sara Mohammed");
        // For a parent the delete, edit and view buttons are GONE, so they take no space in the
        // row.
        assertEquals(View.GONE, sara.findViewById(R.id.btn_delete_Payments).getVisibility());
        assertEquals(View.GONE, sara.findViewById(R.id.btn_edit_Payments).getVisibility());
        assertEquals(View.GONE, sara.findViewById(R.id.btn_view_Payments).getVisibility());
    }

    // ------------------------------------------------------------------ album

    @Test
    public void theAlbumShowsItsDownloadedCoverAndThenItsMediaThumbnails() throws Exception {
        // The cover is absent before the test, so its presence later shows the app downloaded it.
        assertFalse(stored("album_sports.png").exists());
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_video_center).getView();
        // from here on, background work runs after the code that starts it, as on a device: the first taps show the grids
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        click(screen.findViewById(R.id.btn_AlbumViewPicture));
        // The album grid sits in a dialog built once the background work ends; dialog() is read
        // again on each check because the shown dialog changes.
        until(() -> dialog().findViewById(R.id.gv_Album) != null);

        // The stored cover must match the served file byte for byte.
        assertArrayEquals(served("album_sports.png"), Files.readAllBytes(stored("album_sports.png").toPath()));
        GridView albums = (GridView) dialog().findViewById(R.id.gv_Album);
        View sports = cell(albums, "Sports day 2024");
        // A non-null drawable shows the thumbnail was decoded from the stored file, which needs
        // the native graphics mode set on the class.
        assertNotNull(((ImageView) sports.findViewById(R.id.imgv_ImageItem)).getDrawable());

        // performItemClick takes the cell's position, found with indexOfChild, and an item id that
        // the test leaves at 0.
        albums.performItemClick(sports, albums.indexOfChild(sports), 0);
        until(() -> dialog().findViewById(R.id.gv_ImageItem) != null);
        // Opening an album downloads only each media's thumbnail; the full-size race picture stays
        // off the device.
        assertTrue(stored("race_thumb.png").exists());
        assertFalse(stored("race.png").exists());
        GridView media = (GridView) dialog().findViewById(R.id.gv_ImageItem);
        // The album's two media are shown, each with its title.
        assertEquals(2, media.getChildCount());
        View race = cell(media, "Race");
        assertNotNull(((ImageView) race.findViewById(R.id.imgv_ImageItem)).getDrawable());
        assertTrue(shows(media, "Winners"));
    }

    @Test
    public void albumsAndMediaWhoseThumbnailIsNotOnTheHostAreLeftOut() {
        // These rows name files the served folder does not hold, so the album and the photo must
        // be dropped instead of shown without a picture.
        backend.query("INSERT INTO albums (id, branch_id, album_title, album_image) VALUES (2, 1, 'Lost album', 'lost.png')");
        backend.query("INSERT INTO album_media (album_id, media_title, media_url_thumb, media_url)"
                + " VALUES (1, 'Lost photo', 'lost_thumb.png', 'race.png')");
        MainActivity main = loginAs("admin");
        View screen = open(main, R.id.item_video_center).getView();
        click(screen.findViewById(R.id.btn_AlbumViewPicture));

        GridView albums = (GridView) dialog().findViewById(R.id.gv_Album);
        // Only the seeded album remains, and no file is written for the missing cover.
        assertEquals(1, albums.getChildCount());
        assertFalse(stored("lost.png").exists());
        View sports = cell(albums, "Sports day 2024");
        albums.performItemClick(sports, albums.indexOfChild(sports), 0);
        // No executor is overridden here, so settle lets the media load finish before the grid is
        // read.
        settle();
        GridView media = (GridView) dialog().findViewById(R.id.gv_ImageItem);
        // Still two media: the photo whose thumbnail is missing is left out.
        assertEquals(2, media.getChildCount());
        assertFalse(shows(media, "Lost photo"));
    }

    // ------------------------------------------------------------------ helpers

    private static View cell(GridView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(title)) return grid.getChildAt(i);
        }
        throw new AssertionError("no cell " + title + " in " + texts(grid));
    }

    /** The option texts of the vote dialog, in order. */
    private static List<String> options(Dialog vote) {
        // lCont holds the option views, so its texts give the option titles in shown order.
        return texts((ViewGroup) vote.findViewById(R.id.lCont));
    }

    /** Taps the option's radio button (it has no click listener of its own, so performClick answers false). */
    private static void choose(Dialog vote, String title) {
        // The first child of lCont is the group of radio buttons, each of its children a
        // RadioButton.
        ViewGroup group = (ViewGroup) ((ViewGroup) vote.findViewById(R.id.lCont)).getChildAt(0);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(title)) {
                // performClick ticks the button through its own toggle; settle lets any group
                // listener run before the tick is checked.
                button.performClick();
                settle();
                assertTrue(button.isChecked());
                return;
            }
        }
        throw new AssertionError("no option " + title + " in " + options(vote));
    }

    /** The option of the poll as the stand-in holds it. */
    private JSONObject pollOption(int poll, String title) throws Exception {
        List<Map<String, Object>> rows = backend.query("SELECT poll_options FROM polls WHERE id = ?", poll);
        // The query selects one column, read without relying on its key, then parsed as the JSON
        // array of options with title and count.
        JSONArray options = new JSONArray((String) rows.get(0).values().iterator().next());
        for (int i = 0; i < options.length(); i++) {
            if (options.getJSONObject(i).getString("title").equals(title)) return options.getJSONObject(i);
        }
        throw new AssertionError("no option " + title + " in " + options);
    }

    /** The album file where the app keeps it on the device's storage. */
    private static File stored(String name) {
        // The path under external storage where the app writes album covers and thumbnails.
        return new File(Environment.getExternalStorageDirectory(), "School/Upload/PictureAlbum/" + name);
    }

    /** The media host's file, as the stand-in serves it. */
    private static byte[] served(String name) throws Exception {
        // Reads the served file from the test classpath; try-with-resources closes the stream.
        try (InputStream in = PollsPaymentsAlbumTest.class.getClassLoader()
                .getResourceAsStream("backend/files/app/uploads/media/" + name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void pollsAndPaymentsShowTheNetworkErrorWhenTheBackendIsDown() {
        MainActivity main = loginAs("admin");
        backend.stop();
        int[][] screens = {{R.id.item_Polls, R.id.recyclerview_Polls, R.id.edit_search_Polls},
                {R.id.item_Payments, R.id.recyclerview_Payments, R.id.edit_search_Payments}};
        for (int[] ids : screens) {
            // Toasts from the previous screen are cleared so toast() reports only this screen's
            // error.
            ShadowToast.reset();
            View screen = open(main, ids[0]).getView();
            // The list request fails as the screen opens, and the network error toast shows.
            assertEquals(main.getString(R.string.NetworkError), toast());
            ((EditText) screen.findViewById(ids[2])).setText("bus");
            // A search over the unloaded list must settle without failing and leave no rows.
            settle();
            assertEquals(0, ((RecyclerView) screen.findViewById(ids[1])).getChildCount());
        }
        // No dialog is left showing after both failures.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void aVoteThatCannotBeSentShowsTheNetworkErrorAndThePollStaysOpen() {
        MainActivity main = loginAs("admin");
        RecyclerView list = (RecyclerView) open(main, R.id.item_Polls).getView().findViewById(R.id.recyclerview_Polls);
        backend.stop();
        // the vote's request runs after the tap's code, as on a device
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        click(rowShowing(list, "Where should the school trip go?").findViewById(R.id.btn_vote));
        Dialog vote = dialog();
        click(vote, R.id.btn_vote);
        // The single-thread executor runs the failing vote request after the click returns, so the
        // test waits for the toast.
        until(() -> main.getString(R.string.NetworkError).equals(toast()));

        click(rowShowing(list, "Where should the school trip go?").findViewById(R.id.btn_vote));
        // The next tap opens a fresh, showing vote dialog, so the failed vote did not mark the
        // poll as voted.
        assertTrue(dialog() != vote && dialog().isShowing());
    }

    @Test
    public void aPaymentDeleteWithTheBackendDownShowsTheNetworkError() {
        MainActivity main = loginAs("admin");
        RecyclerView list = (RecyclerView) open(main, R.id.item_Payments).getView().findViewById(R.id.recyclerview_Payments);
        backend.stop();
        click(rowShowing(list, "Bus fees").findViewById(R.id.btn_delete_Payments));
        // The positive button sends the delete, which fails with the backend stopped.
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(main.getString(R.string.NetworkError), toast());
    }
}
