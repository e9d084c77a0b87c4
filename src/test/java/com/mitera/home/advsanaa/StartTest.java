/*
 * Boots the app the way the system launcher would: it resolves the package's launch intent, starts
 * the activity that intent names, and checks that this activity finishes itself and hands over to
 * MainFirstActivity. The landing screen's decor view is then measured, laid out and drawn at
 * 1080x1920 into a bitmap, which is written out as a PNG before the test checks that the screen
 * shows "Log". Native graphics mode makes the drawing produce real pixels.
 */
package com.mitera.home.advsanaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mitera.home.advsanaa.activity.MainFirstActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: the stand-in, then the launcher activity as the launcher intent starts it; a PNG of the first screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void startsOnTheLandingScreenWhenNotLoggedIn() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent's component, so the test starts whatever activity
        // the manifest declares as launcher.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        assertTrue(first.isFinishing());
        MainFirstActivity landing = next(first, MainFirstActivity.class);

        View screen = landing.getWindow().getDecorView();
        // Without an exact measure and layout the decor view keeps zero size and draws nothing
        // into the bitmap.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path can be set with the start.png system property; it is made absolute so the
        // printed location is unambiguous.
        File png = new File(System.getProperty("start.png", "target/start/first-screen.png")).getAbsoluteFile();
        // Creates the parent directories so the FileOutputStream does not fail on a fresh build
        // directory.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen: " + landing.getClass().getSimpleName() + ", shown in " + png);
        assertEquals(MainFirstActivity.class, landing.getClass());
        assertTrue(shows(screen, "Log"));
    }
}
