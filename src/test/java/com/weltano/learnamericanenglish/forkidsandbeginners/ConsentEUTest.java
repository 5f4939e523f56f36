/*
 * Exercises ConsentEU inside and outside the EEA under Robolectric. Choices are read back from
 * MisPreferencias and navigation from the next started activity. Inside the EEA the panel stays up
 * and nothing starts until continue is tapped. Outside it the screen sets usuario_eumessage and
 * opens Main once the wait ends. idle(4100) gives the screen's timed steps time to run.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.DebugGeography;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The older entry screen: the EU consent panel in the EEA, else straight on to Main. */
@RunWith(RobolectricTestRunner.class)
public class ConsentEUTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MisPreferencias", 0);

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void inTheEeaThePanelSavesTheChoiceAndOpensMain() {
        // The activity is built step by step instead of with setup(), so that the debug geography
        // can be set between create and start.
        ActivityController<ConsentEU> controller = Robolectric.buildActivity(ConsentEU.class).create();
        // The region answer comes after onCreate; the debug geography says EEA by then.
        ConsentInformation.getInstance(app).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        ConsentEU activity = controller.start().postCreate(null).resume().visible().get();
        idle(4100);
        // Together, these four checks show that the panel replaced the loading view and that the
        // screen is waiting for the user.
        assertTrue(prefs.getBoolean("user_eu_notshowmessage", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pantalla_eucontent).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pantalla_loading).getVisibility());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // First tap on the link shows the relevant-ads toggle; switching it off is saved.
        View moreInfo = activity.findViewById(R.id.consent_moreinfo);
        moreInfo.performClick();
        ToggleButton toggle = activity.findViewById(R.id.toggle_relevant_ads);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        // The default passed to getBoolean is true, so reading false proves the toggle wrote the
        // key.
        toggle.performClick();
        assertFalse(prefs.getBoolean("relevant_ads", true));
        // Second tap opens the privacy policy.
        moreInfo.performClick();
        // The policy opens as an ACTION_VIEW intent. The test checks only that its data contains
        // "privacy".
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().contains("privacy"));

        // Continue writes both usuario_eumessage keys, then starts Main and finishes.
        activity.findViewById(R.id.consent_continue).performClick();
        assertTrue(prefs.getBoolean("usuario_eumessage", false));
        assertTrue(prefs.getBoolean("usuario_eumessage_click_continue", false));
        assertEquals(Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void outsideTheEeaMainOpensAfterTheWait() {
        // setup() runs the whole lifecycle at once. With no debug geography set, the region answer
        // is not EEA.
        ConsentEU activity = Robolectric.buildActivity(ConsentEU.class).setup().get();
        idle(4100);
        // usuario_eumessage is set here even though the panel never showed, so this flag alone
        // does not prove that consent was shown.
        assertTrue(prefs.getBoolean("usuario_eumessage", false));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pantalla_eucontent).getVisibility());
        assertEquals(Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
