/*
 * Gives the Robolectric screen tests their shared steps, all on the current test's application:
 * preferences in MisPreferencias, the StatsDbHelper database, resource lookup by name, main-looper
 * time, and starting, pausing and answering screens. start keeps the controllers of the open
 * screen in a static list, tagged with the application they belong to. That list is what lets
 * pauseFor act on the last screen started, and lets a later start take the earlier screens down
 * first. answer and tapHelp both find the question fragment through question, then let 800 ms pass
 * before touching its views.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.quiz.GameListener;
import app.quiz.StatsDbHelper;

/** Steps the screen tests share: the clock, prefs, database, resources and answering a question. */
final class ScreenSteps {
    private ScreenSteps() {}

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return ctx().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    }

    /**
     * Runs the main-looper tasks that fall due within the given simulated time; this is how the
     * screens' posted delays elapse in a test.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Looks a resource up by name; Android returns 0 when nothing matches.
     */
    static int res(String type, String name) {
        return ctx().getResources().getIdentifier(name, type, ctx().getPackageName());
    }

    static String text(String name) {
        return ctx().getString(res("string", name));
    }

    static int drawableOf(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens a fresh helper on version 2 of db_LearnUSEnglish for each call and closes it whatever
     * happens. The result is the first column of the first row, so a query that returns no rows
     * fails.
     */
    static int dbInt(String sql, String arg) {
        StatsDbHelper helper = new StatsDbHelper(ctx(), "db_LearnUSEnglish", null, 2);
        try (Cursor c = helper.getReadableDatabase().rawQuery(sql, new String[]{arg})) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            helper.close();
        }
    }

    static void dbExec(String sql, Object... args) {
        StatsDbHelper helper = new StatsDbHelper(ctx(), "db_LearnUSEnglish", null, 2);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql, args);
        helper.close();
    }

    /**
     * Holds the controllers of the screens started by start, together with the application they
     * were started in.
     */
    private static final List<ActivityController<?>> open = new ArrayList<>();
    private static Context openIn;

    /** Starts a screen as the app does, after taking the previous one down as the system would. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // A new test brings a new application, so controllers left from an earlier test are
        // dropped without calling their lifecycle.
        if (openIn == ctx()) for (ActivityController<?> c : open) c.pause().stop().destroy();
        open.clear();
        openIn = ctx();
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        open.add(c);
        return c.get();
    }

    /** Leaves the screen last started for a while and comes back, as a player briefly leaving does. */
    static void pauseFor(long ms) {
        // Needs an earlier start; with the list empty the index is -1 and get throws.
        ActivityController<?> c = open.get(open.size() - 1);
        c.pause();
        idle(ms);
        c.resume();
    }

    static Intent intent(Class<?> screen, String type, String num) {
        Intent i = new Intent(ctx(), screen).putExtra("type", type);
        return num == null ? i : i.putExtra("num", num);
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void tapInPopup(int id) {
        popup().getContentView().findViewById(id).performClick();
        idle(100);
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static Fragment question(FragmentActivity a, int container) {
        // Lets pending fragment transactions run on the main looper before the fragment is looked
        // up.
        idle(10);
        return a.getSupportFragmentManager().findFragmentById(container);
    }

    /**
     * Answers the question on screen as a player does: taps the option whose tag is the asked word
     * (or another one), or spells the word on the letter buttons. A wrong spelling goes to the
     * host's slot, as the fragment reports it, then the host's delay to the next question passes.
     */
    static void answer(FragmentActivity a, int container, boolean right) {
        Fragment f = question(a, container);
        idle(800);
        int word = f.getArguments().getInt("num_word");
        // In an exam a writing question never shows the practice spell and clear icons.
        if (f instanceof WordGameFragment && !(a instanceof Minigames) && f.getView().findViewById(R.id.spellImageView).isShown()) {
            throw new AssertionError("spell icon shown in an exam");
        }
        List<View> views = new ArrayList<>();
        collect(f.getView(), views);
        View pick = null;
        for (View v : views) {
            // Keeps the last shown view with an Integer tag whose match against the asked word
            // equals right. So right picks the asked option, and wrong picks any other option.
            if (v.getTag() instanceof Integer && v.isShown() && (((Integer) v.getTag()) == word) == right) pick = v;
        }
        if (pick != null) {
            pick.performClick();
        } else if (!right || !spell(f.getView(), text(f.getArguments().getString("type") + word))) {
            if (right) ((GameListener) a).onNextQuestion(true);
            else ((GameListener) a).onAnswered(true);
        }
        idle(3500);
    }

    private static boolean spell(View root, String word) {
        List<View> used = new ArrayList<>();
        // Drops the spaces. Each letter takes a shown button C0 to C9 whose text is that letter
        // and that has not been used yet, so a repeated letter needs a second button. At the first
        // letter with no such button the method returns false, after the earlier taps have already
        // been made.
        for (char ch : word.replace(" ", "").toCharArray()) {
            View hit = null;
            for (int k = 0; k < 10 && hit == null; k++) {
                Button b = root.findViewById(res("id", "C" + k));
                if (b != null && b.isShown() && !used.contains(b) && b.getText().toString().equals(String.valueOf(ch))) hit = b;
            }
            if (hit == null) return false;
            used.add(hit);
            hit.performClick();
        }
        return true;
    }

    static void collect(View v, List<View> out) {
        // Adds each view before its children, depth first.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Taps the coin help of the question on screen, whichever fragment shows it. */
    static void tapHelp(FragmentActivity a, int container) {
        Fragment f = question(a, container);
        idle(800);
        // The first of these ids that is shown in the fragment wins; names missing from the
        // resources resolve to 0.
        for (String name : new String[]{"imageview_light", "hint_button", "botonAyuda", "helpImageView"}) {
            View v = f.getView().findViewById(res("id", name));
            if (v != null && v.isShown()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no help button in " + f);
    }
}
