/*
 * Runs the app's main screen after login. It is a navigation drawer whose items set the shared
 * static currentIndex and currentTag, after which openFragment checks the matching drawer item,
 * sets the toolbar title from navTitles and posts a fragment swap into the frame container.
 * onCreate sends the user to MainFirstActivity unless the stored "log" preference is "login", and
 * hides drawer items according to the stored role. The toolbar menu is inflated for the current
 * index and kept in static Menu fields; its items open editor fragments, a password dialog, a chat
 * user picker or an assignment dialog. Local AsyncTask classes post form-encoded requests to PHP
 * pages on domain, and their text responses are parsed on the UI thread into the lists those
 * dialogs show.
 */
package com.mitera.home.advsanaa.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.adapter.YearSelectAdapter;
import com.mitera.home.advsanaa.fragments.AddBookFragment;
import com.mitera.home.advsanaa.fragments.AddEditEventFragment;
import com.mitera.home.advsanaa.fragments.AddEditNewsFragment;
import com.mitera.home.advsanaa.fragments.AdministratorsFragment;
import com.mitera.home.advsanaa.fragments.AttendanceFragment;
import com.mitera.home.advsanaa.fragments.DepartmentFragment;
import com.mitera.home.advsanaa.fragments.EditStudentFragment;
import com.mitera.home.advsanaa.fragments.EditTeacherFragment;
import com.mitera.home.advsanaa.fragments.ExamMarksFragment;
import com.mitera.home.advsanaa.fragments.GradeLevelFragment;
import com.mitera.home.advsanaa.fragments.NewsListFragment;
import com.mitera.home.advsanaa.fragments.ParentsFragment;
import com.mitera.home.advsanaa.fragments.PaymentsFragment;
import com.mitera.home.advsanaa.fragments.PaymentReportsFragment;
import com.mitera.home.advsanaa.fragments.PollsFragment;
import com.mitera.home.advsanaa.fragments.PromotionsFragment;
import com.mitera.home.advsanaa.fragments.ReportsFragment;
import com.mitera.home.advsanaa.fragments.ScholasticBagFragment;
import com.mitera.home.advsanaa.fragments.TimetableFragment;
import com.mitera.home.advsanaa.fragments.SchoolAssignmentFragment;
import com.mitera.home.advsanaa.fragments.AttendanceStatisticsFragment;
import com.mitera.home.advsanaa.fragments.StudentsFragment;
import com.mitera.home.advsanaa.fragments.TeachersFragment;
import com.mitera.home.advsanaa.fragments.TransportationFragment;
import com.mitera.home.advsanaa.fragments.FeeTypeFragment;
import com.mitera.home.advsanaa.fragments.AlbumFragment;
import com.mitera.home.advsanaa.fragments.TeacherPresenceFragment;
import com.mitera.home.advsanaa.fragments.ChatFragment;
import com.mitera.home.advsanaa.fragments.ClassesFragment;
import com.mitera.home.advsanaa.fragments.EditParentFragment;
import com.mitera.home.advsanaa.fragments.EventDeleter;
import com.mitera.home.advsanaa.fragments.ExamOnlineFragment;
import com.mitera.home.advsanaa.fragments.ExpenditureFragment;
import com.mitera.home.advsanaa.fragments.FeeAllocationFragment;
import com.mitera.home.advsanaa.fragments.HomeFragment;
import com.mitera.home.advsanaa.fragments.GradeFragment;
import com.mitera.home.advsanaa.fragments.LibraryFragment;
import com.mitera.home.advsanaa.fragments.ExamListFragment;
import com.mitera.home.advsanaa.fragments.MaterialsFragment;
import com.mitera.home.advsanaa.fragments.MessagesFragment;
import com.mitera.home.advsanaa.adapter2.Account;
import com.mitera.home.advsanaa.adapter2.MultiSelectAdapter;
import com.mitera.home.advsanaa.adapter2.Tuple;
import com.mitera.home.advsanaa.adapter2.CircleCropTransformation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigation state (currentIndex, currentTag, exitOnBack) is static, so it outlives a single
 * activity instance while the process lives and other classes can read it. The per-screen Menu
 * fields are static too, and each holds whichever menu onCreateOptionsMenu last inflated for that
 * screen.
 */
public class MainActivity extends android.support.v7.app.AppCompatActivity {
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private View headerView;
    /**
     * Set by onCreateOptionsMenu when index 9 is shown. onOptionsItemSelected uses it to hide the
     * search and add items, so it stays null until the students screen has inflated its menu once.
     */
    public static Menu studentsMenu;
    public static Menu parentsMenu;
    public static Menu teachersMenu;
    /**
     * Set when index 6 is shown and used by the Add_book branch. The same pattern holds for the
     * other menu fields below: each is assigned only by its own index in onCreateOptionsMenu.
     */
    public static Menu libraryMenu;
    public static Menu gradeLevelsMenu;
    public static Menu listExamMenu;
    public static Menu newsMenu;
    public static Menu eventsMenu;
    public static Menu messageMenu;
    /**
     * Filled for index 13. The Add_Assignment branch reads it after showing its dialog.
     */
    public static Menu assignmentMenu;

    /**
     * openFragment posts its transaction through this handler. The swap therefore runs as a later
     * main-thread message, after openFragment has already asked the drawer to close and
     * invalidated the menu.
     */
    private Handler handler;

    /**
     * Position of the selected screen. The same number indexes navTitles, the drawer menu's items
     * in checkCurrentNavItem and the switch in createFragment, so all three must keep the same
     * order. For example, 6 selects LibraryFragment, the seventh title and the seventh drawer
     * item.
     */
    public static int currentIndex = 0;
    public static String domain = "school-portal.example";
    /**
     * Tag that openFragment passes to FragmentTransaction.replace. The drawer listener, onCreate
     * and onBackPressed set it together with currentIndex.
     */
    public static String currentTag = "home";
    private Toolbar toolbar;
    /**
     * Loaded once in onCreate from a string array. setActionBarTitle indexes it with currentIndex,
     * so it needs an entry for every index in use, which means at least 33 entries for index 32.
     */
    private String[] navTitles;

    private TextView nameText;
    private TextView websiteText;
    private ImageView headerBackground;

    private ImageView profileImage;
    /**
     * Private preferences file "loginAndLogout". It holds the login flag "log", the user's "id",
     * "role", "fullName", "BranchName" and "firstLogin". Each request started from this class
     * takes its id, role and branch values from here.
     */
    private SharedPreferences prefs;

    /**
     * Kept as a field so the Edit button's listener can read the typed password after the dialog
     * has been built.
     */
    private EditText passwordField;

    /**
     * Assigned only at the end of onCreate's logged-in branch. The assignment dialog and the
     * progress dialogs of fetchClassList, fetchSubjects and sendJsonRequest use it. They are
     * started only from user actions, which come after onCreate has returned.
     */
    private Context context;
    private String errorMessage;


