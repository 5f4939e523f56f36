/*
 * Robolectric tests for the Learn_Grammar screen, opened on topic verbtenses with 12 entries
 * through the ScreenSteps helpers. They cover the tile grid, the header and opening sound, a tile
 * tap, the rate button and both back exits. Each test starts a fresh screen with open(), then
 * drives its views and checks the started intents and the screen's SoundPool.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import static com.weltano.learnamericanenglish.forkidsandbeginners.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LearnGrammarTest {

    private static Learn_Grammar open() {
        // The topic key and the count, passed as a string, are what the assertions below expect:
        // twelve tiles named verbtenses1 to verbtenses12.
        return start(Learn_Grammar.class, intent(Learn_Grammar.class, "verbtenses", "12"));
    }

    @Test
    public void tilesShowTheTensesAndATapPlaysOne() {
        Learn_Grammar screen = open();
        assertEquals(text("verbtenses0"), ((TextView) screen.findViewById(R.id.headerTitle)).getText().toString());
        GridView tiles = screen.findViewById(R.id.tiles);
        assertEquals(12, tiles.getAdapter().getCount());
        // Position 11 is the twelfth tile, so its picture, title and sound are all named
        // verbtenses12. Index 0 in those names belongs to the header title and the opening sound
        // instead.
        View tile = tiles.getAdapter().getView(11, null, tiles);
        assertEquals(res("drawable", "verbtenses12"), drawableOf(tile.findViewById(R.id.image)));
        assertEquals(text("verbtenses12"), ((TextView) tile.findViewById(R.id.title)).getText().toString());
        // The opening sound verbtenses0 is checked only after 1600 ms, which allows it to start on
        // a delay rather than at once.
        idle(1600);
        assertTrue(shadowOf(screen.soundPool).wasResourcePlayed(res("raw", "verbtenses0")));

        tiles.performItemClick(tile, 11, 11);
        // The tap starts an animation on the tapped tile, and that tile's own sound is checked 300
        // ms later.
        assertNotNull(tile.getAnimation());
        idle(300);
        assertTrue(shadowOf(screen.soundPool).wasResourcePlayed(res("raw", "verbtenses12")));
    }

    @Test
    public void rateOpensTheStoreAndBackReturnsToTopics() {
        Learn_Grammar screen = open();
        screen.findViewById(R.id.rateButton).performClick();
        Intent store = next(screen);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getDataString().contains("id=com.example.english.kids.learn.game"));

        screen.findViewById(R.id.backButton).performClick();
        Intent back = next(screen);
        assertEquals(Topics_new.class.getName(), back.getComponent().getClassName());
        assertEquals("learn", back.getStringExtra("envio"));
        // With tematicas_locked set to 2, back leads to Topics_new_2025 instead of Topics_new. The
        // screen is reopened after the write and left with the system back.
        prefs().edit().putInt("tematicas_locked", 2).commit();
        screen = open();
        screen.onBackPressed();
        assertEquals(Topics_new_2025.class.getName(), next(screen).getComponent().getClassName());
    }
}
