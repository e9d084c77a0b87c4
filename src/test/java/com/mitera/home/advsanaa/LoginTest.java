/*
 * Robolectric tests of the app's entry path and account flows. A launcher start without a session
 * leads to the landing screen, whose buttons open the about, contact, guide, book and login
 * activities. Logging in stores the session in the "loginAndLogout" preferences and opens home in
 * MainActivity. Each activity is reached from the one before it through next. SCREENS drives both
 * the per-role drawer check and the navigation check, so its order has to match the drawer's.
 * Logout by either route, password change and the back key are then checked against those
 * preferences and the activity's finishing state.
 */
package com.mitera.home.advsanaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.VideoView;

import com.mitera.home.advsanaa.activity.AboutSchool;
import com.mitera.home.advsanaa.activity.AppGuide;
import com.mitera.home.advsanaa.activity.BookView;
import com.mitera.home.advsanaa.activity.ContactUs;
import com.mitera.home.advsanaa.activity.Login;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.activity.MainFirstActivity;
import com.mitera.home.advsanaa.activity.SchoolWeb;
import com.mitera.home.advsanaa.fragments.AlbumFragment;
import com.mitera.home.advsanaa.fragments.AttendanceFragment;
import com.mitera.home.advsanaa.fragments.AttendanceStatisticsFragment;
import com.mitera.home.advsanaa.fragments.ChatFragment;
import com.mitera.home.advsanaa.fragments.ClassesFragment;
import com.mitera.home.advsanaa.fragments.EventDeleter;
import com.mitera.home.advsanaa.fragments.ExamListFragment;
import com.mitera.home.advsanaa.fragments.GradeFragment;
import com.mitera.home.advsanaa.fragments.HomeFragment;
import com.mitera.home.advsanaa.fragments.LibraryFragment;
import com.mitera.home.advsanaa.fragments.MaterialsFragment;
import com.mitera.home.advsanaa.fragments.MessagesFragment;
import com.mitera.home.advsanaa.fragments.NewsListFragment;
import com.mitera.home.advsanaa.fragments.ParentsFragment;
import com.mitera.home.advsanaa.fragments.PaymentsFragment;
import com.mitera.home.advsanaa.fragments.PollsFragment;
import com.mitera.home.advsanaa.fragments.ScholasticBagFragment;
import com.mitera.home.advsanaa.fragments.SchoolAssignmentFragment;
import com.mitera.home.advsanaa.fragments.StudentsFragment;
import com.mitera.home.advsanaa.fragments.TeachersFragment;
import com.mitera.home.advsanaa.fragments.TimetableFragment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

/** Start, landing screen, login, drawer and account (issue 8). */
public class LoginTest extends AppTest {

    // ------------------------------------------------------------------ landing screen

    @Test
    public void aboutSchoolShowsItsPageAndBackCloses() throws Exception {
        // The about page must be the bundled asset, and the asset must really be an HTML page.
        AboutSchool about = fromLanding(R.id.btn_AboutSchool, AboutSchool.class);
        assertEquals("file:///android_asset/school.html", loaded(about, R.id.aboutschool));
        assertTrue(asset(about, "school.html").contains("<html"));
        click(about, R.id.btn_back);
        assertTrue(about.isFinishing());
    }

    @Test
    public void contactUsDialsPhoneLinksAndOpensWebLinksInSchoolWeb() throws Exception {
        ContactUs contact = fromLanding(R.id.btn_ContactUs, ContactUs.class);
        assertEquals("file:///android_asset/contactus.html", loaded(contact, R.id.contatus));
        String page = asset(contact, "contactus.html");
        WebView web = (WebView) contact.findViewById(R.id.contatus);

        // The tel: link is taken from the asset itself, so the check follows whatever number the
        // page holds.
        String tel = link(page, "tel:");
        // A true result means the client takes over the link. It must start a dial intent with
        // exactly that link, not place a call.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(tel)));
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(tel, dial.getDataString());

        // An http link is also taken over, and it opens SchoolWeb, which loads the school site.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(link(page, "http:"))));
        SchoolWeb site = next(contact, SchoolWeb.class);
        assertEquals("http://school.example/", loaded(site, R.id.schoolweb));

        click(contact, R.id.btn_back);
        assertTrue(contact.isFinishing());
    }