    // flag to load home fragment when user presses back key
    public static boolean exitOnBack = true;
    /**
     * Kept as a field so sendUserUpdate's onPostExecute can reach the same dialog once the server
     * answers.
     */
    private android.support.v7.app.AlertDialog passwordDialog;
    Bundle savedState;
    //fetch subject
    String subjectsJson;
    /**
     * Raw response text of fetchClassList. parseClasses reads it from here, not from a parameter,
     * so it must be assigned before that call.
     */
    String classesJson;
    /**
     * Raw response text of loadUsers. showUsersDialog parses it.
     */
    String usersJson;
    /**
     * Full list of Account rows built by showUsersDialog. The adapter receives it as the
     * unfiltered source for searching.
     */
    ArrayList<Account> users;
    /**
     * Starts as a copy of users and is given to YearSelectAdapter as the shown list. The OK button
     * uses its size as the loop bound.
     */
    ArrayList<Account> filteredUsers;
    //search for user
    YearSelectAdapter userAdapter;
    /**
     * Set to each new Account while users are parsed, so after the loop it refers to the last user
     * in the response.
     */
    Account currentUser;
    /**
     * Per-row check state strings, taken from MultiSelectAdapter at the end of parseClasses. They
     * stay null until the class list has loaded, and the Select button's loop tests for that.
     */
    private ArrayList<String> classCheckStates;
    /**
     * Class id/name pairs in response order. The entry at index i belongs to the row whose state
     * is classCheckStates at the same i.
     */
    private ArrayList<Tuple> classItems;
    /**
     * Kept as a field because parseClasses runs later, in a task callback, and must attach its
     * adapter to the list in the dialog that started the fetch.
     */
    private ListView classListView;
    /**
     * Ids of the classes picked in the class dialog, written at positions 0, 1, 2 and so on by the
     * Select button. It is reset to an empty array each time the class dialog opens and is sent as
     * the ClassID text of a new assignment.
     */
    JSONArray selectedClasses = null;
    JSONArray subjectsArray = null;
    JSONArray classesArray = null;
    JSONArray usersArray = null;
    ArrayList<String> checkedItems;
    /**
     * Spinner labels. Index 0 is the prompt and the server's subjects follow, so
     * subjectNames.get(i) and subjectIds.get(i) describe the same row.
     */
    private List<String> subjectNames;
    /**
     * Runs parallel to subjectNames, with "0" at index 0 for the prompt. The spinner's selected
     * position indexes it when an assignment is sent.
     */
    private List<String> subjectIds;




    // tags used to attach the fragments
    private static final String HOME = "home";
    /**
     * The drawer case with the matching currentIndex stores each constant below in currentTag, and
     * openFragment then uses it as the fragment tag.
     */
    private static final String Messages = "messages";
    private static final String Attendance = "attendence";
    private static final String timeTableClasses = "scholastictables";
    private static final String statisticsAttendences = "statisticsattendences";
    private static final String presenceTeachers = "presenceteachers";
    private static final String library = "library";
    private static final String videoCenter = "videocenter";
    private static final String teachers = "teachers";
    private static final String students = "students";
    private static final String parent = "parents";
    private static final String fee = "typefees";
    private static final String specificationFees = "specificationfees";
    private static final String paymentsFees = "payments";
    private static final String paymentsFeesReports = "paymentsreports";
    private static final String expenditures = "expenditures";
    private static final String transportation = "transportation";
    private static final String department = "department";
    private static final String gradelevels = "levelgrade";
    private static final String scholasticBag = "scholasticbag";
    private static final String schoolWork = "schoolwork";
    private static final String newsList = "newslist";
    private static final String event = "events";
    private static final String listExamsClasses = "listexam";
    private static final String examsOnline = "examonlie";
    private static final String materials = "matrials";
    private static final String report = "reports";
    private static final String promotion = "promotions";
    private static final String poll = "polls";
    private static final String InformationClasses = "InformationClasses";
    private static final String adminstrators = "adminstrators";
    /**
     * Set together with index 31. For that index createFragment logs out and returns null, so this
     * tag never reaches a transaction.
     */
    private static final String logout = "logout";
    /**
     * The only tag that openFragment treats specially. With it, the chat fragment gets its peer id
     * and name from the extras of the intent that launched this activity.
     */
    private static final String chatting = "chatting";


    /**
     * Checks the stored login flag first. Any value other than "login", including a missing key
     * read as "", starts MainFirstActivity and finishes, and in that case none of the view fields
     * below are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);
        String log = prefs.getString("log", "");
        if (!log.equals("login")) {
            Intent intent = new Intent(this, MainFirstActivity.class);
            startActivity(intent);
            finish();
        }else {
            // The toolbar must be the action bar before setActionBarTitle runs, because that
            // method calls getSupportActionBar().
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            handler = new Handler();
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            navigationView = (NavigationView) findViewById(R.id.nav_view);

            // initializing the header view from the navigation view
            headerView = navigationView.getHeaderView(0);

            nameText = (TextView) headerView.findViewById(R.id.name);
            websiteText = (TextView) headerView.findViewById(R.id.website);
            headerBackground = (ImageView) headerView.findViewById(R.id.img_header_bg);
            profileImage = (ImageView) headerView.findViewById(R.id.img_profile);

            // load toolbar titles
            navTitles = getResources().getStringArray(R.array.nav_item_activity_titles);
            // load the header name and images
            loadHeader();
            // initializing the navigation view
            setupNavigation();
            // When the stored firstLogin value is "first", it is replaced with "save" so that
            // later launches take the else branch, and the home fragment is opened.
            String firstLogin = prefs.getString("firstLogin", "");
            if (firstLogin.equals("first")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("firstLogin", "save");
                // commit writes synchronously, so the new value is stored before the home fragment
                // is requested.
                editor.commit();
                if (savedState == null) {
                    // set default selected as home
                    currentIndex = 0;
                    currentTag = HOME;
                    openFragment();
                }
            } else {
                // A fragment is opened only on a fresh start. On recreation the fragment manager
                // restores the fragment that was shown, and the static index and tag still
                // describe that screen while the process lives.
                if (savedInstanceState == null) {
                    // set default selected as home
                    currentIndex = 0;
                    currentTag = HOME;
                    // A launch intent with this action opens the chat screen directly as index 32.
                    // openFragment then reads the sender's id and name from the same intent's
                    // extras.
                    if ("OPEN_FRAGMENTS_MESSAGE".equals(getIntent().getAction())) {
                        currentIndex = 32;
                        currentTag = chatting;
                    }
                    openFragment();
                }
            }
            // Runs on every logged-in creation, so the role-based drawer visibility is applied
            // again whenever the activity is recreated.
            updateMenuVisibility();
            // Set last. The dialogs and request tasks that read it are started only from user
            // actions, which happen after onCreate returns.
            context = this;
        }
    }
    /**
     * Any role other than "admin" first loses eight items. A "teacher" then gets Attendance and
     * School work back and also loses Payments. For example, a role of "parent" hides all eight
     * and keeps Payments, while "teacher" ends with Attendance and School work shown and Payments
     * hidden. Each findItem id must exist in the drawer menu, or setVisible is called on null.
     */
    private void updateMenuVisibility() {
        Menu menu = navigationView.getMenu();
        String userRole = prefs.getString("role", "");
        // Hide menus based on the logged-in user role
        if (!userRole.equals("admin")) {
            menu.findItem(R.id.item_Attendance).setVisible(false);
            menu.findItem(R.id.item_teachers).setVisible(false);
            menu.findItem(R.id.item_Parents).setVisible(false);
            menu.findItem(R.id.item_Level_grades).setVisible(false);
            menu.findItem(R.id.item_School_work).setVisible(false);
            menu.findItem(R.id.item_Classes).setVisible(false);
            menu.findItem(R.id.item_Materials).setVisible(false);
            menu.findItem(R.id.item_Reports).setVisible(false);
            // This must come after the hides above, because it turns two of those same items back
            // on for teachers.
            if (userRole.equals("teacher")) {
                menu.findItem(R.id.item_Payments).setVisible(false);
                menu.findItem(R.id.item_Attendance).setVisible(true);
                menu.findItem(R.id.item_School_work).setVisible(true);
            }
        }
        // Always hide these menus
        menu.findItem(R.id.item_Types_fees).setVisible(false);
        menu.findItem(R.id.item_exams_online).setVisible(false);
        menu.findItem(R.id.item_presence_teachers).setVisible(false);
        menu.findItem(R.id.item_specification_fees).setVisible(false);
        menu.findItem(R.id.item_Expenditures).setVisible(false);
        menu.findItem(R.id.item_Payments_reports).setVisible(false);
        menu.findItem(R.id.item_Transportation).setVisible(false);
        menu.findItem(R.id.item_department).setVisible(false);
        menu.findItem(R.id.item_Administrators).setVisible(false);
        menu.findItem(R.id.item_Promotions).setVisible(false);
        menu.findItem(R.id.item_Reports).setVisible(false);
    }

