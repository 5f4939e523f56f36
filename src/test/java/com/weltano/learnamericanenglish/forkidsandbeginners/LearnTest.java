/*
 * Robolectric tests for the Learn vocabulary screen: the word grid, tap counting kept in shared
 * preferences, the coin reward once every word is tapped, the completion popup's exits and the
 * translation switch. The helpers build on each other: open starts the screen with a topic and a
 * word count, cell builds one grid view from the adapter, tap clicks a cell and waits, and
 * complete taps every cell in order and waits for the popup. Locale is process-wide, so each test
 * instance saves the default and restores it after the test.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import static com.weltano.learnamericanenglish.forkidsandbeginners.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LearnTest {
    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static Learn open(String topic, int num) {
        Learn learn = start(Learn.class, intent(Learn.class, topic, String.valueOf(num)));
        // Every caller gets the screen after a short idle, so its checks see it past start-up.
        idle(10);
        return learn;
    }

    private static View cell(Learn learn, int position) {
        GridView grid = learn.findViewById(R.id.gridViewType);
        // Built fresh from the adapter with no recycled view, so the cell reflects the adapter's
        // current state, such as the translation after a switch click.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static void tap(Learn learn, int position) {
        GridView grid = learn.findViewById(R.id.gridViewType);
        // The position is passed as both position and id. The 400 ms idle lets the word's sound
        // and counters update before the caller checks them.
        grid.performItemClick(cell(learn, position), position, position);
        idle(400);
    }

    /** Completes the topic and returns the screen once the popup is up. */
    private static Learn complete(String topic, int num) {
        Learn learn = open(topic, num);
        // Taps positions 0 to num-1 once each, so every word counts exactly once. The 3500 ms idle
        // is the time the tests allow for the reward and the popup.
        for (int p = 0; p < num; p++) tap(learn, p);
        idle(3500);
        return learn;
    }

    @Test
    public void gridShowsEveryWordAndATapMarksIt() {
        Learn learn = open("color", 15);
        GridView grid = learn.findViewById(R.id.gridViewType);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(15, adapter.getCount());
        // With no column count stored yet, the color topic shows three columns.
        assertEquals(3, grid.getNumColumns());
        for (int n : new int[]{1, 15}) {
            // Positions are 0-based but resource names are 1-based: position 0 shows color1 and
            // position 14 shows color15. Each cell's text is the article string, a newline, then
            // the word.
            View cell = cell(learn, n - 1);
            assertEquals(res("drawable", "color" + n), drawableOf(cell.findViewById(R.id.cell_image)));
            assertEquals(text("color" + n + "_art") + "\n" + text("color" + n),
                    ((TextView) cell.findViewById(R.id.cell_text)).getText().toString());
        }
        idle(600);
        // color0 is the topic's opening sound, played within the first 600 ms.
        assertTrue(shadowOf(learn.soundPool).wasResourcePlayed(res("raw", "color0")));

        tap(learn, 2);
        // Tapping position 2 marks word 3. The flag key is topic, 1-based number and _clickada,
        // and the tally goes to color_numclickados, shown as 1/15.
        assertTrue(prefs().getBoolean("color_3_clickada", false));
        assertEquals(1, prefs().getInt("color_numclickados", 0));
        assertEquals("1/15", ((TextView) learn.findViewById(R.id.textLearnNum)).getText().toString());
        assertTrue(shadowOf(learn.soundPool).wasResourcePlayed(res("raw", "color3")));
        // The same word again does not count twice.
        tap(learn, 2);
        assertEquals("1/15", ((TextView) learn.findViewById(R.id.textLearnNum)).getText().toString());

        // Columns: the stored count, then opposite 2, numero 3, letter_ 4.
        prefs().edit().putInt("num_columnas_learn", 2).commit();
        assertEquals(2, ((GridView) open("food", 27).findViewById(R.id.gridViewType)).getNumColumns());
        assertEquals(3, ((GridView) open("numero", 37).findViewById(R.id.gridViewType)).getNumColumns());
        // Storing 3 before the last two opens shows that opposite and letter_ keep their own
        // counts whatever is stored.
        prefs().edit().putInt("num_columnas_learn", 3).commit();
        assertEquals(2, ((GridView) open("opposite", 20).findViewById(R.id.gridViewType)).getNumColumns());
        assertEquals(4, ((GridView) open("letter_", 26).findViewById(R.id.gridViewType)).getNumColumns());
    }

    @Test
    public void lastNewWordRewardsTenCoinsAndTheNextVisitStartsOver() {
        // Seeded at 20, so a 10-coin reward must give 30.
        prefs().edit().putInt("num_monedas", 20).commit();
        Learn learn = open("pet", 9);
        for (int p = 0; p < 9; p++) tap(learn, p);
        // Right after the ninth tap, both check keys are 1 and the mascot is visible. The coin
        // total is checked a second later.
        assertEquals(1, prefs().getInt("petvocabulary_check", 0));
        assertEquals(1, prefs().getInt("petvocabulary_check_coins", 0));
        assertEquals(View.VISIBLE, learn.findViewById(R.id.mascota).getVisibility());
        idle(1000);
        assertEquals(30, prefs().getInt("num_monedas", 0));
        idle(1600);
        // The coin label and the coins_num0 image are checked 1600 ms after the pref, with the
        // coin sound. The popup is checked after one more second.
        assertEquals("30", ((TextView) learn.findViewById(R.id.txtCoinsMark)).getText().toString());
        assertEquals(res("drawable", "coins_num0"), drawableOf(learn.findViewById(R.id.imageLearnintentos)));
        assertTrue(shadowOf(learn.soundPool).wasResourcePlayed(R.raw.sound_coin));
        idle(1000);
        assertTrue(popup().isShowing());

        Learn again = open("pet", 9);
        // The getter defaults, true and -1, make these checks prove the values were written back
        // as false and 0, not merely absent.
        assertFalse(prefs().getBoolean("pet_1_clickada", true));
        assertEquals(0, prefs().getInt("pet_numclickados", -1));
        assertEquals("0/9", ((TextView) again.findViewById(R.id.textLearnNum)).getText().toString());
    }

    @Test
    public void popupOpensEachPracticeAndTheExam() {
        // Each row holds a popup button id, the screen it must open, and the expected minigame
        // extra, where null means no extra.
        Object[][] entries = {
                {R.id.learn_popup, Learn.class, null},
                {R.id.listening_popup, Minigames.class, "1"},
                {R.id.reading_popup, Minigame_2.class, null},
                {R.id.memory_popup, Minigames.class, "4"},
                {R.id.writing_popup, Minigames.class, "5"},
        };
        for (Object[] e : entries) {
            // A freshly completed screen for every row, since each popup tap starts another
            // screen.
            Learn learn = complete("pet", 9);
            tapInPopup((int) e[0]);
            Intent i = next(learn);
            assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
            assertEquals("pet", i.getStringExtra("type"));
            assertEquals("9", i.getStringExtra("num"));
            assertEquals(e[2], i.getStringExtra("minigame"));
        }
        Learn learn = complete("pet", 9);
        // With no stars the 3-star button is gone and the exam opens with diamond false. The
        // getter default of true makes that check strict.
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.exam3star_popup).getVisibility());
        tapInPopup(R.id.exam_popup);
        Intent exam = next(learn);
        assertEquals(Exam.class.getName(), exam.getComponent().getClassName());
        assertFalse(exam.getBooleanExtra("diamond", true));

        // With three stars the exam is the diamond one, and the 3-star button replays the normal one.
        dbExec("UPDATE Statistics SET star1=1, star2=1, star3=1 WHERE topic=?", "pet");
        // The topic is completed again after the update so the popup shows the new star state.
        learn = complete("pet", 9);
        tapInPopup(R.id.exam_popup);
        assertTrue(next(learn).getBooleanExtra("diamond", false));
        learn = complete("pet", 9);
        tapInPopup(R.id.exam3star_popup);
        exam = next(learn);
        assertFalse(exam.getBooleanExtra("diamond", true));
        assertTrue(exam.getBooleanExtra("3stars", false));

        // Closing goes back to the topic list the lock pref names, telling it the learner finished.
        learn = complete("pet", 9);
        tapInPopup(R.id.cross_close);
        Intent back = next(learn);
        assertEquals(Topics_new.class.getName(), back.getComponent().getClassName());
        assertEquals("learn", back.getStringExtra("envio"));
        // usuario_contento true marks leaving after completion. The scrollToTop exit below is
        // taken before completing and carries no such extra.
        assertTrue(back.getBooleanExtra("usuario_contento", false));
        prefs().edit().putInt("tematicas_locked", 2).commit();
        learn = open("pet", 9);
        // scrollToTop leaves the screen too, to the same topic list that back uses.
        learn.findViewById(R.id.scrollToTop).performClick();
        back = next(learn);
        assertEquals(Topics_new_2025.class.getName(), back.getComponent().getClassName());
        assertEquals("learn", back.getStringExtra("envio"));
        assertFalse(back.hasExtra("usuario_contento"));
        learn = open("pet", 9);
        learn.onBackPressed();
        assertEquals(Topics_new_2025.class.getName(), next(learn).getComponent().getClassName());
    }

    @Test
    public void translationSwitchOnlyForSupportedLanguagesAndWords() {
        // mostrar_traduccion 2 with a Spanish default locale is the case where the switch shows.
        // Opening in this case also stores 2 as num_columnas_learn.
        prefs().edit().putInt("mostrar_traduccion", 2).commit();
        Locale.setDefault(new Locale("es"));
        Learn learn = open("color", 15);
        ImageView button = learn.findViewById(R.id.switchLanguage);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(2, prefs().getInt("num_columnas_learn", 0));
        assertEquals(View.VISIBLE, cell(learn, 0).findViewById(R.id.cell_translation).getVisibility());
        // Each click flips traduction_on_off and the cell translation with it. icon_swiperight
        // marks the off state.
        button.performClick();
        assertFalse(prefs().getBoolean("traduction_on_off", true));
        assertEquals(R.drawable.icon_swiperight, drawableOf(button));
        assertEquals(View.GONE, cell(learn, 0).findViewById(R.id.cell_translation).getVisibility());
        button.performClick();
        assertTrue(prefs().getBoolean("traduction_on_off", false));
        assertEquals(View.VISIBLE, cell(learn, 0).findViewById(R.id.cell_translation).getVisibility());

        // The switch stays invisible for the letter_ topic, for an English locale, and for French
        // when mostrar_traduccion is 1.
        assertEquals(View.INVISIBLE, open("letter_", 26).findViewById(R.id.switchLanguage).getVisibility());
        Locale.setDefault(Locale.ENGLISH);
        assertEquals(View.INVISIBLE, open("color", 15).findViewById(R.id.switchLanguage).getVisibility());
        Locale.setDefault(new Locale("fr"));
        prefs().edit().putInt("mostrar_traduccion", 1).commit();
        assertEquals(View.INVISIBLE, open("color", 15).findViewById(R.id.switchLanguage).getVisibility());
    }
}
