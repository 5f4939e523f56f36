package com.weltano.learnamericanenglish.forkidsandbeginners;

import static com.weltano.learnamericanenglish.forkidsandbeginners.TopicsNewTest.drawable;
import static com.weltano.learnamericanenglish.forkidsandbeginners.TopicsNewTest.idle;
import static com.weltano.learnamericanenglish.forkidsandbeginners.TopicsNewTest.image;
import static com.weltano.learnamericanenglish.forkidsandbeginners.TopicsNewTest.popup;
import static com.weltano.learnamericanenglish.forkidsandbeginners.TopicsNewTest.stars;
import static com.weltano.learnamericanenglish.forkidsandbeginners.TopicsNewTest.started;
import static com.weltano.learnamericanenglish.forkidsandbeginners.TopicsNewTest.string;
import static com.weltano.learnamericanenglish.forkidsandbeginners.TopicsNewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import util.TopicData;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = app.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("rate_googlePlay", true).commit();
    }

    private Topics start(Intent extras) {
        return Robolectric.buildActivity(Topics.class, new Intent(app, Topics.class).putExtras(extras)).setup().get();
    }

    /** Lays the grid out whole, then taps the cell of that topic; returns the cell. */
    private View tap(Topics a, String name) {
        GridView grid = a.findViewById(R.id.gridview);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
        int pos = Arrays.asList(TopicData.topicNames).indexOf(name);
        View cell = grid.getChildAt(pos - grid.getFirstVisiblePosition());
        grid.performItemClick(cell, pos, pos);
        return cell;
    }

    @Test
    public void gridWithStarsAndTopicPopupToEachScreen() {
        stars(app, "color", 1, 1, 0);
        stars(app, "food", 1, 1, 2);
        // coins mode: the vocabulary mark comes from the key Learn writes in that mode
        prefs.edit().putInt("monedas", 1).putInt("monedas_learn", 1).putInt("foodvocabulary_check_coins", 1).commit();
        Topics a = start(new Intent());
        View head = a.getWindow().getDecorView();
        assertEquals("5", text(head, R.id.tvExp));
        assertEquals("1", text(head, R.id.tvExp_diamond));
        GridView grid = a.findViewById(R.id.gridview);
        assertEquals(TopicData.topicNames.length, grid.getAdapter().getCount());

        tap(a, "vacio3");
        assertNull(popup(app));
        View color = tap(a, "color");
        assertEquals(drawable(a, "color0"), image(color, R.id.iv));
        assertEquals(drawable(a, "topic_2star"), image(color, R.id.iv_topic_star));
        // first popup: the explanation, four taps through it
        View p = popup(app);
        assertTrue(prefs.getBoolean("explicacion_mostrada", false));
        assertEquals(View.INVISIBLE, p.findViewById(R.id.linear_minigames).getVisibility());
        for (int i = 0; i < 4; i++) {
            p.findViewById(R.id.explanation).performClick();
        }
        assertEquals(View.GONE, p.findViewById(R.id.explanation).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.linear_minigames).getVisibility());
        p.findViewById(R.id.close).performClick();

        View food = tap(a, "food");
        assertEquals(drawable(a, "topic_4star"), image(food, R.id.iv_topic_star));
        assertEquals(drawable(a, "topic_diamond"), image(food, R.id.iv_topic_diamond));
        p = popup(app);
        assertEquals(View.GONE, p.findViewById(R.id.explanation).getVisibility());
        assertEquals(drawable(a, "popup_minigames_new2_vocabulary_check"), image(p, R.id.learn));
        assertEquals(string(a, "food0_art") + "\n" + string(a, "food0"), text(p, R.id.tv_topic_select));

        p.findViewById(R.id.learn).performClick();
        Intent learn = started(a, Learn.class);
        assertEquals("food", learn.getStringExtra("type"));
        assertEquals("27", learn.getStringExtra("num"));
        int[][] games = {{R.id.listening, 1}, {R.id.memory, 4}, {R.id.writing, 5}};
        for (int[] g : games) {
            p.findViewById(g[0]).performClick();
            assertEquals(String.valueOf(g[1]), started(a, Minigames.class).getStringExtra("minigame"));
        }
        p.findViewById(R.id.reading).performClick();
        assertEquals("27", started(a, Minigame_2.class).getStringExtra("num"));
        p.findViewById(R.id.exam_lineal).performClick();
        assertTrue(started(a, Exam.class).getBooleanExtra("diamond", false));
        p.findViewById(R.id.stars).performClick();
        assertFalse(started(a, Exam.class).getBooleanExtra("diamond", true));
        idle(1000);
        assertTrue(a.isFinishing());
    }

    @Test
    public void trophiesAndTheUnlockPopup() {
        prefs.edit().putInt("bloqueo_tematicas", 3).commit();
        Topics a = start(new Intent());

        // silver wants bronze first: the explanation popup
        tap(a, "silver");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(drawable(a, "explanation_trophy"), image(popup(app), R.id.explanation));
        popup(app).findViewById(R.id.explanation).performClick();

        // a level-2 topic stays locked under 10 stars; the rewarded ad failed to load
        tap(a, "wildanimal");
        View p = popup(app);
        assertEquals("0/10", text(p, R.id.num_stars_popup_unlock));
        assertEquals(View.GONE, p.findViewById(R.id.click_open_video_rewarded).getVisibility());
        p.findViewById(R.id.play_topics_get_stars).performClick();
        assertEquals(string(a, "letter_0_art") + "\n" + string(a, "letter_0"), text(popup(app), R.id.tv_topic_select));

        tap(a, "bronze");
        Intent bronze = started(a, Exam_trophy.class);
        assertEquals("bronze", bronze.getStringExtra("type"));
        assertFalse(bronze.getBooleanExtra("diamond", true));
        assertTrue(a.isFinishing());
    }

    @Test
    public void ratePromptFeedbackAndInAppReview() {
        Intent happy = new Intent().putExtra("envio", "learn").putExtra("usuario_contento", true);
        prefs.edit().putBoolean("rate_googlePlay", false).putInt("my_num_estrellas_valoracion", 21)
                .putInt("MessageRate0_InAppReview1", 1).commit();
        // in-app review: the request fails through the stand-in, nothing shows
        start(happy);
        idle(2500);
        assertEquals(0, prefs.getInt("my_num_estrellas_valoracion", -1));
        assertNull(popup(app));

        prefs.edit().putInt("my_num_estrellas_valoracion", 21).putInt("MessageRate0_InAppReview1", 0).commit();
        Topics a = start(happy);
        idle(2500);
        popup(app).findViewById(R.id.button_rate).performClick();
        assertEquals("com.android.vending", shadowOf(a).getNextStartedActivity().getPackage());
        assertTrue(prefs.getBoolean("rate_googlePlay", false));

        prefs.edit().putBoolean("rate_googlePlay", false).putInt("my_num_estrellas_valoracion", 21)
                .putInt("MessageRate0_InAppReview1", 3).commit();
        start(happy);
        idle(2500);
        View p = popup(app);
        p.findViewById(R.id.star2).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.edittext).getVisibility());
        p.findViewById(R.id.send_feedback).performClick();
        assertEquals("Message sent!", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("rate_googlePlay", false));
    }
}