    @Test
    public void appGuidePlaysTheRawVideoAndButtonReplaysIt() {
        AppGuide guide = fromLanding(R.id.btn_AppGuide, AppGuide.class);
        VideoView video = (VideoView) guide.findViewById(R.id.videoView1);
        ShadowVideoView player = shadowOf(video);
        // The video URI uses the package name as host and a resource id as its last segment.
        Uri uri = Uri.parse(player.getVideoURIString());
        int id = Integer.parseInt(uri.getLastPathSegment());
        assertEquals(0x7f060000, id);
        assertEquals(guide.getPackageName(), uri.getHost());
        // Besides the exact id, the id must resolve to a raw resource.
        assertEquals("raw", guide.getResources().getResourceTypeName(id));
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // The video is stopped first, so the button has to restart the same URI from a stopped
        // state.
        video.stopPlayback();
        click(guide, R.id.button1);
        assertEquals(ShadowVideoView.STOP, player.getPrevVideoState());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(uri.toString(), player.getVideoURIString());
    }

    @Test
    public void bookViewShowsTheErrorPageOnALoadErrorAndFabReloads() {
        BookView book = fromLanding(R.id.btn_BookView, BookView.class);
        String guide = "http://schoolapp.example/guide/index.html";
        WebView web = (WebView) book.findViewById(R.id.activity_book_view);
        View fab = book.findViewById(R.id.fab);
        // The remote guide is loaded at start, and the reload button stays hidden until a load
        // fails.
        assertEquals(guide, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, fab.getVisibility());

        shadowOf(web).getWebViewClient().onPageStarted(web, guide, null);
        assertEquals(View.VISIBLE, book.findViewById(R.id.pB1).getVisibility());
        // A failed load must switch the view to the bundled error page and show the reload button.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(guide), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, fab.getVisibility());
        // Finishing the load of the error page hides the progress bar again.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/error.html");
        assertEquals(View.GONE, book.findViewById(R.id.pB1).getVisibility());

        // The fab reloads the remote guide and hides itself.
        click(fab);
        assertEquals(guide, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, fab.getVisibility());
    }

    // ------------------------------------------------------------------ log in