      /**
       * Shows the stored full name, then loads two bundled drawables through Glide. The header
       * background loads as is, and the profile image is cropped to a circle by
       * CircleCropTransformation, with a half-size thumbnail shown first. Both use
       * DiskCacheStrategy.ALL and cross-fade in.
       */
      private void loadHeader() {
       nameText.setText(prefs.getString("fullName", ""));
       Glide.with(this)
                .load(Integer.valueOf(R.drawable.icon_school_building))
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(headerBackground);
        Glide.with(this)
                .load(Integer.valueOf(R.drawable.user))
                .crossFade()
                .thumbnail(0.5f)
                .bitmapTransform(new Transformation[]{new CircleCropTransformation(this)})
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(profileImage);
    }

    /**
     * Checks the drawer item and sets the title at once, but builds and commits the fragment in a
     * runnable posted to handler. invalidateOptionsMenu makes onCreateOptionsMenu run again with
     * the new currentIndex, so the toolbar shows that screen's menu.
     */
    public void openFragment() {
        checkCurrentNavItem();
        setActionBarTitle();
        Runnable Pending = new Runnable() {
            @Override
            public void run() {
                // A null result means createFragment has already logged out and finished the
                // activity for index 31, so no transaction is started.
                Fragment fragment = createFragment();
                if (fragment == null) return;
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

                // For chat, the peer id and display name come from the launching intent's "fromId"
                // and "SenderName" extras. When those extras are absent, getStringExtra gives null
                // and the arguments carry null values.
                if (currentTag == chatting) {
                    Bundle argomenti = new Bundle();
                    argomenti.putString("OtherId", getIntent().getStringExtra("fromId"));
                    argomenti.putString("FullName", getIntent().getStringExtra("SenderName"));
                    fragment.setArguments(argomenti);
                    trans.replace(R.id.frame, fragment, currentTag);
                    // commitAllowingStateLoss lets the posted transaction go through even if the
                    // activity's state was saved before the runnable ran. The trade-off is that
                    // such a change may not be restored afterwards.
                    trans.commitAllowingStateLoss();
                } else {
                    trans.replace(R.id.frame, fragment, currentTag);
                    trans.commitAllowingStateLoss();
                }

            }
        };
        if (Pending != null) {
            handler.post(Pending);
        }
        // Called on every navigation, including the calls from onCreate and onBackPressed when the
        // drawer is already shut.
        drawerLayout.closeDrawers();
        // Fragments Menus
        invalidateOptionsMenu();
    }

    /**
     * Maps currentIndex to a new fragment instance. The numbers must match those assigned in
     * setupNavigation and the order of navTitles. Any index outside 0 to 32 falls back to
     * HomeFragment. The method runs inside openFragment's posted runnable, so index 31's logout
     * also happens there.
     */
    private Fragment createFragment() {
        switch (currentIndex) {
            case 0:
                return new HomeFragment();
            case 1:
                return new MessagesFragment();
            case 2:

                return new TimetableFragment();
            case 3:
                return new AttendanceFragment();
            case 4:
                return new AttendanceStatisticsFragment();
            case 5:
                return new TeacherPresenceFragment();
            case 6:
                return new LibraryFragment();
            case 7:
                return new AlbumFragment();
            case 8:
                return new TeachersFragment();
            case 9:
                return new StudentsFragment();
            case 10:
                return new ParentsFragment();
            case 11:
                return new GradeFragment();
            case 12:
             return new ScholasticBagFragment();
            case 13:
            return new SchoolAssignmentFragment();
            case 14:
                return new ExamListFragment();
            case 15:
            return new ExamOnlineFragment();
            case 16:
            return new NewsListFragment();
            case 17:
            return new EventDeleter();
            case 18:
                return new FeeTypeFragment();
            case 19:
                return new FeeAllocationFragment();
            case 20:
                return new PaymentsFragment();
            case 21:
                return new PaymentReportsFragment();
            case 22:
                return new ExpenditureFragment();
            case 23:
                return new TransportationFragment();
            case 24:
                return new ClassesFragment();
            case 25:
                return new DepartmentFragment();
            case 26:
            return new MaterialsFragment();

            case 27:
            return new ReportsFragment();
            case 28:
            return new PromotionsFragment();
            case 29:
                return new PollsFragment();
            case 30:
                return new AdministratorsFragment();
            // Logout path. It starts MainFirstActivity, sets "log" to "logout" and overwrites id,
            // username, fullName and role with a single space, so the next onCreate sees a flag
            // other than "login" and redirects. It returns null so that openFragment skips the
            // transaction.
            case 31:
                Intent intent = new Intent(this, MainFirstActivity.class);
                startActivity(intent);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("log", "logout");
                editor.putString("id", " ");
                editor.putString("username", " ");
                editor.putString("fullName", " ");
                editor.putString("role", " ");
                // commit is synchronous, so the logged-out values are saved before finish tears
                // the activity down.
                editor.commit();
                finish();
                return null;
            case 32:
            return new ChatFragment();
            default:
                return new HomeFragment();
        }



    }

    /**
     * Indexes navTitles with currentIndex. An index past the end of the array throws
     * ArrayIndexOutOfBoundsException; for example, index 32 needs 33 titles.
     */
    private void setActionBarTitle() {
        getSupportActionBar().setTitle(navTitles[currentIndex]);
    }

    // This method to select the current navigation item.
    private void checkCurrentNavItem() {
        // getItem takes a position in the drawer menu, not an id, so this relies on the menu's
        // item order matching the index numbering used in setupNavigation.
        navigationView.getMenu().getItem(currentIndex).setChecked(true);
    }


