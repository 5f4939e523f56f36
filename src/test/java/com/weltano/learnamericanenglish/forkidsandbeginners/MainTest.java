/*
 * Robolectric tests for the Main home screen: its buttons, the menu and rate panels, the share
 * chooser, store links, the remove-ads flow and two delayed runnables. start builds and sets up
 * the activity with an optional envio extra and drains the main looper. idle moves the looper
 * clock forward by the given time. The assert helpers read the next started intent, a view's
 * source drawable, a visibility, or FirebaseAnalytics log lines. Preferences are read from the
 * MisPreferencias file whose keys the screen writes.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The home screen: its listeners and delayed runnables as Main wires them. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MisPreferencias", 0);

    private static Main start(String envio) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class);
        // A null envio leaves the extra off entirely, which is the case where the delayed return
        // to the topics runs.
        if (envio != null) intent.putExtra("envio", envio);
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        // After setup() the activity is resumed. Idling then runs whatever is already due on the
        // main looper without moving the clock, so delayed runnables stay pending until idle(ms).
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void assertOpensTopics(Main main, Class<?> screen) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("envio"));
        // Every route to the topics also finishes Main and sends main as its envio.
        assertTrue(main.isFinishing());
    }

    private static int imageOf(Main main, int id) {
        // getCreatedFromResId gives the drawable resource the image was made from, so the tests
        // can compare R.drawable ids.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int visibility(Main main, int id) {
        return main.findViewById(id).getVisibility();
    }

    private static boolean logged(String text) {
        // True when any line under the FirebaseAnalytics tag contains the text anywhere in its
        // message.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void topicsButtonAndMenuItemSaveTheSizeAndOpenTheTopics() {
        Main main = start("topics");
        View root = main.findViewById(R.id.Main_LL);
        // Layout has already run, so the root has a real height to save.
        assertTrue(root.getHeight() > 0);
        main.findViewById(R.id.Main_topics).performClick();
        // The click stores the root's height and width under altura_ll_principal and
        // anchura_ll_principal before leaving.
        assertEquals(root.getHeight(), prefs.getInt("altura_ll_principal", 0));
        assertEquals(root.getWidth(), prefs.getInt("anchura_ll_principal", 0));
        assertOpensTopics(main, Topics_new.class);

        // tematicas_locked 2 switches the destination to Topics_new_2025. The menu route is
        // checked on a fresh screen.
        prefs.edit().putInt("tematicas_locked", 2).commit();
        main = start("topics");
        main.findViewById(R.id.Main_menu).performClick();
        assertEquals(View.VISIBLE, visibility(main, R.id.Main_menu_panel));
        main.findViewById(R.id.Menu_topics).performClick();
        assertOpensTopics(main, Topics_new_2025.class);
    }

    @Test
    public void shareOpensTheChooserOrShowsTheError() {
        Main main = start("topics");
        main.findViewById(R.id.Main_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + app.getPackageName()));

        // With activity checking on, nothing resolves the chooser, so the start fails and the
        // screen shows an Error toast instead.
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.Main_share).performClick();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingIconsShowFeedbackOrRateAndTheStoreLinksOpen() {
        Main main = start("topics");
        main.findViewById(R.id.Main_menu).performClick();
        main.findViewById(R.id.Menu_rate).performClick();
        assertEquals(View.VISIBLE, visibility(main, R.id.Main_rate_panel));

        // Rating 2 fills icon 2 and leaves icon 3 empty. It shows the feedback box and send button
        // and hides the rate button.
        main.findViewById(R.id.Difficulty_lvl_2).performClick();
        assertEquals(R.drawable.difficulty_2d, imageOf(main, R.id.Difficulty_lvl_2));
        assertEquals(R.drawable.difficulty_1d, imageOf(main, R.id.Difficulty_lvl_3));
        assertEquals(View.VISIBLE, visibility(main, R.id.Rate_edittext));
        assertEquals(View.VISIBLE, visibility(main, R.id.Rate_send));
        assertEquals(View.INVISIBLE, visibility(main, R.id.Rate_rate));

        // Rating 4 turns the panel around: the emoji shows, the feedback box hides and the rate
        // button shows. So rating 2 leads to feedback and rating 4 to the store.
        main.findViewById(R.id.Difficulty_lvl_4).performClick();
        assertEquals(R.drawable.difficulty_2d, imageOf(main, R.id.Difficulty_lvl_4));
        assertEquals(R.drawable.difficulty_1d, imageOf(main, R.id.Difficulty_lvl_5));
        assertEquals(R.drawable.alli_action, imageOf(main, R.id.Rate_emoji));
        assertEquals(View.INVISIBLE, visibility(main, R.id.Rate_edittext));
        assertEquals(View.VISIBLE, visibility(main, R.id.Rate_emoji_layout));
        assertEquals(View.VISIBLE, visibility(main, R.id.Rate_rate));

        main.findViewById(R.id.Rate_rate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getDataString().endsWith("id=" + app.getPackageName()));

        // Menu_app_2 carries its target app id in its view tag. The click logs a select_content
        // event and then opens that id's store link.
        main.findViewById(R.id.Menu_app_2).performClick();
        assertTrue(logged("select_content") && logged("content_type=button_exit_learnspanish"));
        Intent other = shadowOf(main).getNextStartedActivity();
        assertTrue(other.getDataString().endsWith("id=" + main.findViewById(R.id.Menu_app_2).getTag()));

        // Now the store intent cannot resolve, so Rate_rate shows the install toast instead of
        // starting anything.
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.Rate_rate).performClick();
        assertEquals("Please install GooglePlay", ShadowToast.getTextOfLatestToast());

        // Send shows its toast and then hides the whole rate panel.
        main.findViewById(R.id.Rate_send).performClick();
        assertEquals("Message sent!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(main, R.id.Main_rate_panel));
    }

    @Test
    public void removeAdsConnectsBillingAndTheCountdownEndsUnpaid() {
        Main main = start("topics");
        // The click creates removeAdsManager, logs CLICK_REMOVEADS and shows the progress view.
        main.findViewById(R.id.Main_removeads).performClick();
        assertNotNull(main.removeAdsManager);
        assertTrue(logged("CLICK_REMOVEADS"));
        assertEquals(View.VISIBLE, visibility(main, R.id.Main_progress));
        // With no purchase by 5100 ms, the countdown hides the progress view and shows the content
        // again, and isPremium is still unwritten.
        idle(5100);
        assertEquals(View.GONE, visibility(main, R.id.Main_progress));
        assertEquals(View.VISIBLE, visibility(main, R.id.Main_content));
        assertFalse(prefs.contains("isPremium"));
    }

    @Test
    public void starLeavesForTheTopics() {
        Main main = start(null);
        main.findViewById(R.id.Main_star).performClick();
        assertOpensTopics(main, Topics_new.class);
    }

    @Test
    public void delayedReturnAndIntroAnimationRunOnlyWhileNotBusy() {
        // Without an envio extra, the intro animation starts on Main_topics within 600 ms and the
        // return to the topics has fired by 6100 ms.
        Main main = start(null);
        idle(600);
        assertFalse(shadowOf((View) main.findViewById(R.id.Main_topics)).getAnimations().isEmpty());
        idle(5500);
        assertOpensTopics(main, Topics_new.class);

        main = start(null);
        // With the menu open, neither the animation nor the return runs.
        main.findViewById(R.id.Main_menu).performClick();
        idle(600);
        assertTrue(shadowOf((View) main.findViewById(R.id.Main_topics)).getAnimations().isEmpty());
        idle(5500);
        assertNull(main.findViewById(R.id.Main_topics).getAnimation());
        assertNull(shadowOf(main).getNextStartedActivity());

        // With envio set to topics, nothing is started even after 6100 ms.
        main = start("topics");
        idle(6100);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
