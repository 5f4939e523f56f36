/*
 * Drives the Topics_new screen in Robolectric. Each test seeds the Statistics and Trophy tables
 * and MisPreferencias, builds the activity through setup, and checks the list, the header totals
 * and the popups by what they show, the intents they start and the preferences they write. cell
 * lays out the whole RecyclerView tall enough to bind every row, then finds a cell by its name in
 * GameConfig.categoryTable. shown reads the latest popup, and started takes the next started
 * intent in order and checks its target. State is always seeded before the screen is built,
 * because the assertions expect the screen to show it.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.weltano.learnamericanenglish.forkidsandbeginners.ScreenSteps.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import app.quiz.GameConfig;

@RunWith(RobolectricTestRunner.class)
public class TopicsNewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = prefs();

    /**
     * commit is synchronous, so the flag is stored before any screen in the test is built.
     */
    @Before
    public void setUp() {
        // no rate prompt unless a test asks for it
        prefs.edit().putBoolean("rate_googlePlay", true).commit();
    }

    /**
     * UPDATE changes only an existing Statistics row for the topic; it never adds one.
     */
    static void stars(String topic, int s1, int s2, int s3) {
        dbExec("UPDATE Statistics SET star1=?, star2=?, star3=? WHERE topic=?", s1, s2, s3, topic);
    }

    /**
     * The two values go in the Trophy table's column order. The assertions expect complete 1 to
     * show the common trophy and 2 the diamond one.
     */
    static void trophy(String name, int complete) {
        dbExec("INSERT OR REPLACE INTO Trophy VALUES(?,?)", name, complete);
    }

    private ActivityController<Topics_new> build(Intent extras) {
        // setup runs create, start, post-create, resume and visible, so the screen is on show when
        // it is returned.
        return Robolectric.buildActivity(Topics_new.class, new Intent(ctx(), Topics_new.class).putExtras(extras)).setup();
    }

    private Topics_new start(String envio) {
        return build(new Intent().putExtra("envio", envio)).get();
    }

    /** Lays the whole list out and returns the cell of that name. */
    private FrameLayout cell(Activity a, String name) {
        RecyclerView list = a.findViewById(R.id.gridView);
        // A height of 20000 px lets the list bind a holder for every row; with less,
        // findViewHolderForAdapterPosition returns null for rows off screen. Row r of
        // categoryTable is adapter position r, and its column picks one of the three cells.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        int[] cells = {R.id.fLl34, R.id.fLl35, R.id.fLl36};
        for (int r = 0; r < GameConfig.categoryTable.length; r++) {
            for (int c = 0; c < 3; c++) {
                if (GameConfig.categoryTable[r][c].equals(name)) {
                    return list.findViewHolderForAdapterPosition(r).itemView.findViewById(cells[c]);
                }
            }
        }
        throw new AssertionError(name);
    }

    /** The content of the popup on screen, or null. */
    static View shown() {
        PopupWindow p = popup();
        // Also returns null once the latest popup has been dismissed, which is how the tests check
        // that a popup closed.
        return p == null || !p.isShowing() ? null : p.getContentView();
    }

    static int image(View root, int id) {
        return drawableOf((ImageView) root.findViewById(id));
    }

    static String label(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Intent started(Activity a, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so successive calls check the
        // started screens in the order they were started.
        Intent i = next(a);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void listShowsEveryRowWithStarsTrophiesAndHeaderTotals() {
        // Totals expected from these rows: color shows 2 stars and food shows 3 stars plus a
        // diamond, so the header reads 5 stars and 1 diamond; the 7 coins come from num_monedas.
        stars("color", 1, 1, 0);
        stars("food", 1, 1, 2);
        trophy("bronze", 1);
        prefs.edit().putInt("num_monedas", 7).putInt("gv_position", 5).commit();
        ActivityController<Topics_new> controller = build(new Intent().putExtra("envio", "exam"));
        Topics_new a = controller.get();
        View root = a.getWindow().getDecorView();

        // gv_position: the saved row comes back on top and is saved again on pause
        RecyclerView list = a.findViewById(R.id.gridView);
        // An 800 px high list shows only a few rows, so a first visible position of 5 shows that
        // the saved gv_position was restored.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        assertEquals(5, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        controller.pause();
        assertEquals(5, prefs.getInt("gv_position", -1));
        controller.resume();

        assertEquals(GameConfig.categoryTable.length, list.getAdapter().getItemCount());
        assertEquals("5", label(root, R.id.textStats));
        assertEquals("1", label(root, R.id.textStats_2));
        assertEquals("7", label(root, R.id.textStats_3));
        assertEquals(5, prefs.getInt("num_estrellas", 0));
        assertEquals(1, prefs.getInt("num_diamonds", 0));
        // Compare the coin test, where market_coins is stored and this button is enabled.
        assertFalse(a.findViewById(R.id.imageButton_monedas_topic).isEnabled());

        FrameLayout color = cell(a, "color");
        assertEquals(res("drawable", "color0"), image(color, R.id.cell_icon));
        // A topic cell's label is its article string, a newline, then its name string.
        assertEquals(text("color0_art") + "\n" + text("color0"), label(color, R.id.textTopic));
        assertEquals(res("drawable", "dropdown_2_star"), image(color, R.id.cell_stars));
        assertEquals(View.INVISIBLE, color.findViewById(R.id.cell_diamond).getVisibility());
        FrameLayout food = cell(a, "food");
        assertEquals(res("drawable", "dropdown_3_star"), image(food, R.id.cell_stars));
        assertEquals(View.VISIBLE, food.findViewById(R.id.cell_diamond).getVisibility());
        assertEquals(res("drawable", "dropdown_3_star_diamond"), image(food, R.id.cell_diamond));

        FrameLayout level1 = cell(a, "level1");
        assertEquals(res("drawable", "level1"), image(level1, R.id.cell_icon));
        assertEquals(View.GONE, level1.findViewById(R.id.textTopic).getVisibility());
        assertEquals(View.VISIBLE, level1.findViewById(R.id.cell_level_deco2).getVisibility());
        // Which trophy cells show depends on the stored trophies: bronze is stored here and silver
        // is not.
        assertEquals(View.VISIBLE, cell(a, "bronze").getVisibility());
        assertEquals(View.VISIBLE, cell(a, "bronze_diamond").getVisibility());
        assertEquals(View.GONE, cell(a, "silver_diamond").getVisibility());
        assertEquals(a.getString(R.string.verbtenses), label(cell(a, "verbtenses"), R.id.textTopic));
        assertEquals(View.VISIBLE, cell(a, "newapplink").getVisibility());
        assertEquals(View.GONE, cell(a, "vacio1").getVisibility());
    }

    @Test
    public void topicPopupOpensEachScreenWithTutorialAndDoneMarks() {
        stars("color", 1, 1, 1);
        prefs.edit().putInt("colorvocabulary_check_coins", 1).putInt("colorlistening_check", 1).commit();
        Topics_new a = start("exam");
        // Opening the cell shows the topic popup and records explicacion_mostrada in the
        // preferences.
        cell(a, "color").performClick();
        View p = shown();

        // first use: the tutorial shows, and four taps on it put it away
        assertEquals(View.VISIBLE, p.findViewById(R.id.information).getVisibility());
        assertTrue(prefs.getBoolean("explicacion_mostrada", false));
        for (int i = 0; i < 4; i++) {
            p.findViewById(R.id.tutoria_next).performClick();
        }
        assertEquals(View.GONE, p.findViewById(R.id.information).getVisibility());

        // done marks: vocabulary through the key Learn writes, listening; reading not done
        assertEquals(res("drawable", "topic_dialog_check_vocabulary"), image(p, R.id.imageVocabularyCheck));
        assertEquals(res("drawable", "topic_dialog_check_listen"), image(p, R.id.imageListenCheck));
        assertEquals(res("drawable", "topic_dialog_read"), image(p, R.id.imageReadingCheck));

        p.findViewById(R.id.imageVocabularyCheck).performClick();
        Intent learn = started(a, Learn.class);
        assertEquals("color", learn.getStringExtra("type"));
        assertEquals("15", learn.getStringExtra("num"));
        // Each row pairs a popup icon id, looked up by name, with the minigame extra it must
        // start; all of them carry the topic's num of 15.
        String[][] games = {{"imageListenCheck", "1"}, {"imageMemoryCheck", "4"}, {"imageWriteCheck", "5"}};
        for (String[] g : games) {
            p.findViewById(a.getResources().getIdentifier(g[0], "id", a.getPackageName())).performClick();
            Intent game = started(a, Minigames.class);
            assertEquals(g[1], game.getStringExtra("minigame"));
            assertEquals("15", game.getStringExtra("num"));
        }
        p.findViewById(R.id.imageReadingCheck).performClick();
        assertEquals("color", started(a, Minigame_2.class).getStringExtra("type"));
        // three stars: the exam goes for the diamond, the trophy button replays it without
        p.findViewById(R.id.imageStartExam).performClick();
        assertTrue(started(a, Exam.class).getBooleanExtra("diamond", false));
        assertEquals(View.VISIBLE, p.findViewById(R.id.imageTrophyCheck).getVisibility());
        p.findViewById(R.id.imageTrophyCheck).performClick();
        assertFalse(started(a, Exam.class).getBooleanExtra("diamond", true));

        idle(500);
        assertNull(shown());
        assertTrue(a.isFinishing());
    }

    @Test
    public void levelPopupAndTrophyCards() {
        stars("color", 1, 1, 0);
        stars("food", 1, 1, 2);
        trophy("bronze", 1);
        Topics_new a = start("exam");

        cell(a, "level1").performClick();
        View p = shown();
        idle(3000);
        // Level 1 counts 5 of 30 stars and 1 of 10 diamonds from the seeded rows; level 2 has none
        // of its 36.
        assertEquals("5/30", label(p, R.id.textStarsLevel));
        assertEquals("1/10", label(p, R.id.textDiamondsLevel));
        assertEquals(res("drawable", "icon_level1"), image(p, R.id.imageNumber));
        assertEquals(res("drawable", "trophy_bronze_common"), image(p, R.id.imageBronze_2));
        p.findViewById(R.id.imageClose).performClick();
        cell(a, "level2").performClick();
        idle(3000);
        assertEquals("0/36", label(shown(), R.id.textStarsLevel));
        shown().findViewById(R.id.imageBack_2).performClick();

        // gold needs silver too: the sorry popup, nothing started
        cell(a, "gold").performClick();
        assertEquals(res("drawable", "lock_white"), image(shown(), R.id.imageLock));
        assertNull(next(a));
        shown().findViewById(R.id.imageBack).performClick();

        cell(a, "silver").performClick();
        Intent silver = started(a, Exam_trophy.class);
        assertEquals("silver", silver.getStringExtra("type"));
        assertFalse(silver.getBooleanExtra("diamond", true));
        assertTrue(a.isFinishing());
        // Robolectric only flags the finish, so the same screen's cells can still be clicked
        // afterwards.
        cell(a, "bronze_diamond").performClick();
        Intent bronze = started(a, Exam_trophy.class);
        assertEquals("bronze", bronze.getStringExtra("type"));
        assertTrue(bronze.getBooleanExtra("diamond", false));

        trophy("silver", 1);
        // A new screen picks up the newly stored silver trophy; gold then starts its exam with the
        // diamond extra present and false.
        Topics_new b = start("exam");
        cell(b, "gold").performClick();
        Intent gold = started(b, Exam_trophy.class);
        assertEquals("gold", gold.getStringExtra("type"));
        assertTrue(gold.hasExtra("diamond"));
        assertFalse(gold.getBooleanExtra("diamond", true));
    }

    @Test
    public void grammarOtherAppAndProfile() {
        trophy("bronze", 2);
        Topics_new a = start("exam");

        a.findViewById(R.id.imageAvatarMain).performClick();
        View p = shown();
        // With primer_accesso_popup_user unset, the avatar opens the new-user form; after ok the
        // value is 1, and tapping the name opens the summary instead.
        assertEquals(View.VISIBLE, p.findViewById(R.id.newUser).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.oldUser).getVisibility());
        // Avatar icons are found by name: icon_avatar_3 gives imagen_avatar_numero 3.
        p.findViewById(a.getResources().getIdentifier("icon_avatar_3", "id", a.getPackageName())).performClick();
        ((EditText) p.findViewById(R.id.text_name)).setText("Ana");
        p.findViewById(R.id.ok).performClick();
        assertEquals("Ana", prefs.getString("nombre_avatar", null));
        assertEquals(3, prefs.getInt("imagen_avatar_numero", 0));
        assertEquals(1, prefs.getInt("primer_accesso_popup_user", 0));
        assertEquals("Ana", label(a.getWindow().getDecorView(), R.id.avatarName));
        assertEquals(res("drawable", "icon_avatar_3"), image(a.getWindow().getDecorView(), R.id.imageAvatarMain));
        assertNull(shown());

        // then the summary: the diamond bronze trophy alone is 5 %
        a.findViewById(R.id.avatarName).performClick();
        p = shown();
        assertEquals(View.VISIBLE, p.findViewById(R.id.oldUser).getVisibility());
        assertEquals("Ana", label(p, R.id.textName_2));
        assertEquals("5%", label(p, R.id.text_percentage));
        assertEquals(res("drawable", "trophy_bronze_diamond"), image(p, R.id.imageDiamondsBronze));
        p.findViewById(R.id.imageClose).performClick();

        cell(a, "newapplink").performClick();
        shown().findViewById(R.id.new_app_link_go).performClick();
        Intent store = next(a);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The new-app link starts a VIEW intent aimed at the com.android.vending package.
        assertEquals("com.android.vending", store.getPackage());

        cell(a, "verbtenses").performClick();
        Intent grammar = started(a, Learn_Grammar.class);
        assertEquals("verbtenses", grammar.getStringExtra("type"));
        // A grammar cell starts Learn_Grammar directly from the click, with num 12.
        assertEquals("12", grammar.getStringExtra("num"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void coinButtonOpensTheCoinScreenAndTheCoinsAreReadAgain() {
        // market_coins 2 goes with an enabled coin button; num_monedas 4 is the count the coin
        // screen is expected to show.
        prefs.edit().putInt("market_coins", 2).putInt("num_monedas", 4).commit();
        ActivityController<Topics_new> controller = build(new Intent().putExtra("envio", "exam"));
        Topics_new a = controller.get();
        View button = a.findViewById(R.id.imageButton_monedas_topic);
        assertTrue(button.isEnabled());
        button.performClick();
        assertTrue(prefs.getBoolean("click_market_coins", false));
        Intent coins = started(a, Popup_market_coins.class);
        assertEquals("Topics_new", coins.getStringExtra("origin"));
        assertEquals("coins", coins.getStringExtra("click_coins_or_ayuda"));

        // The coin screen is built from the very intent the button started, so its extras are the
        // ones just checked.
        Popup_market_coins market = Robolectric.buildActivity(Popup_market_coins.class, coins).setup().get();
        assertEquals("4", label(market.getWindow().getDecorView(), R.id.market_coins_count));
        market.findViewById(R.id.market_coins_close).performClick();
        assertTrue(market.isFinishing());

        prefs.edit().putInt("num_monedas", 9).commit();
        // Pausing and resuming makes the screen read num_monedas again, so the header changes from
        // 4 to 9.
        controller.pause().resume();
        assertEquals("9", label(a.getWindow().getDecorView(), R.id.textStats_3));
    }

    @Test
    public void ratePromptEveryThirdHappyArrival() {
        // With MessageRate 2 and a count of 1, the first happy arrival raises num_accesos_contento
        // to 2 without a prompt; the next arrival resets it to 0 and shows the prompt.
        prefs.edit().putBoolean("rate_googlePlay", false).putInt("MessageRate", 2).putInt("num_accesos_contento", 1).commit();
        Intent happy = new Intent().putExtra("envio", "learn").putExtra("usuario_contento", true);
        // Only the popup matters here, so the screen itself is not kept; shown reads the
        // application's latest popup.
        build(happy);
        idle(1500);
        assertNull(shown());
        assertEquals(2, prefs.getInt("num_accesos_contento", 0));

        // third arrival: the prompt; closing it asks again later
        Topics_new a = build(happy).get();
        assertEquals(0, prefs.getInt("num_accesos_contento", -1));
        idle(1500);
        shown().findViewById(R.id.imageClose).performClick();
        assertFalse(prefs.getBoolean("rate_googlePlay", false));

        // 1-3 stars: feedback
        prefs.edit().putInt("num_accesos_contento", 2).commit();
        build(happy);
        idle(1500);
        View p = shown();
        p.findViewById(R.id.starBig2).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.edtComent).getVisibility());
        // Sending feedback sets rate_googlePlay, just as the store path does.
        p.findViewById(R.id.rateButton).performClick();
        assertTrue(prefs.getBoolean("rate_googlePlay", false));
        assertEquals(app.getString(R.string.thanks), ShadowToast.getTextOfLatestToast());

        // 4-5 stars: the store
        prefs.edit().putBoolean("rate_googlePlay", false).putInt("num_accesos_contento", 2).commit();
        // rate_googlePlay is cleared again, because while it is set the prompt does not show.
        Topics_new c = build(happy).get();
        idle(1500);
        p = shown();
        p.findViewById(R.id.starBig5).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.radio_group).getVisibility());
        // the old Topics prompt's buttons are not in this one
        assertNull(p.findViewById(R.id.button_rate));
        p.findViewById(R.id.button_submit).performClick();
        assertEquals("com.android.vending", next(c).getPackage());
        assertTrue(prefs.getBoolean("rate_googlePlay", false));
    }

    private Set<Integer> alarmDays() {
        Set<Integer> days = new HashSet<>();
        // Every alarm must wrap an intent for the receiver, with a day extra equal to the
        // PendingIntent's request code and a positive scheduledTime. The set keeps only the days,
        // so a repeated day counts once.
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(Notifications_AlarmReceiver.class.getName(), i.getComponent().getClassName());
            assertEquals(shadowOf(alarm.operation).getRequestCode(), i.getIntExtra("day", -1));
            assertTrue(i.getLongExtra("scheduledTime", 0) > 0);
            days.add(i.getIntExtra("day", -1));
        }
        return days;
    }

    @Test
    public void remindersAfterThePermissionForTheDaysOfTheRule() {
        Topics_new a = start("main");
        // The session flag is set on start. The permission request follows after a delay, and no
        // alarm exists until the permission is granted.
        assertTrue(prefs.getBoolean("notificaciones_programadas_sesion", false));
        idle(1000);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(prefs.getBoolean("NotificationRequested", false));
        assertEquals(new HashSet<Integer>(), alarmDays());
        // Answering the request with a grant schedules days 1, 3 and 7.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Set.of(1, 3, 7), alarmDays());

        // next session, permission held and notificaciones_extra 5: at once, five days
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Clearing the session flag makes the next screen act as a new session; with the
        // permission already held, it schedules without asking.
        prefs.edit().putBoolean("notificaciones_programadas_sesion", false).putInt("notificaciones_extra", 5).commit();
        start("main");
        assertEquals(Set.of(1, 2, 3, 5, 7), alarmDays());
    }

    @Test
    public void backGoesToMain() {
        Topics_new a = start("exam");
        // Both the system back and the on-screen back button start Main with envio topics, and the
        // screen finishes.
        a.onBackPressed();
        assertEquals("topics", started(a, Main.class).getStringExtra("envio"));
        assertTrue(a.isFinishing());
        Topics_new b = start("exam");
        b.findViewById(R.id.imageButton_back_topic).performClick();
        assertEquals("topics", started(b, Main.class).getStringExtra("envio"));
        assertTrue(b.isFinishing());
    }
}
