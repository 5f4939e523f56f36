/*
 * Drives the Topics activity under Robolectric. Each test seeds shared preferences, plus star
 * records through the statically imported helpers, and then builds the activity with the given
 * extras. It then taps grid cells and popup buttons and checks the drawables, labels and started
 * intents that result. The fixture sets rate_googlePlay before every test, so only the rating
 * test, which clears it, runs with that flag false.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import static com.weltano.learnamericanenglish.forkidsandbeginners.ScreenSteps.*;
import static com.weltano.learnamericanenglish.forkidsandbeginners.TopicsNewTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import util.TopicData;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    /**
     * Initialised when the test instance is built, before setUp runs, and used by every step of
     * the test that owns it.
     */
    private final SharedPreferences prefs = prefs();

    @Before
    public void setUp() {
        // commit writes synchronously, so the value is stored before the activity reads it during
        // start.
        prefs.edit().putBoolean("rate_googlePlay", true).commit();
    }

    private Topics start(Intent extras) {
        // setup() takes the activity through create, start and resume, so views and any popups
        // opened on start exist before the test asserts. An empty Intent adds no extras.
        return Robolectric.buildActivity(Topics.class, new Intent(ctx(), Topics.class).putExtras(extras)).setup().get();
    }

    /** Lays the grid out whole, then taps the cell of that topic; returns the cell. */
    private View tap(Topics a, String name) {
        GridView grid = a.findViewById(R.id.gridview);
        // The very tall exact height makes the grid create a child view for every topic. Otherwise
        // getChildAt covers only the rows that fit and returns null for later topics.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
        // The name must appear in TopicData.topicNames. Otherwise pos is -1 and the child lookup
        // finds no cell.
        int pos = Arrays.asList(TopicData.topicNames).indexOf(name);
        // Child indexes count from the first visible position, so the adapter position is shifted
        // by it.
        View cell = grid.getChildAt(pos - grid.getFirstVisiblePosition());
        // Passing pos as both position and id fires the grid's item click listener as a real tap
        // would.
        grid.performItemClick(cell, pos, pos);
        return cell;
    }

    @Test
    public void gridWithStarsAndTopicPopupToEachScreen() {
        stars("color", 1, 1, 0);
        stars("food", 1, 1, 2);
        // coins mode: the vocabulary mark comes from the key Learn writes in that mode
        prefs.edit().putInt("monedas", 1).putInt("monedas_learn", 1).putInt("foodvocabulary_check_coins", 1).commit();
        Topics a = start(new Intent());
        View head = a.getWindow().getDecorView();
        assertEquals("5", label(head, R.id.tvExp));
        assertEquals("1", label(head, R.id.tvExp_diamond));
        GridView grid = a.findViewById(R.id.gridview);
        assertEquals(TopicData.topicNames.length, grid.getAdapter().getCount());

        // explicacion_mostrada is still unset, so this first tap also opens the explanation part
        // of the popup, and the check below shows the tap sets the flag.
        View color = tap(a, "color");
        assertEquals(res("drawable", "color0"), image(color, R.id.iv));
        assertEquals(res("drawable", "topic_2star"), image(color, R.id.iv_topic_star));
        // first popup: the explanation, four taps through it
        View p = shown();
        assertTrue(prefs.getBoolean("explicacion_mostrada", false));
        assertEquals(View.INVISIBLE, p.findViewById(R.id.linear_minigames).getVisibility());
        // Four taps step through the explanation until it is GONE and the minigame row becomes
        // visible.
        for (int i = 0; i < 4; i++) {
            p.findViewById(R.id.explanation).performClick();
        }
        assertEquals(View.GONE, p.findViewById(R.id.explanation).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.linear_minigames).getVisibility());
        // The popup is closed so the next tap opens a fresh one.
        p.findViewById(R.id.close).performClick();

        // The flag is already set, so this popup goes straight to the minigames.
        View food = tap(a, "food");
        assertEquals(res("drawable", "topic_4star"), image(food, R.id.iv_topic_star));
        assertEquals(res("drawable", "topic_diamond"), image(food, R.id.iv_topic_diamond));
        p = shown();
        assertEquals(View.GONE, p.findViewById(R.id.explanation).getVisibility());
        assertEquals(res("drawable", "popup_minigames_new2_vocabulary_check"), image(p, R.id.learn));
        // The label is the topic's article string and word joined by a newline.
        assertEquals(text("food0_art") + "\n" + text("food0"), label(p, R.id.tv_topic_select));

        p.findViewById(R.id.learn).performClick();
        Intent learn = started(a, Learn.class);
        assertEquals("food", learn.getStringExtra("type"));
        assertEquals("27", learn.getStringExtra("num"));
        // Each pair holds a button id and the minigame extra it must send: listening 1, memory 4,
        // writing 5.
        int[][] games = {{R.id.listening, 1}, {R.id.memory, 4}, {R.id.writing, 5}};
        for (int[] g : games) {
            p.findViewById(g[0]).performClick();
            assertEquals(String.valueOf(g[1]), started(a, Minigames.class).getStringExtra("minigame"));
        }
        p.findViewById(R.id.reading).performClick();
        assertEquals("27", started(a, Minigame_2.class).getStringExtra("num"));
        p.findViewById(R.id.exam_lineal).performClick();
        // Each default is the opposite of the expected value, so a missing extra fails the
        // assertion.
        assertTrue(started(a, Exam.class).getBooleanExtra("diamond", false));
        p.findViewById(R.id.stars).performClick();
        assertFalse(started(a, Exam.class).getBooleanExtra("diamond", true));
        // Lets the delayed work run, after which the activity is finishing.
        idle(1000);
        assertTrue(a.isFinishing());
    }

    @Test
    public void trophiesAndTheUnlockPopup() {
        prefs.edit().putInt("bloqueo_tematicas", 3).commit();
        Topics a = start(new Intent());

        // silver wants bronze first: the explanation popup
        tap(a, "silver");
        // The silver tap starts no screen and shows only the trophy explanation.
        assertNull(next(a));
        assertEquals(res("drawable", "explanation_trophy"), image(shown(), R.id.explanation));
        shown().findViewById(R.id.explanation).performClick();

        // a level-2 topic stays locked under 10 stars; the rewarded ad failed to load
        tap(a, "wildanimal");
        View p = shown();
        // The popup shows zero stars out of the ten the topic needs, and the video button is GONE.
        assertEquals("0/10", label(p, R.id.num_stars_popup_unlock));
        assertEquals(View.GONE, p.findViewById(R.id.click_open_video_rewarded).getVisibility());
        p.findViewById(R.id.play_topics_get_stars).performClick();
        // play_topics_get_stars switches to the popup of the letter_ topic.
        assertEquals(text("letter_0_art") + "\n" + text("letter_0"), label(shown(), R.id.tv_topic_select));

        // Bronze has no prerequisite, so the tap starts Exam_trophy directly and finishes Topics.
        tap(a, "bronze");
        Intent bronze = started(a, Exam_trophy.class);
        assertEquals("bronze", bronze.getStringExtra("type"));
        assertFalse(bronze.getBooleanExtra("diamond", true));
        assertTrue(a.isFinishing());
    }

    @Test
    public void ratePromptFeedbackAndInAppReview() {
        // envio learn with usuario_contento true starts the rating flow, which appears only after
        // a delay, hence each idle(2500).
        Intent happy = new Intent().putExtra("envio", "learn").putExtra("usuario_contento", true);
        // MessageRate0_InAppReview1 selects the path: 1 gives the in-app review, 0 the plain rate
        // message, and 3 the star popup with feedback.
        prefs.edit().putBoolean("rate_googlePlay", false).putInt("my_num_estrellas_valoracion", 21)
                .putInt("MessageRate0_InAppReview1", 1).commit();
        // in-app review: the request fails through the stand-in, nothing shows
        start(happy);
        idle(2500);
        // The counter is reset to 0 even though the review showed nothing.
        assertEquals(0, prefs.getInt("my_num_estrellas_valoracion", -1));
        assertNull(shown());

        prefs.edit().putInt("my_num_estrellas_valoracion", 21).putInt("MessageRate0_InAppReview1", 0).commit();
        Topics a = start(happy);
        idle(2500);
        assertNull(shown().findViewById(R.id.starBig1));
        shown().findViewById(R.id.button_rate).performClick();
        // button_rate opens an intent for the com.android.vending package and sets
        // rate_googlePlay.
        assertEquals("com.android.vending", next(a).getPackage());
        assertTrue(prefs.getBoolean("rate_googlePlay", false));

        prefs.edit().putBoolean("rate_googlePlay", false).putInt("my_num_estrellas_valoracion", 21)
                .putInt("MessageRate0_InAppReview1", 3).commit();
        start(happy);
        idle(2500);
        View p = shown();
        // A two-star tap shows the feedback text box, and sending shows a toast and also sets
        // rate_googlePlay.
        p.findViewById(R.id.star2).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.edittext).getVisibility());
        p.findViewById(R.id.send_feedback).performClick();
        assertEquals("Message sent!", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("rate_googlePlay", false));
    }
}
