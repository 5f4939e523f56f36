/*
 * Tests the 2025 topic list, run with tematicas_locked at 2. Star counts are written straight into
 * the Statistics table through StatsDbHelper, and then the activity is built and its RecyclerView
 * laid out tall so every row is bound. Cells are found by row and column, popups are read from the
 * most recent PopupWindow, and screens are taken in order from the queue of started intents.
 * setStars must run before start, because the activity reads the counts when it is created; that
 * is why tests rebuild it after changing stars.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.quiz.StatsDbHelper;

/** The topic list of 2025 (pref tematicas_locked 2): locks, popups and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class Topics_new_2025Test {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The name must match the file the activity reads, or the pref values set here would never
        // reach it. Mode 0 is MODE_PRIVATE.
        prefs = app.getSharedPreferences("MisPreferencias", 0);
        prefs.edit().putInt("tematicas_locked", 2).commit();
    }

    private void setStars(String topic, int star1, int star2, int star3) {
        // update changes only rows that already exist for the topic. A topic with no row is left
        // unchanged and raises no error.
        SQLiteDatabase db = new StatsDbHelper(app, "db_LearnUSEnglish", null, 2).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("star1", star1);
        values.put("star2", star2);
        values.put("star3", star3);
        db.update("Statistics", values, "topic=?", new String[]{topic});
        // Closed so the activity opens the database afresh.
        db.close();
    }

    private Topics_new_2025 start(String envio) {
        Intent intent = new Intent(app, Topics_new_2025.class).putExtra("envio", envio);
        Topics_new_2025 activity = Robolectric.buildActivity(Topics_new_2025.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_topics);
        // A 100000-pixel height lays out every row, including row 28.
        // findViewHolderForAdapterPosition returns null for rows that were never laid out, and
        // cell would then fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return activity;
    }

    /** Cell col (0..2) of list row (GameConfig.categoryTableAlt). */
    private static View cell(Topics_new_2025 activity, int row, int col) {
        RecyclerView list = activity.findViewById(R.id.recycler_topics);
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        // col picks one of the three cell containers in the row.
        return item.findViewById(new int[]{R.id.ll_cell1, R.id.ll_cell2, R.id.ll_cell3}[col]);
    }

    private static int imageOf(View parent, int id) {
        ImageView image = parent.findViewById(id);
        // Yields the resource id the drawable was created from, or 0 when the view has no
        // drawable.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static void assertLock(View cell, int lockDrawable) {
        // A lockDrawable of 0 means the cell must be unlocked, with both the overlay and the icon
        // GONE.
        boolean locked = lockDrawable != 0;
        assertEquals(locked ? View.VISIBLE : View.GONE, cell.findViewById(R.id.ll_blocked).getVisibility());
        assertEquals(locked ? View.VISIBLE : View.GONE, cell.findViewById(R.id.iv_lock).getVisibility());
        if (locked) {
            assertEquals(lockDrawable, imageOf(cell, R.id.iv_lock));
        }
    }

    private Intent nextStarted(Topics_new_2025 activity, Class<?> screen) {
        // Each call takes the next intent off the queue, so consecutive checks follow the order of
        // the clicks. A null intent fails at the next line.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private View latestPopup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Checking isShowing rejects an older popup that was already dismissed.
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void topicsAndTrophiesUnlockAtTheStarAndDiamondThresholds() {
        // With no stars, only the cells that need zero stars are open.
        Topics_new_2025 activity = start("main");
        assertLock(cell(activity, 2, 0), 0);                               // letter_, 0 stars needed
        assertLock(cell(activity, 4, 0), R.drawable.icon_lock_5);          // vegetable
        assertLock(cell(activity, 7, 0), R.drawable.icon_lock_15);         // bronze
        assertLock(cell(activity, 7, 2), R.drawable.icon_lock_105);        // bronze_diamond: 5 diamonds
        View level2 = cell(activity, 8, 0);
        // The level 2 header is blocked but shows no numbered lock.
        assertEquals(View.VISIBLE, level2.findViewById(R.id.ll_blocked).getVisibility());
        assertEquals(View.GONE, level2.findViewById(R.id.iv_lock).getVisibility());
        View level1 = cell(activity, 0, 0);
        assertEquals(View.VISIBLE, level1.findViewById(R.id.cell_level_deco1).getVisibility());
        assertEquals(View.VISIBLE, level1.findViewById(R.id.cell_level_deco2).getVisibility());
        // Tapping a locked topic opens no popup.
        cell(activity, 4, 0).performClick();
        assertNull(shadowOf(app).getLatestPopupWindow());

        // five topics with a diamond: 15 stars and 5 diamonds
        for (String topic : new String[]{"letter_", "numero", "color", "food", "vegetable"}) {
            setStars(topic, 1, 1, 2);
        }
        // The activity is rebuilt so it re-reads the counts. Each 1,1,2 topic counts three stars
        // and one diamond, so five topics give 5×3=15 stars and 5 diamonds.
        activity = start("main");
        assertEquals("15", ((TextView) activity.findViewById(R.id.tvExp)).getText().toString());
        assertEquals("5", ((TextView) activity.findViewById(R.id.tvExp_diamond)).getText().toString());
        // The activity also stores its star total in num_estrellas.
        assertEquals(15, prefs.getInt("num_estrellas", 0));
        assertLock(cell(activity, 4, 0), 0);
        assertLock(cell(activity, 7, 0), 0);
        assertLock(cell(activity, 7, 2), 0);
        // With 15 stars reached, the next locks shown are the 20- and 30-star thresholds.
        assertLock(cell(activity, 12, 0), R.drawable.icon_lock_20);        // insect
        assertLock(cell(activity, 16, 0), R.drawable.icon_lock_30);        // silver
        assertLock(cell(activity, 16, 2), R.drawable.icon_lock_115);       // silver_diamond
        assertEquals(R.drawable.topic_3star, imageOf(cell(activity, 2, 0), R.id.cell_stars));
        assertEquals(R.drawable.topic_diamond, imageOf(cell(activity, 2, 0), R.id.cell_diamond));
    }

    @Test
    public void trophyCardsOpenExamTrophyOnlyWhenUnlocked() {
        for (String topic : new String[]{"letter_", "numero", "color", "food", "vegetable"}) {
            setStars(topic, 1, 1, 2);
        }
        Topics_new_2025 activity = start("main");
        // Silver is still locked, so nothing is started.
        cell(activity, 16, 0).performClick();                             // silver: 30 stars needed
        assertNull(shadowOf(activity).getNextStartedActivity());
        cell(activity, 7, 0).performClick();
        Intent bronze = nextStarted(activity, Exam_trophy.class);
        assertEquals("bronze", bronze.getStringExtra("type"));
        assertFalse(bronze.getBooleanExtra("diamond", true));
        assertTrue(activity.isFinishing());
        // Column 2 of the bronze row is its diamond card, which sends diamond true with the same
        // type.
        cell(activity, 7, 2).performClick();
        Intent bronzeDiamond = nextStarted(activity, Exam_trophy.class);
        assertEquals("bronze", bronzeDiamond.getStringExtra("type"));
        assertTrue(bronzeDiamond.getBooleanExtra("diamond", false));
    }

    @Test
    public void topicPopupStartsEachExerciseWithTypeAndNum() {
        // Stars of 1,1,1 show topic_3star, and letter_vocabulary_check 1 swaps in the check
        // drawable on the learn button.
        setStars("letter_", 1, 1, 1);
        prefs.edit().putInt("letter_vocabulary_check", 1).commit();
        Topics_new_2025 activity = start("main");
        cell(activity, 2, 0).performClick();
        View popup = latestPopup();
        assertTrue(((TextView) popup.findViewById(R.id.tv_topic_select)).getText().toString()
                .contains(app.getString(app.getResources().getIdentifier("letter_0", "string", app.getPackageName()))));
        assertEquals(R.drawable.popup_minigames_new2_vocabulary_check, imageOf(popup, R.id.learn));
        assertEquals(R.drawable.topic_3star, imageOf(popup, R.id.iv_topic_stars_popup));

        popup.findViewById(R.id.learn).performClick();
        Intent learn = nextStarted(activity, Learn.class);
        assertEquals("letter_", learn.getStringExtra("type"));
        // The letter_ topic sends num "26" to Learn and Minigame_2 alike.
        assertEquals("26", learn.getStringExtra("num"));
        popup.findViewById(R.id.listening).performClick();
        assertEquals("1", nextStarted(activity, Minigames.class).getStringExtra("minigame"));
        popup.findViewById(R.id.reading).performClick();
        assertEquals("26", nextStarted(activity, Minigame_2.class).getStringExtra("num"));
        popup.findViewById(R.id.memory).performClick();
        assertEquals("4", nextStarted(activity, Minigames.class).getStringExtra("minigame"));
        popup.findViewById(R.id.writing).performClick();
        Intent writing = nextStarted(activity, Minigames.class);
        assertEquals("5", writing.getStringExtra("minigame"));
        assertEquals("letter_", writing.getStringExtra("type"));
        // three stars: the exam goes for the diamond, the replay badge takes the plain exam
        popup.findViewById(R.id.exam_lineal).performClick();
        assertTrue(nextStarted(activity, Exam.class).getBooleanExtra("diamond", false));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.stars).getVisibility());
        popup.findViewById(R.id.stars).performClick();
        assertFalse(nextStarted(activity, Exam.class).getBooleanExtra("diamond", true));

        // After 500 ms the popup is dismissed and the activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void examEntryCarriesDiamondAsTheStarsSay() {
        // Only the 1,1,2 row earns the diamond. It alone shows the stars replay button, and its
        // exam sends diamond true.
        int[][] stars = {{0, 0, 0}, {1, 1, 0}, {1, 1, 2}};
        boolean[] diamond = {false, false, true};
        for (int k = 0; k < stars.length; k++) {
            setStars("numero", stars[k][0], stars[k][1], stars[k][2]);
            Topics_new_2025 activity = start("main");
            // Row 2, column 2 is the numero cell, whose exam gets num "37".
            cell(activity, 2, 2).performClick();
            View popup = latestPopup();
            assertEquals(diamond[k] ? View.VISIBLE : View.GONE, popup.findViewById(R.id.stars).getVisibility());
            popup.findViewById(R.id.exam_lineal).performClick();
            Intent exam = nextStarted(activity, Exam.class);
            assertEquals("numero", exam.getStringExtra("type"));
            assertEquals("37", exam.getStringExtra("num"));
            // The default is the opposite of the expected value, so a missing extra fails.
            assertEquals(diamond[k], exam.getBooleanExtra("diamond", !diamond[k]));
        }
    }

    @Test
    public void levelPopupCountsItsOwnTopicsAndHigherLevelsStayLocked() {
        // Level 1 counts 3 stars from letter_ and 1 from numero, giving "4/30", plus letter_'s
        // single diamond for "1/10". The level 2 wildanimal stars stay out of the count.
        setStars("letter_", 1, 1, 2);
        setStars("numero", 1, 0, 0);
        setStars("wildanimal", 1, 1, 1);                                   // a level 2 topic
        Topics_new_2025 activity = start("main");
        // The level 2 header needs 15 stars, so the tap opens no popup.
        cell(activity, 8, 0).performClick();                              // level2 needs 15 stars
        assertNull(shadowOf(app).getLatestPopupWindow());
        cell(activity, 0, 0).performClick();
        View popup = latestPopup();
        // Lets pending delayed work run before the popup's texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("4/30", ((TextView) popup.findViewById(R.id.text_level_stars)).getText().toString());
        assertEquals("1/10", ((TextView) popup.findViewById(R.id.text_level_diamonds)).getText().toString());
        assertEquals(R.drawable.icon_level1, imageOf(popup, R.id.iv_level_icon));
        // Shown in grey because the level 1 trophy is not yet earned.
        assertEquals(R.drawable.trophy_bronze_grey, imageOf(popup, R.id.iv_level_trophy));
        popup.findViewById(R.id.close).performClick();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void grammarCellOpensLearnGrammar() {
        Topics_new_2025 activity = start("main");
        // Row 28, column 1 is the verbtenses grammar cell. It opens Learn_Grammar directly with
        // num "12", even with no stars.
        cell(activity, 28, 1).performClick();
        Intent grammar = nextStarted(activity, Learn_Grammar.class);
        assertEquals("verbtenses", grammar.getStringExtra("type"));
        assertEquals("12", grammar.getStringExtra("num"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void coinButtonOpensTheCoinMarketWhenTheMarketIsOn() {
        Topics_new_2025 activity = start("main");
        // With market_coins unset, the coins button is disabled.
        assertFalse(activity.findViewById(R.id.coins).isEnabled());
        // market_coins 2 enables the button and shows the alert drawable. A click records
        // click_market_coins and opens the coin market.
        prefs.edit().putInt("market_coins", 2).commit();
        activity = start("main");
        assertTrue(activity.findViewById(R.id.coins).isEnabled());
        assertEquals(R.drawable.market_coins_alert, imageOf(activity.getWindow().getDecorView(), R.id.market_exclamation));
        activity.findViewById(R.id.coins).performClick();
        Intent market = nextStarted(activity, Popup_market_coins.class);
        assertEquals("coins", market.getStringExtra("click_coins_or_ayuda"));
        assertTrue(prefs.getBoolean("click_market_coins", false));
    }

    @Test
    public void backAndHomeReturnToMainWithEnvioTopics() {
        Topics_new_2025 activity = start("main");
        // The home button and onBackPressed both return to Main with envio topics, whatever envio
        // the activity was started with.
        activity.findViewById(R.id.home).performClick();
        assertEquals("topics", nextStarted(activity, Main.class).getStringExtra("envio"));
        assertTrue(activity.isFinishing());
        activity = start("learn");
        activity.onBackPressed();
        assertEquals("topics", nextStarted(activity, Main.class).getStringExtra("envio"));
        assertTrue(activity.isFinishing());
    }
}
