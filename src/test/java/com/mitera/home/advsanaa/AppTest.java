package com.mitera.home.advsanaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitera.home.advsanaa.activity.Login;
import com.mitera.home.advsanaa.activity.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.SchoolBackend;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric against the backend stand-in (stubs/), started fresh for each test. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {
    /**
     * Robolectric, with the app's org.apache.http taken from httpclient 4.5 rather than the few such classes in android-all,
     * and the stand-in (with its database) kept outside the Android sandbox.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http.").doNotAcquirePackage("backend.")
                    .doNotAcquirePackage("org.h2.").build();
        }
    }

    protected SchoolBackend backend;

    @Before
    public void startBackend() {
        backend = SchoolBackend.start(80, 443);
        // the app's AsyncTasks run at once, so each action's requests have reached the stand-in when settle() returns
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Lets the main looper run what is due, the answers of the requests included. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The activity that {@code from} started last, started as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Logs in through the Login screen (first branch) and opens the MainActivity it starts. */
    protected static MainActivity login(String username, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.btn_ChooseBranch);
        type(login, R.id.edit_username, username);
        type(login, R.id.edit_password, password);
        click(login, R.id.btn_login);
        return next(login, MainActivity.class);
    }

    /** Logs in as the seed's user of that role (admin, teacher, student, parent). */
    protected static MainActivity loginAs(String role) {
        return login(role, role + "123");
    }

    /** Opens a drawer item as a tap on it does, and answers the screen it shows. */
    protected static Fragment open(MainActivity main, int itemId) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    /** Taps an item of the options menu (the activity's and its fragments'). */
    protected static void menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        settle();
    }

    protected static void click(View view) {
        assertTrue("clickable " + view, view.performClick());
        settle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text of the TextView of that id. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Chooses the spinner's entry of that text, as a choice in its drop-down does. */
    protected static void select(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry + " in " + spinner.getAdapter().getCount() + " entries");
    }

    /** Sets the DatePicker of that id (month 0-based, as DatePicker has it). */
    protected static void pickDate(Dialog dialog, int pickerId, int year, int month, int day) {
        pickDate(dialog.getWindow().getDecorView(), pickerId, year, month, day);
    }

    protected static void pickDate(View root, int pickerId, int year, int month, int day) {
        ((DatePicker) root.findViewById(pickerId)).updateDate(year, month, day);
    }

    /** Waits (5 s at the most) for what a list's Filter, on a thread of its own, hands to the main looper. */
    protected static void until(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            settle();
        }
        assertTrue("done in time", done.getAsBoolean());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the shown TextViews under root, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    protected static boolean shows(View root, String text) {
        for (String t : texts(root)) if (t.contains(text)) return true;
        return false;
    }

    /** The shown row of a list that shows the text. */
    protected static View rowShowing(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }
}