    @Test
    public void logsInFromTheLandingScreen() {
        Login login = fromLanding(R.id.btn_Login, Login.class);
        enter(login, "admin", "admin123");
        MainActivity main = next(login, MainActivity.class);

        assertEquals("School Admin", text(main, R.id.name));
        SharedPreferences prefs = prefs(main);
        // A successful login stores the session: log state, user id, name, role and branch ("1"
        // for the branch selected by default), plus the firstLogin mark.
        assertEquals("login", prefs.getString("log", ""));
        assertEquals("1", prefs.getString("id", ""));
        assertEquals("admin", prefs.getString("username", ""));
        assertEquals("School Admin", prefs.getString("fullName", ""));
        assertEquals("admin", prefs.getString("role", ""));
        assertEquals("1", prefs.getString("BranchName", ""));
        assertEquals("save", prefs.getString("firstLogin", ""));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof HomeFragment);
    }

    @Test
    public void logsInOnTheChosenBranch() {
        // A second admin is added on branch 2 with an activated account, so only the branch choice
        // can make this login succeed.
        backend.query("INSERT INTO users (id, branch_id, username, password, full_name, role, activated_acc)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", 90, 2, "head2", "pw2", "Second Head", "admin", "1");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((Spinner) login.findViewById(R.id.Sp_ChooseBranch)).setSelection(1);
        enter(login, "head2", "pw2");
        MainActivity main = next(login, MainActivity.class);
        assertEquals("2", prefs(main).getString("BranchName", ""));
        assertEquals("Second Head", text(main, R.id.name));
    }

    @Test
    public void wrongPasswordIsRefused() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        enter(login, "admin", "wrong");
        // A wrong password only toasts; the login screen stays open and nothing is started.
        assertEquals("Invalid User Name or Password", toast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyUsernameOrPasswordIsAskedFor() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        enter(login, "", "admin123");
        // Each missing field has its own toast: the user name is checked first, then the password.
        assertEquals("من فضلك ادخل اسم المستخدم", toast());
        enter(login, "admin", "");
        assertEquals("من فضلك ادخل كلمة المرور", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ drawer

    private static final int[] ADMIN_ONLY = {R.id.item_teachers, R.id.item_Parents, R.id.item_Level_grades,
            R.id.item_Classes, R.id.item_Materials};

    @Test
    public void drawerShowsTheItemsOfEachRole() {
        List<Integer> admin = new ArrayList<>();
        for (Object[] row : SCREENS) admin.add((Integer) row[0]);
        // Logout sits just before the last SCREENS item, Chatting: with 21 rows it goes in at
        // index 20.
        admin.add(admin.size() - 1, R.id.item_Logout);
        assertEquals(admin, visible(loginAs("admin")));

        List<Integer> teacher = new ArrayList<>(admin);
        teacher.removeAll(ids(ADMIN_ONLY));
        // A teacher also loses Payments, but keeps Attendance and School work.
        teacher.remove(Integer.valueOf(R.id.item_Payments));
        assertEquals(teacher, visible(loginAs("teacher")));

        List<Integer> others = new ArrayList<>(admin);
        others.removeAll(ids(ADMIN_ONLY));
        // Students and parents lose Attendance and School work but keep Payments, and both roles
        // must see the same list.
        others.removeAll(ids(new int[]{R.id.item_Attendance, R.id.item_School_work}));
        assertEquals(others, visible(loginAs("student")));
        assertEquals(others, visible(loginAs("parent")));
    }

    /** Each drawer item an admin sees (in the drawer's order, Logout aside), the screen it opens and its title. */
    private static final Object[][] SCREENS = {
            {R.id.nav_home, HomeFragment.class, "Home"},
            {R.id.Messages, MessagesFragment.class, "Messages"},
            {R.id.item_scholastic_tables, TimetableFragment.class, "Timetables"},
            {R.id.item_Attendance, AttendanceFragment.class, "Attendance"},
            {R.id.item_statistics_attendance, AttendanceStatisticsFragment.class, "Attendance statistics"},
            {R.id.item_library, LibraryFragment.class, "Library"},
            {R.id.item_video_center, AlbumFragment.class, "Video center"},
            {R.id.item_teachers, TeachersFragment.class, "Teachers"},
            {R.id.item_students, StudentsFragment.class, "Students"},
            {R.id.item_Parents, ParentsFragment.class, "Parents"},
            {R.id.item_Level_grades, GradeFragment.class, "Grade levels"},
            {R.id.item_Scholastic_bag, ScholasticBagFragment.class, "Scholastic bag"},
            {R.id.item_School_work, SchoolAssignmentFragment.class, "School work"},
            {R.id.item_List_exams, ExamListFragment.class, "Exams"},
            {R.id.item_News_List, NewsListFragment.class, "News"},
            {R.id.item_Events, EventDeleter.class, "Events"},
            {R.id.item_Payments, PaymentsFragment.class, "Payments"},
            {R.id.item_Classes, ClassesFragment.class, "Classes"},
            {R.id.item_Materials, MaterialsFragment.class, "Materials"},
            {R.id.item_Polls, PollsFragment.class, "Polls"},
            {R.id.item_Chatting, ChatFragment.class, "Chatting"},
    };

    @Test
    public void eachDrawerItemOpensItsScreenUnderItsTitle() {
        MainActivity main = loginAs("admin");
        for (Object[] row : SCREENS) {
            Fragment shown = open(main, (Integer) row[0]);
            // Each item must show its fragment, set the title and leave its own menu item checked.
            assertEquals(row[2] + " screen", row[1], shown.getClass());
            assertEquals(row[2], main.getSupportActionBar().getTitle().toString());
            assertTrue(row[2] + " checked", menu(main).findItem((Integer) row[0]).isChecked());
        }
    }

    // ------------------------------------------------------------------ log out

    @Test
    public void logoutFromTheOptionsMenuGoesToLogin() {
        MainActivity main = loginAs("admin");
        // Logout from the options menu goes to Login, finishes MainActivity and clears the
        // session.
        menu(main, R.id.action_logout);
        next(main, Login.class);
        assertTrue(main.isFinishing());
        assertLoggedOut(main);
    }

    @Test
    public void logoutFromTheDrawerGoesToTheLandingScreenAndCommitsNoScreen() {
        MainActivity main = loginAs("admin");
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        // open returns the frame's fragment, so getting back the same home fragment shows that
        // drawer logout committed no new screen.
        Fragment shown = open(main, R.id.item_Logout);
        // Unlike the options menu, drawer logout goes to the landing screen.
        next(main, MainFirstActivity.class);
        assertTrue(main.isFinishing());
        assertLoggedOut(main);
        assertSame(home, shown);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("logout"));
    }

    // ------------------------------------------------------------------ change password

    @Test
    public void changedPasswordIsSavedAndLogsIn() {
        MainActivity main = loginAs("admin");
        menu(main, R.id.action_changeUserNamePass);
        Dialog change = dialog();
        click(change, R.id.btn_edit);
        // An empty password is refused with a toast and the dialog stays open.
        assertEquals("Please enter the password", toast());
        assertTrue(change.isShowing());

        ((EditText) change.findViewById(R.id.edit_password)).setText("newSecret1");
        click(change, R.id.btn_edit);
        assertEquals("success", toast());
        assertFalse(change.isShowing());
        // The new password is stored on the server, and logging out and back in with it must
        // succeed.
        assertEquals("newSecret1", backend.query("SELECT password FROM users WHERE id = ?", 1).get(0).get("password"));

        menu(main, R.id.action_logout);
        Login login = next(main, Login.class);
        enter(login, "admin", "newSecret1");
        assertEquals("School Admin", text(next(login, MainActivity.class), R.id.name));
    }

    // ------------------------------------------------------------------ back key

    @Test
    public void backClosesTheDrawerThenGoesHomeThenLeaves() {
        MainActivity main = loginAs("admin");
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The drawer is opened through the toolbar button, and slide lets the animation finish
        // before its state is read.
        click(navigationButton(main));
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer and keeps the activity.
        main.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        open(main, R.id.item_library);
        // From any screen other than home, back returns to home with the title "Home" instead of
        // leaving.
        main.onBackPressed();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof HomeFragment);
        assertEquals("Home", main.getSupportActionBar().getTitle().toString());
        assertFalse(main.isFinishing());

        // Back on home finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the launcher activity as the launcher does (not logged in), and taps a button of the landing screen. */
    private static <T extends Activity> T fromLanding(int button, Class<T> type) {
        // The launcher intent with no stored session must first send MainActivity on to the
        // landing screen.
        MainActivity start = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        MainFirstActivity landing = next(start, MainFirstActivity.class);
        click(landing, button);
        return next(landing, type);
    }

    /** Chooses the branch shown in the spinner, types the user name and password and taps log in. */
    private static void enter(Login login, String username, String password) {
        // The login form stays hidden until a branch is chosen. The check lets a second call on
        // the same screen type straight into the form.
        if (login.findViewById(R.id.lyLogin).getVisibility() != View.VISIBLE) click(login, R.id.btn_ChooseBranch);
        type(login, R.id.edit_username, username);
        type(login, R.id.edit_password, password);
        click(login, R.id.btn_login);
    }

    private static SharedPreferences prefs(Context context) {
        // The same preferences file that the login writes its session to.
        return context.getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
    }

    private static void assertLoggedOut(Context context) {
        SharedPreferences prefs = prefs(context);
        assertEquals("logout", prefs.getString("log", ""));
        for (String key : new String[]{"id", "username", "fullName", "role"}) {
            // Logout writes a single space to each session key instead of removing it, so the
            // default "" would fail this check.
            assertEquals(key, " ", prefs.getString(key, ""));
        }
    }

    private static String loaded(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    private static String asset(Context context, String name) throws Exception {
        try (InputStream in = context.getAssets().open(name)) {
            // Reads the whole asset as UTF-8, so page content can be searched.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The first link of the page whose address starts with scheme. */
    private static String link(String page, String scheme) {
        // The scheme is quoted, so its characters match literally. The group takes the href value
        // up to its closing quote.
        Matcher m = Pattern.compile("href=\"(" + Pattern.quote(scheme) + "[^\"]*)\"").matcher(page);
        assertTrue("a " + scheme + " link", m.find());
        return m.group(1);
    }

    /** A main-frame request, as the WebView passes it to its client. */
    private static WebResourceRequest request(final String url) {
        // A main-frame GET with a user gesture and no redirect, the shape a tapped link takes when
        // it reaches shouldOverrideUrlLoading.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static Menu menu(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /** The drawer items shown, in order. */
    private static List<Integer> visible(MainActivity main) {
        List<Integer> out = new ArrayList<>();
        Menu menu = menu(main);
        // Hidden items are skipped and menu order is kept, so visible can be compared to an
        // ordered list.
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) out.add(menu.getItem(i).getItemId());
        return out;
    }

    private static List<Integer> ids(int[] ids) {
        List<Integer> out = new ArrayList<>();
        for (int id : ids) out.add(id);
        return out;
    }

    /** Lets the drawer's slide run to its end: time passes, then a frame's computeScroll (no drawing here). */
    private static void slide(DrawerLayout drawer) {
        // Time is advanced, computeScroll applies the drawer's scroll, and time is advanced again
        // for any callbacks that follow.
        settle();
        drawer.computeScroll();
        settle();
    }

    /** The toolbar's drawer button (the ActionBarDrawerToggle's). */
    private static View navigationButton(MainActivity main) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The drawer toggle is the toolbar's first ImageButton child; finding none fails the
            // test.
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        throw new AssertionError("no drawer button");
    }

    @Test
    public void changingThePasswordOfflineShowsTheNetworkError() {
        MainActivity main = loginAs("admin");
        menu(main, R.id.action_changeUserNamePass);
        Dialog change = dialog();
        ((EditText) change.findViewById(R.id.edit_password)).setText("newSecret1");
        // The backend is stopped after the password is typed, so only the save request meets the
        // outage.
        backend.stop();
        click(change, R.id.btn_edit);
        assertEquals(main.getString(R.string.NetworkError), toast());
    }
}
