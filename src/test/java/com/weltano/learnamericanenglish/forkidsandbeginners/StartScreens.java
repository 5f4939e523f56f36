/*
 * Walks the app's start as a user would: it builds each screen from the intent the previous screen
 * started, until Main appears, then checks that Main's header views are laid out. After each
 * screen is set up and idle, screenshot draws its decor view into a white bitmap and saves it as a
 * PNG named by step and class. Splash screens that start the next screen after a delay are waited
 * on in half-second steps.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: launches the manifest's MAIN/LAUNCHER activity, follows the started activities
 * to Main and writes a PNG of each screen to target/screens/ (system property screenshot.dir).
 * Run with: mvn -o -B test -Dtest=StartScreens
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreens {

    @Test
    public void startFollowsTheScreensToMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one activity may answer MAIN/LAUNCHER, and the walk starts from it.
        assertEquals(1, launchers.size());
        launch.setClassName(app, launchers.get(0).activityInfo.name);

        Activity activity = null;
        // Allows at most five screens; if the last one built is not Main, the final check fails.
        for (int step = 0; step < 5; step++) {
            activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            screenshot(activity, step + "_" + activity.getClass().getSimpleName());
            if (activity instanceof Main) break;
            // Splash delays: wait in steps until the screen starts the next one.
            launch = null;
            // Waits up to 30 times 500 ms, so 15 s of simulated time, for the screen to start
            // another; the intent found becomes the next one to build.
            for (int wait = 0; wait < 30 && (launch = shadowOf(activity).getNextStartedActivity()) == null; wait++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            assertNotNull(activity.getClass().getSimpleName() + " started nothing", launch);
        }
        assertTrue(activity instanceof Main);
        for (int id : new int[]{R.id.Main_title, R.id.Main_topics, R.id.Main_menu, R.id.Main_removeads, R.id.Main_share, R.id.Main_star}) {
            View view = activity.findViewById(id);
            // A zero size means the view was never laid out on the 360 by 640 dp screen.
            assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap is filled first so that any area the views leave transparent comes out white
        // in the file.
        bitmap.eraseColor(Color.WHITE);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot.dir", "target/screens"), name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect; a false return fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
    }
}
