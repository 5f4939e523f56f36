package com.weltano.learnamericanenglish.forkidsandbeginners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The launcher: integrity check once, the consent flow, the timeout paths and a start from a reminder. */
@RunWith(RobolectricTestRunner.class)
public class CmpNewConsentTest {
    /**
     * Robolectric gives each test a fresh application, so every test begins as a first launch.
     * Only the second launch in the first test sees state left by an earlier one.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Advances the main looper's clock by ms and runs every task that falls due, which is how the
     * launcher's delays and timeouts are reached.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Every path these tests cover ends the same way: Main is the next started activity and the
     * launcher is finishing.
     */
    private static void assertStartsMain(CMP_new_consent activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Matches a substring of a single message, so an event name and its parameter must appear
     * together in one log line.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void consentFlowStartsMainAndIntegrityRunsOnce() {
        CMP_new_consent first = Robolectric.buildActivity(CMP_new_consent.class).setup().get();
        // After 1100 ms the integrity request has failed and been recorded, and Main has already
        // started.
        idle(1100);
        assertTrue(app.getSharedPreferences("integrity_prefs", 0).getBoolean("integrity_checked", false));
        assertTrue(logged("PlayIntegrity", "Error"));
        assertTrue(logged("FirebaseAnalytics", "CMP_initializeMobileAdsSdk name=User_New->ToMain"));
        assertStartsMain(first);

        // Second launch: no new integrity request; the app-open ad fails to load and Main starts.
        ShadowLog.clear();
        // The logs were cleared just before this launch, so the messages found below come from it
        // alone. The saved integrity_checked flag is why the check reports it was already done.
        CMP_new_consent second = Robolectric.buildActivity(CMP_new_consent.class).setup().get();
        idle(1100);
        assertTrue(logged("PlayIntegrity", "ya verificada"));
        assertTrue(logged("FirebaseAnalytics", "CMP_cargar_app_open name=onAdFailedToLoad"));
        assertStartsMain(second);
    }

    @Test
    public void timeoutBeforeConsentStartsMain() {
        // Sets a 500 ms limit. Idling 600 ms passes it, and the log names tiempo_espera_maximo as
        // the reason for navigating.
        app.getSharedPreferences("MisPreferencias", 0).edit().putInt("tiempo_espera_maximo", 500).commit();
        CMP_new_consent activity = Robolectric.buildActivity(CMP_new_consent.class).setup().get();
        idle(600);
        assertTrue(logged("FirebaseAnalytics", "CMP_NavigateToMain_MOTIVO name=tiempo_espera_maximo"));
        assertStartsMain(activity);
    }

    @Test
    public void loadingErrorShowsPlayButtonThatStartsMain() {
        app.getSharedPreferences("MisPreferencias", 0).edit().putInt("tiempo_espera_maximo", 500).commit();
        // Not resumed: navigation waits, and at twice the timeout the play button replaces the spinner.
        ActivityController<CMP_new_consent> controller = Robolectric.buildActivity(CMP_new_consent.class).create().start();
        idle(1100);
        CMP_new_consent activity = controller.get();
        assertEquals("Error Loading... CLICK PLAY", ((TextView) activity.findViewById(R.id.text_viewLoading)).getText().toString());
        ImageView play = activity.findViewById(R.id.imagenPlay);
        // getCreatedFromResId tells which drawable resource the ImageView was given.
        assertEquals(R.drawable.ic_play_error, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Resumed only now, just before the tap, so the click's navigation is not held back.
        controller.resume();
        play.performClick();
        assertStartsMain(activity);
    }

    @Test
    public void startFromReminderLogsTheClickAndGoesOn() {
        // The scheduledTime is 150 minutes in the past.
        Intent intent = new Intent(app, CMP_new_consent.class)
                .putExtra("fromNotification", true)
                .putExtra("day", 3)
                .putExtra("scheduledTime", System.currentTimeMillis() - Duration.ofMinutes(150).toMillis());
        CMP_new_consent activity = Robolectric.buildActivity(CMP_new_consent.class, intent).setup().get();
        // Both click events are logged during launch, before any idling. The launch then goes on
        // to Main like any other.
        assertTrue(logged("FirebaseAnalytics", "notification_click name=3_2"));
        assertTrue(logged("FirebaseAnalytics", "notification_click_hour"));
        idle(1100);
        assertStartsMain(activity);
    }
}