    /**
     * Registers the drawer listener, which turns the tapped item id into an index/tag pair and
     * calls openFragment. It then attaches an ActionBarDrawerToggle that ties the toolbar's drawer
     * button to drawerLayout.
     */
    private void setupNavigation() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Each case pairs a number used by createFragment and navTitles with one tag
                // constant. For example, tapping item_Logout sets index 31, which createFragment
                // treats as logout rather than as a screen.
                switch (menuItem.getItemId()) {
                    case R.id.nav_home:
                        currentIndex = 0;
                        currentTag = HOME;
                        break;
                    case R.id.Messages:
                        currentIndex = 1;
                        currentTag = Messages;
                        break;
                    case R.id.item_scholastic_tables:
                        currentIndex = 2;
                        currentTag = timeTableClasses;
                        break;
                   case R.id.item_Attendance:
                        currentIndex = 3;
                        currentTag = Attendance;
                        break;
                        case R.id.item_statistics_attendance:
                        currentIndex = 4;
                        currentTag = statisticsAttendences;
                        break;
                    case R.id.item_presence_teachers:
                        currentIndex = 5;
                        currentTag = presenceTeachers;
                        break;
                    case R.id.item_library:
                        currentIndex = 6;
                        currentTag = library;
                        break;
                    case R.id.item_video_center:
                        currentIndex = 7;
                        currentTag = videoCenter;
                        break;
                    case R.id.item_teachers:
                        currentIndex = 8;
                        currentTag = teachers;
                        break;
                    case R.id.item_students:
                        currentIndex = 9;
                        currentTag = students;
                        break;
                    case R.id.item_Parents:
                        currentIndex = 10;
                        currentTag = parent;
                        break;
                         case R.id.item_Level_grades:
                        currentIndex = 11;
                        currentTag = gradelevels;
                        break;

                    case R.id.item_Scholastic_bag:
                        currentIndex = 12;
                        currentTag = scholasticBag;
                        break;

                    case R.id.item_School_work:
                        currentIndex = 13;
                        currentTag = schoolWork;
                        break;

                    case R.id.item_List_exams:
                        currentIndex = 14;
                        currentTag = listExamsClasses;
                        break;
                    case R.id.item_exams_online:
                        currentIndex = 15;
                        currentTag = examsOnline;
                        break;
                    case R.id.item_News_List:
                        currentIndex = 16;
                        currentTag = newsList;
                        break;
                    case R.id.item_Events:
                        currentIndex = 17;
                        currentTag = event;
                        break;


                    case R.id.item_Types_fees:
                        currentIndex = 18;
                        currentTag = fee;
                        break;
                    case R.id.item_specification_fees:
                        currentIndex = 19;
                        currentTag = specificationFees;
                        break;
                    case R.id.item_Payments:
                        currentIndex = 20;
                        currentTag = paymentsFees;
                        break;
                    case R.id.item_Payments_reports:
                        currentIndex = 21;
                        currentTag = paymentsFeesReports;
                        break;
                    case R.id.item_Expenditures:
                        currentIndex = 22;
                        currentTag = expenditures;
                        break;


                    case R.id.item_Transportation:
                        currentIndex = 23;
                        currentTag = transportation;
                        break;

                    case R.id.item_Classes:
                        currentIndex = 24;
                        currentTag = InformationClasses;
                        break;
                    case R.id.item_department:
                        currentIndex = 25;
                        currentTag = department;
                        break;
                    case R.id.item_Materials:
                        currentIndex = 26;
                        currentTag = materials;
                        break;
                    case R.id.item_Reports:
                        currentIndex = 27;
                        currentTag = report;
                        break;
                    case R.id.item_Promotions:
                        currentIndex = 28;
                        currentTag = promotion;
                        break;
                    case R.id.item_Polls:
                        currentIndex = 29;
                        currentTag = poll;
                        break;
                    case R.id.item_Administrators:
                        currentIndex = 30;
                        currentTag = adminstrators;
                        break;
                    case R.id.item_Logout:
                        currentIndex = 31;
                        currentTag = logout;
                        break;
                    case R.id.item_Chatting:
                        currentIndex = 32;
                        currentTag = chatting;
                        break;
                    // An id with no case here falls back to the home index.
                    default:
                        currentIndex = 0;
                }
                if (menuItem.isChecked()) {
                    menuItem.setChecked(false);
                } else {
                    menuItem.setChecked(true);
                }
                // Leaves the tapped item checked before openFragment, which also checks the item
                // at position currentIndex.
                menuItem.setChecked(true);
                openFragment();
                return true;
            }
        });
        // abilita i 3 punti in alto a sinistra
        android.support.v7.app.ActionBarDrawerToggle actionBarDrawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerOpened(View drawerView) {
                // Codice da eseguire quando il menu laterale e aperto
                super.onDrawerOpened(drawerView);
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                // Codice da eseguire quando il menu laterale e chiudo
                super.onDrawerClosed(drawerView);
            }
        };
        // The toggle needs to receive the drawer's slide and open/close events to animate the
        // toolbar button. setDrawerListener replaces any listener set before.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        // syncState sets the toolbar button to match the drawer's current open or closed state
        // when the activity is set up.
        actionBarDrawerToggle.syncState();
    }

    /**
     * Back first closes an open drawer. Otherwise, on any screen other than home (index 0) it
     * opens home instead of leaving, and only on home does it fall through to the default
     * handling, which pops the back stack or finishes. An editor opened over a drawer screen
     * leaves currentIndex unchanged, so back from it also goes to home.
     */
    @Override
    public void onBackPressed() {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
            return;
        }

        // This code loads home fragment when back key is pressed
        // when user is in other fragment than home
        if (exitOnBack == true) {
            if (currentIndex != 0) {
                exitOnBack = true;
                currentIndex = 0;
                currentTag = HOME;
                openFragment();
                return;
            }
        }
        // Reset to true before leaving, so a false value set elsewhere affects only a single back
        // press.
        exitOnBack = true;
        super.onBackPressed();

    }

    /**
     * Inflates the toolbar menu for the current screen only and keeps the inflated Menu in the
     * matching static field, so that onOptionsItemSelected and other classes can change item
     * visibility later. The conditions test distinct indexes, so at most one matches; other
     * screens get an empty toolbar menu. For example, index 9 inflates menu_students into
     * studentsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (currentIndex == 0) {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        if (currentIndex == 1) {
            getMenuInflater().inflate(R.menu.menu_message, menu);
            messageMenu = menu;
        }
        if (currentIndex == 6) {
            getMenuInflater().inflate(R.menu.menu_library, menu);
            libraryMenu = menu;
        }
        if (currentIndex == 8) {
            getMenuInflater().inflate(R.menu.menu_teachers, menu);
            teachersMenu = menu;
        }
        if (currentIndex == 9) {
            getMenuInflater().inflate(R.menu.menu_students, menu);
            studentsMenu = menu;
        }
        if (currentIndex == 10) {
            getMenuInflater().inflate(R.menu.menu_parents, menu);
            parentsMenu = menu;
        }
        if (currentIndex == 11) {
            getMenuInflater().inflate(R.menu.menu_gadelevels, menu);
            gradeLevelsMenu = menu;
        }
        if (currentIndex == 13) {
            getMenuInflater().inflate(R.menu.menu_assignment, menu);
            assignmentMenu = menu;
        }
        if (currentIndex == 14) {
            getMenuInflater().inflate(R.menu.menu_listexam, menu);
            listExamMenu = menu;
        }
        if (currentIndex == 16) {
            getMenuInflater().inflate(R.menu.menu_list_news, menu);
            newsMenu = menu;
        }
        if (currentIndex == 17) {
            getMenuInflater().inflate(R.menu.menu_events, menu);
            eventsMenu = menu;
        }
        return true;
    }

    /**
     * Compares the selected id with each action in turn. Only logout and password change return
     * early; every other branch falls through to super.onOptionsItemSelected, whose result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_logout) {
            // Clears the session the same way as drawer index 31, but opens Login rather than
            // MainFirstActivity.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("log", "logout");
            editor.putString("id", " ");
            editor.putString("username", " ");
            editor.putString("fullName", " ");
            editor.putString("role", " ");
            // Saved synchronously before the new activity starts and this one finishes.
            editor.commit();
            Intent newAct = new Intent(MainActivity.this, Login.class);
            startActivity(newAct);
            finish();
            return true;
        }

        if (id == R.id.action_changeUserNamePass) {
            // Builds the password dialog from des_edit_userpass with a dark, centred title view.
            // Edit sends the new password, and Cancel only dismisses.
            passwordDialog = new android.support.v7.app.AlertDialog.Builder(this).create();
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.des_edit_userpass, null);
            passwordDialog.setView(convertView);
            TextView title = new TextView(this);
            title.setText(R.string.changePassword);
            title.setBackgroundColor(Color.DKGRAY);
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            title.setTextSize(20);
            passwordDialog.setCustomTitle(title);
            passwordField = (EditText) convertView.findViewById(R.id.edit_password);
            Button Edit = (Button) convertView.findViewById(R.id.btn_edit);
            Button Cancel = (Button) convertView.findViewById(R.id.btn_Cancel);
            Edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty field only shows a toast, and the dialog stays open so the user can
                    // type again.
                    if (!passwordField.getText().toString().equals("")) {
                        //Make a JSON
                        JSONArray dataArray = new JSONArray();
                        JSONObject json = new JSONObject();
                        JSONObject changeSingle = new JSONObject();
                        try {
                            changeSingle.put("password", passwordField.getText().toString());
                            dataArray.put(changeSingle);
                            json.put("change", dataArray);
                            sendUserUpdate(json.toString(), "18U", prefs.getString("BranchName", ""), prefs.getString("id", ""), "Update.php");
                            // Dismissed right away. sendUserUpdate's onPostExecute dismisses the
                            // same dialog again once a response arrives.
                            passwordDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, getString(R.string.PleaseEnter) + " " + getString(R.string.Password), Toast.LENGTH_LONG).show();
                    }
                }
            });
            Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordDialog.dismiss();
                }
            });
            passwordDialog.show();
            return true;
        }

        if (id == R.id.Add_NewUserToChat) {
            // Requests the user list with the stored id and role. The picker appears only after
            // the response comes back, through loadUsers' onPostExecute and showUsersDialog.
            loadUsers(prefs.getString("id", ""), prefs.getString("role", ""), "65SGetUsers", prefs.getString("BranchName", ""), "Select.php");
        }
        if (id == R.id.search_book) {
            // The search field is looked up through the activity's view tree, so it is found only
            // while the library fragment's view is attached.
            EditText edit_search_book = (EditText) findViewById(R.id.edit_search_book);
            edit_search_book.setVisibility(View.VISIBLE);

        }
        // Only a logged-in admin gets the add-book form. A logged-in user with another role just
        // has the Add item hidden, and a user who is not logged in is sent to Login.
        if (id == R.id.Add_book) {
            String log = prefs.getString("log", "");
            if (log.equals("login")) {
                String role = prefs.getString("role", "");
                if (!role.equals("admin")) {
                    libraryMenu.findItem(R.id.Add_book).setVisible(false);
                } else {
                    FragmentTransaction addbook = getSupportFragmentManager().beginTransaction();
                    AddBookFragment addbookfrag = new AddBookFragment();
                    // add the transaction to the back stack under the name "tag"
                    addbook.addToBackStack("tag");
                    exitOnBack = true;
                    addbook.replace(R.id.frame, addbookfrag);
                    addbook.commit();
                    libraryMenu.findItem(R.id.search_book).setVisible(false);
                    libraryMenu.findItem(R.id.Add_book).setVisible(true);
                }
            } else {
                // Return the user to the login activity
                Intent intent = new Intent(this, Login.class);
                startActivity(intent);
                // finish Main Activity
                finish();
            }

        }
        if (id == R.id.search_teachers) {
            EditText edit_search_teachers = (EditText) findViewById(R.id.edit_search_teachers);
            edit_search_teachers.setVisibility(View.VISIBLE);

        }
        if (id == R.id.Add_teachers) {
            // Replaces the frame with the teacher editor without a back stack entry, then hides
            // the search item while keeping Add visible.
            FragmentTransaction addteachers = getSupportFragmentManager().beginTransaction();
            EditTeacherFragment editTeacherFragment = new EditTeacherFragment();
            addteachers.replace(R.id.frame, editTeacherFragment);
            addteachers.commit();
            teachersMenu.findItem(R.id.search_teachers).setVisible(false);
            teachersMenu.findItem(R.id.Add_teachers).setVisible(true);

        }
        if (id == R.id.search_students) {
            EditText edit_search_students = (EditText) findViewById(R.id.edit_search_student);
            edit_search_students.setVisibility(View.VISIBLE);

        }
        // For admin, opens the student editor and hides both the search and add items. For any
        // other role it only hides the add item.
        if (id == R.id.Add_students) {
            String role = prefs.getString("role", "");
            if (role.equals("admin")) {
                FragmentTransaction addStudent = getSupportFragmentManager().beginTransaction();
                EditStudentFragment editStudentFragment = new EditStudentFragment();
                addStudent.replace(R.id.frame, editStudentFragment);
                addStudent.commit();
                studentsMenu.findItem(R.id.search_students).setVisible(false);
                studentsMenu.findItem(R.id.Add_students).setVisible(false);
            } else {
                studentsMenu.findItem(R.id.Add_students).setVisible(false);
            }

        }
        if (id == R.id.search_parents) {
            EditText edit_search_students = (EditText) findViewById(R.id.edit_search_parent);
            edit_search_students.setVisibility(View.VISIBLE);

        }
        // Both parent menu items are hidden while the parent editor is shown.
        if (id == R.id.Add_parents) {
            FragmentTransaction addparent = getSupportFragmentManager().beginTransaction();
            EditParentFragment editParentFragment = new EditParentFragment();
            addparent.replace(R.id.frame, editParentFragment);
            addparent.commit();
            parentsMenu.findItem(R.id.search_parents).setVisible(false);
            parentsMenu.findItem(R.id.Add_parents).setVisible(false);

        }

        if (id == R.id.Add_gradeLevels) {
            // Opens the grade level form with a back stack entry and hides its own add item.
            FragmentTransaction addgradeLevels = getSupportFragmentManager().beginTransaction();
            GradeLevelFragment addgradeLevelsFragment = new GradeLevelFragment();
            addgradeLevels.addToBackStack("tag");
            addgradeLevels.replace(R.id.frame, addgradeLevelsFragment);
            addgradeLevels.commit();
            gradeLevelsMenu.findItem(R.id.Add_gradeLevels).setVisible(false);

        }
        if (id == R.id.search_examList) {
            EditText search_examList = (EditText) findViewById(R.id.edit_search_examList);
            search_examList.setVisibility(View.VISIBLE);

        }
        if (id == R.id.Add_degree) {
            // Opens the exam marks editor in place of the exam list and hides the search item.
            FragmentTransaction addExams = getSupportFragmentManager().beginTransaction();
            ExamMarksFragment examFragment = new ExamMarksFragment();
            addExams.replace(R.id.frame, examFragment);
            addExams.commit();
            listExamMenu.findItem(R.id.search_examList).setVisible(false);
            listExamMenu.findItem(R.id.Add_degree).setVisible(true);

        }
        if (id == R.id.search_News) {
            EditText search_news = (EditText) findViewById(R.id.edit_search_NewsList);
            search_news.setVisibility(View.VISIBLE);

        }
        if (id == R.id.Add_News) {
            // Opens the news editor and hides the news search item.
            FragmentTransaction addnews = getSupportFragmentManager().beginTransaction();
            AddEditNewsFragment addnewsFragment = new AddEditNewsFragment();
            addnews.replace(R.id.frame, addnewsFragment);
            addnews.commit();
            newsMenu.findItem(R.id.search_News).setVisible(false);
            newsMenu.findItem(R.id.Add_News).setVisible(true);

        }
        if (id == R.id.search_Events) {
            EditText search_Event = (EditText) findViewById(R.id.edit_search_Events);
            search_Event.setVisibility(View.VISIBLE);

        }
        if (id == R.id.Add_Event) {
            // Opens the event editor and hides the events search item.
            FragmentTransaction addEvent = getSupportFragmentManager().beginTransaction();
            AddEditEventFragment addEventFragment = new AddEditEventFragment();
            addEvent.replace(R.id.frame, addEventFragment);
            addEvent.commit();
            eventsMenu.findItem(R.id.search_Events).setVisible(false);
            eventsMenu.findItem(R.id.Add_Event).setVisible(true);

        }

        if (id == R.id.Add_Assignment) {
            // Builds a dialog with a class picker, a subject spinner, a deadline picker and title
            // and details fields. The subject request starts as soon as the dialog is built, while
            // the class list is requested each time the class picker opens.
            Dialog assignmentDialog = new Dialog(context);
            assignmentDialog.setTitle(context.getString(R.string.Add_Assignment));
            assignmentDialog.setContentView(R.layout.edit_assignment);
            final TextView txt_selectClassesAssign = (TextView) assignmentDialog.findViewById(R.id.txt_selectClass);
            final Spinner Sp_SubjectAssign = (Spinner) assignmentDialog.findViewById(R.id.Sp_SubjectAssig);
            final Button Edit_assign = (Button) assignmentDialog.findViewById(R.id.btn_EditAssig);
            Edit_assign.setText(getString(R.string.Add_Assignment));
            final EditText edit_AssignTitle = (EditText) assignmentDialog.findViewById(R.id.edit_AssignTitle);
            final EditText edit_AssignmentDetails = (EditText) assignmentDialog.findViewById(R.id.edit_assignmentDetails);
            final TextView txt_DeadLineAssign = (TextView) assignmentDialog.findViewById(R.id.txt_AssignDeadLine);
            edit_AssignTitle.setText("");
            edit_AssignmentDetails.setText("");
            checkedItems = new ArrayList<>();
            // A single-element array lets the anonymous listeners update the counter. It counts
            // the selected classes and is also the next write position in selectedClasses.
            final int [] selectedASwClassID = {0};
            txt_selectClassesAssign.setText(context.getString(R.string.selectClass));
            txt_selectClassesAssign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each opening resets classItems, classCheckStates and selectedClasses, then
                    // requests the class list. Until parseClasses runs, classCheckStates is null,
                    // and pressing Select records zero classes.
                    Dialog classDialog = new Dialog(context);
                    classDialog.setTitle(context.getString(R.string.selectClass));
                    classDialog.setContentView(R.layout.dialog_absence);
                    classListView = (ListView) classDialog.findViewById(R.id.listView1);
                    Button btn_Select = (Button) classDialog.findViewById(R.id.btn_Select);
                    btn_Select.setVisibility(View.VISIBLE);
                    classItems = new ArrayList<>();
                    classCheckStates = null;
                    selectedClasses = new JSONArray();
                    fetchClassList("40S", prefs.getString("BranchName", ""), prefs.getString("id", ""), prefs.getString("role", ""));
                    btn_Select.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedASwClassID[0] = 0;
                            try {
                                // Copies the id (getFirst) of each row whose state string is
                                // exactly "Checked" into selectedClasses at consecutive positions.
                                // For example, if rows 0 and 2 are checked with ids "5" and "9",
                                // the array becomes ["5","9"] and the label reads Selected, 2,
                                // Class with the localized words.
                                for (int i = 0; classCheckStates != null && i < classCheckStates.size(); i++) {
                                    if (classCheckStates.get(i).matches("Checked")) {
                                        Tuple clCheck = classItems.get(i);
                                        selectedClasses.put(selectedASwClassID[0], clCheck.getFirst());
                                        selectedASwClassID[0]++;
                                    }
                                }
                                txt_selectClassesAssign.setText(context.getString(R.string.Selected) + " " + selectedASwClassID[0] + " " + context.getString(R.string.Class));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            classDialog.dismiss();
                        }
                    });
                    classDialog.show();
                }

                /**
                 * Http request to fetch the class list
                 */
                private void fetchClassList(String RowFor, String BranchName, String id, String role) {
                    class HttpRequestTask extends AsyncTask<String, Void, String> {
                        Dialog loadingDialog;
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            loadingDialog = ProgressDialog.show(context, "Please wait", "Loading...");
                        }
                        @Override
                        protected String doInBackground(String... params) {
                            // The order of the values passed to execute must match these index
                            // reads: rowFor, branchName, id, role.
                            String rowFor = params[0];
                            String branchName = params[1];
                            String id = params[2];
                            String role = params[3];
                            InputStream is = null;
                            String response = null;
                            List<NameValuePair> pairs = new ArrayList<>(1);
                            pairs.add(new BasicNameValuePair("RowFor", rowFor));
                            pairs.add(new BasicNameValuePair("BranchName", branchName));
                            pairs.add(new BasicNameValuePair("id", id));
                            pairs.add(new BasicNameValuePair("role", role));
                            try {
                                HttpClient client = new DefaultHttpClient();
                                HttpPost post = new HttpPost("https://" + domain + "/advsanaa/schoolphp/Select.php");
                                post.setEntity(new UrlEncodedFormEntity(pairs));
                                HttpResponse resp = client.execute(post);
                                HttpEntity entity = resp.getEntity();
                                is = entity.getContent();
                                // Reads the body line by line as UTF-8 and adds "\n" after each
                                // line, so the text always ends with a newline. The 8 is the
                                // reader's buffer size in characters.
                                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                                StringBuilder sb = new StringBuilder();
                                String line = null;
                                while ((line = reader.readLine()) != null) {
                                    sb.append(line + "\n");
                                }
                                response = sb.toString();
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception ignore) {
                            } finally {
                                // Closes the body stream whether the read finished or failed.
                                // Errors from close are ignored.
                                try {
                                    if (is != null) {
                                        is.close();
                                        is = null;
                                    }
                                } catch (Exception squish) {
                                }
                            }
                            return response;
                        }
                        @Override
                        protected void onPostExecute(String response) {
                            loadingDialog.dismiss();
                            if (response == null) {
                                Toast.makeText(context, "" + context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                                return;
                            }
                            classesJson = response;
                            parseClasses();
                        }
                    }
                    HttpRequestTask task = new HttpRequestTask();
                    task.execute(RowFor, BranchName, id, role);
                }
            });
            // select Subject
            subjectNames = new ArrayList<>();
            subjectIds = new ArrayList<>();
            // Index 0 is the prompt, with id "0". The Add button refuses to send while the spinner
            // stays on that row.
            subjectNames.add(context.getString(R.string.selectSubject));
            subjectIds.add("0");
            fetchSubjects("56S", prefs.getString("BranchName", ""), prefs.getString("role", ""), prefs.getString("id", ""), "Select.php");
            // The adapter wraps the same subjectNames list object that parseSubjects later appends
            // to, so the fetched subjects go into the list this adapter reads from.
            ArrayAdapter<String> subjectAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, subjectNames);
            subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Sp_SubjectAssign.setAdapter(subjectAdapter);
            txt_DeadLineAssign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dateDialog = new Dialog(context);
                    dateDialog.setTitle(R.string.Deadline);
                    dateDialog.setContentView(R.layout.des_dialog_date);
                    final DatePicker datePickerFromdate = (DatePicker) dateDialog.findViewById(R.id.datePickerFromdate);
                    Button btn_selectDate = (Button) dateDialog.findViewById(R.id.btn_selectDate);
                    btn_selectDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Builds yyyy-MM-dd text. The day and month are zero-padded to two
                            // digits, and DatePicker's zero-based month gets 1 added. For example,
                            // day 5 with month index 2 gives "05" and "03", so the text is the
                            // year followed by "-03-05".
                            String Sday;
                            Sday = String.valueOf(datePickerFromdate.getDayOfMonth());
                            if (Sday.length() == 1) {
                                Sday = "0".concat(Sday);
                            }
                            String Smont = String.valueOf(datePickerFromdate.getMonth() + 1);
                            if (Smont.length() == 1) {
                                if (Smont.matches("0")) {
                                    Smont = "12";
                                } else {
                                    Smont = "0".concat(Smont);
                                }
                            } else {
                                if (Smont.matches("00")) {
                                    Smont = "12";
                                }
                            }
                            String Syear = String.valueOf(datePickerFromdate.getYear());
                            txt_DeadLineAssign.setText(Syear.concat("-").concat(Smont).concat("-").concat(Sday));
                            dateDialog.dismiss();
                        }
                    });
                    dateDialog.show();
                }
            });
            // Checks, in order, the title, details, deadline, class selection and subject, and
            // shows a toast for the first one missing. The class check compares the label with the
            // select-class prompt, which is replaced once Select has been pressed.
            Edit_assign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!edit_AssignTitle.getText().toString().matches("")) {
                        if (!edit_AssignmentDetails.getText().toString().matches("")) {
                            if (!txt_DeadLineAssign.getText().toString().matches("")) {
                                if (!txt_selectClassesAssign.getText().toString().matches(context.getString(R.string.selectClass))) {
                                    // For an ArrayAdapter spinner, getSelectedItemId is the row
                                    // position, so 0 means the prompt row, and the same number
                                    // indexes subjectIds.
                                    if ((int) Sp_SubjectAssign.getSelectedItemId() != 0) {
                                        //Make a JSON
                                        JSONArray strinArray = new JSONArray();
                                        JSONObject Strings = new JSONObject();
                                        try {
                                            // Sent as {"AssignData":[{AssignTitle, SubjectsID,
                                            // TeachersID, ClassID, AssignDetails,
                                            // AssignDeadLine}]}. ClassID is selectedClasses turned
                                            // into JSON text, such as "[\"5\",\"9\"]", and
                                            // TeachersID is the stored user id.
                                            JSONObject data = new JSONObject();
                                            data.put("AssignTitle", edit_AssignTitle.getText().toString());
                                            data.put("SubjectsID", subjectIds.get((int) Sp_SubjectAssign.getSelectedItemId()));
                                            data.put("TeachersID", prefs.getString("id", ""));
                                            data.put("ClassID", selectedClasses.toString());
                                            data.put("AssignDetails", edit_AssignmentDetails.getText().toString());
                                            data.put("AssignDeadLine", txt_DeadLineAssign.getText().toString());
                                            strinArray.put(data);
                                            Strings.put("AssignData", strinArray);
                                            sendJsonRequest(Strings.toString(), "12I", prefs.getString("BranchName", ""), "Insert.php");
                                            assignmentDialog.dismiss();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(context, "" + context.getString(R.string.selectSubject), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(context, "" + context.getString(R.string.selectClass), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context, "" + context.getString(R.string.InsertAssignmentDeadline), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "" + context.getString(R.string.InsertAssignmentDetails), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, "" + context.getString(R.string.InsertAssignmentTitle), Toast.LENGTH_LONG).show();
                    }
                }
            });
            assignmentDialog.show();
            // Keeps the add item visible after the dialog opens.
            assignmentMenu.findItem(R.id.Add_Assignment).setVisible(true);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the same request pattern as fetchClassList, but the page name is a parameter. The order
     * of the values passed to execute must match the index reads in doInBackground: rowFor,
     * branchName, role, id. On success it stores subjectsJson and calls parseSubjects on the UI
     * thread.
     */
    private void fetchSubjects(String RowFor, String BranchName, String role, String id, String phpPage) {
        class HttpRequestTask extends AsyncTask<String, Void, String> {
            Dialog loadingDialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // ProgressDialog.show needs context, which is assigned only at the end of
                // onCreate's logged-in branch.
                loadingDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }
            @Override

            protected String doInBackground(String... params) {
                String rowFor = params[0];
                String branchName = params[1];
                String role = params[2];
                String id = params[3];

                InputStream is = null;
                String response = null;
                List<NameValuePair> pairs = new ArrayList<>(1);
                pairs.add(new BasicNameValuePair("RowFor", rowFor));
                pairs.add(new BasicNameValuePair("BranchName", branchName));
                pairs.add(new BasicNameValuePair("role", role));
                pairs.add(new BasicNameValuePair("id", id));
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost("https://" + domain + "/advsanaa/schoolphp/" + phpPage);
                    post.setEntity(new UrlEncodedFormEntity(pairs));
                    HttpResponse resp = client.execute(post);
                    HttpEntity entity = resp.getEntity();
                    is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    response = sb.toString();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ignore) {
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                            is = null;
                        }
                    } catch (Exception squish) {
                    }
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                loadingDialog.dismiss();
                if (response == null) {
                    Toast.makeText(context, "" + context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                subjectsJson = response;
                parseSubjects();

            }

        }
        HttpRequestTask task = new HttpRequestTask();
        task.execute(RowFor, BranchName, role, id);
    }

    /**
     * Expects an object with a "result" array whose entries have "id" and "subjectTitle", and
     * appends each pair to subjectNames and subjectIds in the same order. For example,
     * [{"id":"4","subjectTitle":"Math"}] gives names [prompt, Math] and ids ["0","4"]. A parse
     * error is caught, and the entries read before it stay added.
     */
    protected void parseSubjects() {
        try {
            JSONObject jsonObj = new JSONObject(subjectsJson);
            subjectsArray = jsonObj.getJSONArray("result");
            for (int i = 0; i < subjectsArray.length(); i++) {
                JSONObject c = subjectsArray.getJSONObject(i);
                String id = c.getString("id");
                String subjectTitle = c.getString("subjectTitle");
                subjectNames.add(subjectTitle);
                subjectIds.add(id);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects "result" entries with "id" and "className". It wraps each pair in a Tuple (id first,
     * name second), appends it to classItems, then shows the rows in classListView through a
     * MultiSelectAdapter. classCheckStates is assigned only when every entry parsed, so after a
     * parse error it stays null and Select records nothing.
     */
    protected void parseClasses() {
        try {
            JSONObject jsonObj = new JSONObject(classesJson);
            classesArray = jsonObj.getJSONArray("result");
            for (int i = 0; i < classesArray.length(); i++) {
                JSONObject c = classesArray.getJSONObject(i);
                String id = c.getString("id");
                String className = c.getString("className");
                Tuple tuple = new Tuple();
                tuple.setFirst(id);
                tuple.setSecond(className);

                classItems.add(tuple);

            }
            MultiSelectAdapter adapter = new MultiSelectAdapter(context, classItems);
            classListView.setAdapter(adapter);
            // The Select button later reads these states by row position, against classItems.
            classCheckStates = adapter.getCheckedStates();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the JSON text with RowFor and BranchName as a UTF-8 form to the given page behind a
     * progress dialog. It shows the trimmed response text in a toast, or the network error toast
     * when the response is null.
     */
    private void sendJsonRequest(String JSON, String RowFor, String BranchName, String FilePHPName) {
        class HttpRequestTask extends AsyncTask<String, Void, String> {
            Dialog loadingDialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = ProgressDialog.show(context, "Please wait", "Loading...");
            }
            @Override
            protected String doInBackground(String... params) {
                String JSON = params[0];
                String RowFor = params[1];
                String BranchName = params[2];
                InputStream is = null;
                String response = null;
                List<NameValuePair> pairs = new ArrayList<>(1);
                pairs.add(new BasicNameValuePair("JSON", JSON));
                pairs.add(new BasicNameValuePair("RowFor", RowFor));
                pairs.add(new BasicNameValuePair("BranchName", BranchName));
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost("https://" + domain + "/advsanaa/schoolphp/" + FilePHPName);
                    // Encodes the form as UTF-8 so non-ASCII titles and details reach the server
                    // intact. The fetch requests above use the entity's default charset.
                    post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                    HttpResponse resp = client.execute(post);
                    HttpEntity entity = resp.getEntity();
                    is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    response = sb.toString();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ignore) {
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                            is = null;
                        }
                    } catch (Exception squish) {
                    }
                }
                return response;
            }
            @Override
            protected void onPostExecute(String response) {
                loadingDialog.dismiss();
                if (response == null) {
                    Toast.makeText(context, "" + context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // Trimming removes the newline the read loop added after the last line before the
                // text is shown.
                response = response.trim();
                Toast.makeText(context, "" + response, Toast.LENGTH_LONG).show();


            }
        }

        HttpRequestTask task = new HttpRequestTask();
        task.execute(JSON, RowFor, BranchName);
    }

    /**
     * Show a dialog to pick a user to chat with
     */
    protected void showUsersDialog() {
        // Parses usersJson into Account objects, storing each user's id in username and full name
        // in role, each starting inactive. It then shows a searchable picker.
        try {
            JSONObject jsonObj = new JSONObject(usersJson);
            usersArray = jsonObj.getJSONArray("result");
            users = new ArrayList<>();
            for (int i = 0; i < usersArray.length(); i++) {
                JSONObject c = usersArray.getJSONObject(i);
                String id = c.getString("id");
                String fullName = c.getString("fullName");
                currentUser = new Account();
                currentUser.setUsername(id);
                currentUser.setActive(false);
                currentUser.setRole(fullName);
                users.add(currentUser);

            }
            final android.support.v7.app.AlertDialog usersDialog = new android.support.v7.app.AlertDialog.Builder(this).create();
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.dialog_select_year, null);
            usersDialog.setView(convertView);
            TextView title = new TextView(this);
            // You Can Customise your Title here
            title.setText(R.string.Select_Name);
            title.setBackgroundColor(Color.DKGRAY);
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            title.setTextSize(20);
            usersDialog.setCustomTitle(title);
            RecyclerView rc_all = (RecyclerView) convertView.findViewById(R.id.rc_all);
            final EditText edit_search_all = (EditText) convertView.findViewById(R.id.edit_search_all);
            rc_all.setLayoutManager(new LinearLayoutManager(this));
            filteredUsers = new ArrayList<Account>();
            filteredUsers.addAll(users);
            // The adapter gets both the shown list and the full list. Typing in the search field
            // runs the adapter's Filter with the typed text.
            userAdapter = new YearSelectAdapter(filteredUsers, users, this);
            rc_all.setAdapter(userAdapter);
            edit_search_all.setHint(getString(R.string.PleaseEnterNameToSearch));
            edit_search_all.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    userAdapter.getFilter().filter(s.toString());
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            Button btn_OK = (Button) convertView.findViewById(R.id.btn_OK);
            btn_OK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a chat for each user whose active flag is set, reading the adapter's
                    // items by position up to filteredUsers.size(), and only while logged in. With
                    // several active users, each replace runs in turn and the last one stays
                    // shown. The dialog is dismissed either way.
                    for (int i = 0; i < filteredUsers.size(); i++) {
                        if (userAdapter.getItems().get(i).getActive()) {
                            FragmentTransaction chatfrgment = getSupportFragmentManager().beginTransaction();
                            ChatFragment chat = new ChatFragment();
                            Bundle arguments = new Bundle();
                            String log = prefs.getString("log", "");
                            if (log.equals("login")) {
                                arguments.putString("OtherId", userAdapter.getItems().get(i).getUsername());
                                arguments.putString("FullName", userAdapter.getItems().get(i).getRole());
                                chat.setArguments(arguments);
                                chatfrgment.replace(R.id.frame, chat);
                                chatfrgment.commit();
                                // Hides the add-user item once a chat is open.
                                messageMenu.findItem(R.id.Add_NewUserToChat).setVisible(false);
                            }
                        }
                    }
                    usersDialog.dismiss();
                }
            });
            Button btn_Cancel = (Button) convertView.findViewById(R.id.btn_Cancel);
            btn_Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    usersDialog.dismiss();
                }
            });
            usersDialog.show();
        } catch (final JSONException e) {
            e.printStackTrace();
        } catch (final NullPointerException e) {
        }
    }

    /**
     * Http request to fetch the list of users
     */
    private void loadUsers(String id, String role, String RowFor, String BranchName, String phpPage) {
        class HttpRequestTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                String id = params[0];
                String role = params[1];
                String rowFor = params[2];
                String branchName = params[3];
                InputStream is = null;
                String response = null;
                List<NameValuePair> pairs = new ArrayList<>(1);
                pairs.add(new BasicNameValuePair("id", id));
                pairs.add(new BasicNameValuePair("role", role));
                pairs.add(new BasicNameValuePair("RowFor", rowFor));
                pairs.add(new BasicNameValuePair("BranchName", branchName));
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost("https://" + domain + "/advsanaa/schoolphp/" + phpPage);
                    post.setEntity(new UrlEncodedFormEntity(pairs));
                    HttpResponse resp = client.execute(post);
                    HttpEntity entity = resp.getEntity();
                    is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    response = sb.toString();
                } catch (RuntimeException ex) {
                    errorMessage = getResources().getString(R.string.NetworkError);
                } catch (HttpHostConnectException ex) {
                    errorMessage = getResources().getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                            is = null;
                        }
                    } catch (Exception squish) {
                    }
                }
                return response;
            }
            @Override
            protected void onPostExecute(String response) {
                if (response == null) {
                    Toast.makeText(MainActivity.this, getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                usersJson = response;
                showUsersDialog();
            }
        }
        HttpRequestTask task = new HttpRequestTask();
        task.execute(id, role, RowFor, BranchName);
    }

    /**
     * Posts JSON, BranchName, RowFor and id to the given page as a UTF-8 form. On a response it
     * trims the text and shows it in a toast; a null response gives the network error toast.
     */
    private void sendUserUpdate(String JSON, String RowFor, String BranchName, String id, String FilePHPName) {
        class HttpRequestTask extends AsyncTask<String, Void, String> {
            Dialog loadingDialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // A failure to show the progress dialog is swallowed, so the request still
                    // runs.
                    loadingDialog = ProgressDialog.show(MainActivity.this, "Please wait", "Loading...");
                } catch (Exception e) {
                }
            }
            @Override
            protected String doInBackground(String... params) {
                String JSON = params[0];
                String RowFor = params[1];
                String BranchName = params[2];
                String id = params[3];
                InputStream is = null;
                String response = null;
                List<NameValuePair> pairs = new ArrayList<>(1);
                pairs.add(new BasicNameValuePair("JSON", JSON));
                pairs.add(new BasicNameValuePair("BranchName", BranchName));
                pairs.add(new BasicNameValuePair("RowFor", RowFor));
                pairs.add(new BasicNameValuePair("id", id));
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost("https://" + domain + "/advsanaa/schoolphp/" + FilePHPName);
                    post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                    HttpResponse resp = client.execute(post);
                    HttpEntity entity = resp.getEntity();
                    is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    response = sb.toString();
                } catch (RuntimeException ex) {
                    errorMessage = getResources().getString(R.string.NetworkError);
                } catch (HttpHostConnectException ex) {
                    errorMessage = getResources().getString(R.string.NetworkError);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                            is = null;
                        }
                    } catch (Exception squish) {
                    }
                }
                return response;
            }
            @Override
            protected void onPostExecute(String response) {
                loadingDialog.dismiss();
                if (response == null) {
                    Toast.makeText(MainActivity.this, getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
                    return;
                }
                // The Edit button already dismissed this dialog. Calling dismiss on a dialog that
                // is no longer showing has no effect.
                passwordDialog.dismiss();
                response = response.trim();
                Toast.makeText(MainActivity.this, response, Toast.LENGTH_LONG).show();
            }
        }
        HttpRequestTask task = new HttpRequestTask();
        task.execute(JSON, RowFor, BranchName, id);
    }


}
