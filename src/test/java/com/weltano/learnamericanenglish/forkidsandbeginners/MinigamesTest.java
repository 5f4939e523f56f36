/*
 * Robolectric tests that play the practice minigames by tapping until the result popup appears:
 * listening (minigame 1), memory (4) and writing (5) in Minigames, and reading in Minigame_2, all
 * on the pet topic with 9 words. The helpers resolve views and resources by name, read source
 * drawable ids, and read which sounds a SoundPool played. The word being asked is found by
 * scanning the sounds pet1 to pet9 after clearPlayed. Every round end is checked alike: coins go
 * from 20 to 30, the topic's check key becomes 1, and a popup shows whose buttons lead on. The
 * pause tests check that a right answer or goal just before a pause still counts on return.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import app.quiz.MinigameFragment;
import app.quiz.QuestionFragment;

/** Practice rounds of the four minigames, played by tapping, up to the result popup. */
@RunWith(RobolectricTestRunner.class)
public class MinigamesTest {

    private static final String TOPIC = "pet";
    /**
     * Matches the num extra, so the words in use are pet1 to pet9.
     */
    private static final int NUM = 9;

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        // The tests read back keys the screens write here, so they rely on this file name.
        return app.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    }

    private static Intent intent(Class<?> screen, String minigame) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("type", TOPIC);
        intent.putExtra("num", String.valueOf(NUM));
        // Minigame_2 is started without the extra, while the Minigames tests always pass one to
        // pick the game.
        if (minigame != null) {
            intent.putExtra("minigame", minigame);
        }
        return intent;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int res(String name, String type) {
        // getIdentifier returns 0 when no resource has that name, so a wrong name shows up as id 0
        // and the lookups then fail.
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private <T extends View> T view(Activity a, String id) {
        // Views are looked up by id name, so numbered ids such as text_card3 or C7 can be built in
        // loops.
        return a.findViewById(res(id, "id"));
    }

    private static int drawn(View v) {
        // The resource id the background was made from, for example shape_green_correct, which is
        // how card states are compared.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static int image(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static boolean played(SoundPool pool, int resId) {
        return shadowOf(pool).wasResourcePlayed(resId);
    }

    /** The word whose sound was played since the last clearPlayed, or 0. */
    private int playedWord(SoundPool pool) {
        // If several word sounds were played, the highest number wins, so callers clear the pool
        // after each read to leave one candidate.
        int word = 0;
        for (int n = 1; n <= NUM; n++) {
            if (played(pool, res(TOPIC + n, "raw"))) {
                word = n;
            }
        }
        return word;
    }

    private String word(int n) {
        return app.getString(res(TOPIC + n, "string"));
    }

    /** Reward, check key and result popup at the end of a round; returns the popup. */
    private PopupWindow assertRoundEnd(Minigames a, String checkKey) {
        // Each round end pays 10 coins on top of the 20 seeded before the game, giving 30 in both
        // the pref and the label.
        assertEquals(30, prefs().getInt("num_monedas", 0));
        assertEquals("30", ((TextView) view(a, "coins_num")).getText().toString());
        assertTrue(played(a.soundPool, R.raw.sound_minigame_coin));
        // The key is the topic plus the game's suffix, for example petlistening_check.
        assertEquals(1, prefs().getInt(TOPIC + checkKey, 0));
        // The latest popup shown anywhere in the app is taken to be the result popup.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    private static void tap(PopupWindow popup, String id, Application app) {
        // The id is resolved by name inside the popup's content view, not the activity.
        popup.getContentView().findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName())).performClick();
    }

    @Test
    public void listeningRightCardCountsWrongCardShakesAndRetries() {
        // With num_preguntas at 2 the listening round has six questions, shown as 0/6 at the
        // start.
        prefs().edit().putInt("num_preguntas", 2).putInt("num_monedas", 20).commit();
        Minigames a = Robolectric.buildActivity(Minigames.class, intent(Minigames.class, "1")).setup().get();
        TextView progress = view(a, "progress_text");
        assertEquals("0/6", progress.getText().toString());
        // Starts at 1, so the first round must not be the plain layout, and each later round must
        // differ from the one before. The layouts are 2, words hidden as underscores, and 3,
        // pictures hidden.
        int previousDifficulty = 1;
        for (int round = 1; round <= 6; round++) {
            // 1600 ms lets the round's word sound play before it is read. The card whose tag
            // equals that word number is the right one.
            idle(1600);
            int word = playedWord(a.soundPool);
            assertTrue(word > 0);
            shadowOf(a.soundPool).clearPlayed();
            LinearLayout right = null;
            LinearLayout wrong = null;
            int difficulty = 1;
            for (int card = 1; card <= 4; card++) {
                LinearLayout layout = view(a, "linearLayout_card" + card);
                if ((int) layout.getTag() == word) {
                    right = layout;
                } else {
                    wrong = layout;
                }
                // Any one card shows which layout the round uses. If neither case holds, the
                // layout is the plain one.
                if (((TextView) view(a, "text_card" + card)).getText().toString().equals("_ _ _ _ _ _")) {
                    difficulty = 2;
                } else if (image(view(a, "imageview_card" + card)) == R.drawable.picture_hidden) {
                    difficulty = 3;
                }
            }
            assertNotEquals(previousDifficulty, difficulty);
            previousDifficulty = difficulty;

            // A wrong tap turns the card red, starts an animation on it, plays the wrong sound and
            // disables the right card. The right card is enabled again by 400 ms, when the wrong
            // card is grey once more.
            wrong.performClick();
            assertEquals(R.drawable.shape_red_incorrect, drawn(wrong));
            assertNotNull(wrong.getAnimation());
            assertTrue(played(a.soundPool, R.raw.sound_minigame_wrong));
            assertFalse(right.isEnabled());
            idle(400);
            assertTrue(right.isEnabled());
            assertEquals(R.drawable.shape_square_grey, drawn(wrong));

            right.performClick();
            assertEquals(R.drawable.shape_green_correct, drawn(right));
            assertTrue(played(a.soundPool, R.raw.sound_minigame_correct));
            assertEquals(round + "/6", progress.getText().toString());
            // The right tap reveals the card fully: the text child holds the word and the picture
            // child is no longer hidden, whatever the round's layout.
            TextView rightText = (TextView) right.getChildAt(1);
            assertTrue(rightText.getText().toString().contains(word(word)));
            assertNotEquals(R.drawable.picture_hidden, image((ImageView) right.getChildAt(0)));
            // 2000 ms before the next round. After the sixth round the popup gets a further 1500
            // ms.
            idle(2000);
        }
        idle(1500);
        PopupWindow popup = assertRoundEnd(a, "listening_check");
        // close_button5 leads to the topic list with usuario_contento true.
        tap(popup, "close_button5", app);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Topics_new.class.getName(), next.getComponent().getClassName());
        assertEquals("minigames", next.getStringExtra("envio"));
        assertTrue(next.getBooleanExtra("usuario_contento", false));
    }

    /** The memory cards of the current deal still in play: images first, then words. */
    private View find(Minigames a, String kind, Object tag, boolean sameTag) {
        // Twelve slots per kind, iv0 to iv11 and tv0 to tv11. A card counts when visible and
        // clickable. sameTag chooses a card whose tag equals the given one, or one whose tag
        // differs.
        for (int i = 0; i < 12; i++) {
            View v = view(a, kind + i);
            if (v.getVisibility() == View.VISIBLE && v.isClickable() && v.getTag().equals(tag) == sameTag) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void memoryPairsStayMatchedMismatchesResetAndTwoDealsMakeTheGoal() {
        prefs().edit().putInt("num_monedas", 20).commit();
        // No num_preguntas is written here, and the goal shows as 0/12.
        Minigames a = Robolectric.buildActivity(Minigames.class, intent(Minigames.class, "4")).setup().get();
        TextView progress = view(a, "progress_text");
        assertEquals("0/12", progress.getText().toString());
        // Twelve matches in two deals of six pairs.
        for (int match = 1; match <= 12; match++) {
            if (match == 7) {
                // The second deal of six pairs replaces the cleared first one.
                for (int i = 0; i < 12; i++) {
                    // Each slot shows either its picture or its text, so whichever is visible is
                    // checked for full alpha and clickability.
                    View slot = view(a, "iv" + i).getVisibility() == View.VISIBLE ? view(a, "iv" + i) : view(a, "tv" + i);
                    assertEquals(1f, slot.getAlpha(), 0f);
                    assertTrue(slot.isClickable());
                }
            }
            View picture = null;
            for (int i = 0; i < 12 && picture == null; i++) {
                View v = view(a, "iv" + i);
                if (v.getVisibility() == View.VISIBLE && v.isClickable()) {
                    picture = v;
                }
            }
            // A differing text card still in play is used to make a mismatch first. The last pair
            // of a deal has none left, so it skips this.
            View other = find(a, "tv", picture.getTag(), false);
            if (other != null) {
                picture.performClick();
                other.performClick();
                assertEquals(R.drawable.shape_red_incorrect, drawn(picture));
                assertEquals(R.drawable.shape_red_incorrect, drawn(other));
                assertTrue(played(a.soundPool, R.raw.sound_minigame_wrong));
                // After 500 ms the mismatched pair gets its colours back, grey for the picture and
                // orange for the word, and stays tappable.
                idle(500);
                assertEquals(R.drawable.shape_square_grey, drawn(picture));
                assertEquals(R.drawable.shape_square_orange, drawn(other));
                assertTrue(other.isEnabled());
            }
            View text = find(a, "tv", picture.getTag(), true);
            shadowOf(a.soundPool).clearPlayed();
            // Here the text is tapped first and the picture second, the reverse of the mismatch
            // above, so both tap orders are exercised.
            text.performClick();
            picture.performClick();
            assertEquals(R.drawable.shape_green_correct, drawn(text));
            assertTrue(played(a.soundPool, R.raw.sound_minigame_correct));
            assertEquals(match + "/12", progress.getText().toString());
            idle(500);
            // The word's sound plays 500 ms after the match. A second later the picture has faded
            // to 0.2 alpha and the text is no longer clickable.
            assertTrue(played(a.soundPool, res(TOPIC + picture.getTag(), "raw")));
            idle(1000);
            assertEquals(0.2f, picture.getAlpha(), 0f);
            assertFalse(text.isClickable());
            idle(500);
        }
        // After the twelfth match the popup gets 3000 ms. Its vocabulary_img button goes back to
        // Learn on the same topic.
        idle(3000);
        PopupWindow popup = assertRoundEnd(a, "memory_check");
        tap(popup, "vocabulary_img", app);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Learn.class.getName(), next.getComponent().getClassName());
        assertEquals(TOPIC, next.getStringExtra("type"));
    }

    private Button slot(Minigames a, String letter) {
        // The ten letter slots are C0 to C9. Returns the first slot showing the letter, or null
        // when none does.
        for (int i = 0; i < 10; i++) {
            Button b = view(a, "C" + i);
            if (b.getText().toString().equals(letter)) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void writingFillsTheBoardFromTheSlotsAndChecksTheWord() {
        prefs().edit().putInt("num_preguntas", 2).putInt("num_monedas", 20).commit();
        Minigames a = Robolectric.buildActivity(Minigames.class, intent(Minigames.class, "5")).setup().get();
        TextView progress = view(a, "progress_text");
        TextView label = view(a, "wordLabel");
        // L0 is the first of the sixteen board cells, L0 to L15. Its background shows the board's
        // state.
        Button firstCell = view(a, "L0");
        for (int round = 1; round <= 6; round++) {
            idle(1000);
            int n = playedWord(a.soundPool);
            assertTrue(n > 0);
            shadowOf(a.soundPool).clearPlayed();
            String word = word(n);
            // Spaces are not spelled, so only the letters are placed.
            String letters = word.replace(" ", "");
            // The word's letters are on the slots, the rest of the ten slots hold other letters.
            StringBuilder slots = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                slots.append(((Button) view(a, "C" + i)).getText());
            }
            // Each slot holds exactly one character.
            assertEquals(10, slots.length());
            for (char c : letters.toCharArray()) {
                int at = slots.indexOf(String.valueOf(c));
                assertTrue(at >= 0);
                // Removing each used letter means a word with two equal letters needs two slots
                // showing that letter.
                slots.deleteCharAt(at);
            }
            if (round == 1) {
                // Spell help shows the word letter by letter; clear empties it.
                ImageView spell = view(a, "spellImageView");
                spell.performClick();
                spell.performClick();
                // Two spell taps show the first two letters, each followed by a space.
                assertEquals(word.charAt(0) + " " + word.charAt(1) + " ", label.getText().toString());
                ((ImageView) view(a, "clearImageView")).performClick();
                assertEquals("", label.getText().toString());
                spell.performClick();
                assertEquals(word.charAt(0) + " ", label.getText().toString());

                // A tapped slot fills the next cell, a tapped cell gives the letter back.
                Button first = slot(a, String.valueOf(letters.charAt(0)));
                first.performClick();
                assertEquals(String.valueOf(letters.charAt(0)), firstCell.getText().toString());
                assertEquals("", first.getText().toString());
                // The board cell gives its letter back to the same slot it came from.
                firstCell.performClick();
                assertEquals("", firstCell.getText().toString());
                assertEquals(String.valueOf(letters.charAt(0)), first.getText().toString());

                // A wrong word is marked, then its colours are cleared and its letters stay.
                for (int i = 0; i < 10; i++) {
                    Button b = view(a, "C" + i);
                    if (!b.getText().toString().equals(String.valueOf(letters.charAt(0)))) {
                        b.performClick();
                        break;
                    }
                }
                for (int placed = 1; placed < letters.length(); placed++) {
                    for (int i = 0; i < 10; i++) {
                        Button b = view(a, "C" + i);
                        if (b.getText().length() > 0) {
                            b.performClick();
                            break;
                        }
                    }
                }
                assertEquals(R.drawable.shape_red_incorrect_minigame5, drawn(firstCell));
                assertTrue(played(a.soundPool, R.raw.sound_minigame_wrong));
                // The wrong word leaves progress at 0/6.
                assertEquals("0/6", progress.getText().toString());
                idle(500);
                assertEquals(R.drawable.shape_square_grey_small, drawn(firstCell));
                // The cell still holds a letter after the colours clear.
                assertNotEquals("", firstCell.getText().toString());
                // Tapping all sixteen cells hands every letter back to the slots, which empties
                // the board for the real attempt.
                for (int i = 0; i < 16; i++) {
                    view(a, "L" + i).performClick();
                }
                assertEquals("", firstCell.getText().toString());
            }
            for (char c : letters.toCharArray()) {
                // slot takes the first slot showing each letter. Used slots are blank, so a
                // repeated letter is taken from the next slot that holds it.
                slot(a, String.valueOf(c)).performClick();
            }
            assertEquals(R.drawable.shape_green_correct_minigame5, drawn(firstCell));
            assertTrue(played(a.soundPool, R.raw.sound_minigame_correct));
            assertEquals(round + "/6", progress.getText().toString());
            // Once solved, the label shows the article string, a space, then the word.
            assertEquals(app.getString(res(TOPIC + n + "_art", "string")) + " " + word, label.getText().toString());
            idle(2000);
        }
        idle(3500);
        PopupWindow popup = assertRoundEnd(a, "writing_check");
        // reading_img opens Minigame_2 with the same num extra.
        tap(popup, "reading_img", app);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Minigame_2.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(NUM), next.getStringExtra("num"));
    }

    @Test
    public void readingPicksPictureForWordAndWordForPicture() {
        prefs().edit().putInt("num_preguntas", 2).putInt("num_monedas", 20).commit();
        Minigame_2 a = Robolectric.buildActivity(Minigame_2.class, intent(Minigame_2.class, null)).setup().get();
        TextView progress = view(a, "progress_text");
        assertEquals("0/6", progress.getText().toString());
        for (int q = 1; q <= 6; q++) {
            idle(1000);
            // Each question is a fragment in fragment_container. num_word in its arguments is the
            // word asked, and the option whose tag matches it is the right answer.
            Fragment question = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            int word = question.getArguments().getInt("num_word");
            String[] options;
            // Odd questions ask for the picture of a word shown as text. Even ones show the
            // picture and ask for the word.
            if (q % 2 == 1) {
                assertTrue(question instanceof MinigameFragment);
                assertTrue(((TextView) view(a, "question")).getText().toString().contains(word(word)));
                options = new String[] {"option1_layout", "option2_layout", "option3_layout", "option4_layout"};
            } else {
                assertTrue(question instanceof QuestionFragment);
                assertEquals(res(TOPIC + word, "drawable"), image(view(a, "picture")));
                options = new String[] {"optionA", "optionB", "optionC", "optionD"};
            }
            View right = null;
            View wrong = null;
            for (String id : options) {
                View option = view(a, id);
                // isShown leaves out options that are not on screen.
                if (option.isShown()) {
                    if ((int) option.getTag() == word) {
                        right = option;
                    } else {
                        wrong = option;
                    }
                }
            }
            // A wrong tap marks the option red with the wrong sound. By 400 ms the right option is
            // enabled again.
            wrong.performClick();
            assertEquals(R.drawable.shape_red_incorrect, drawn(wrong));
            assertTrue(played(a.soundPool, R.raw.sound_minigame_wrong));
            idle(400);
            assertTrue(right.isEnabled());
            right.performClick();
            assertEquals(R.drawable.shape_green_correct, drawn(right));
            idle(500);
            // The word's sound and the new progress are both checked 500 ms after the right tap.
            assertTrue(played(a.soundPool, res(TOPIC + word, "raw")));
            assertEquals(q + "/6", progress.getText().toString());
        }
        idle(3000);
        PopupWindow popup = assertRoundEnd(a, "reading_check");
        boolean logged = false;
        // The round end also logs minijuego_finish name=minigame_2 under the FirebaseAnalytics
        // tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            logged |= item.msg.equals("minijuego_finish name=minigame_2");
        }
        assertTrue(logged);
        // plaqueta1 opens the plain Exam, with diamond false.
        tap(popup, "plaqueta1", app);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Exam.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("diamond", true));
    }

    /** The shown option of the question on screen whose tag is the asked word. */
    private static View rightOption(Fragment question) {
        // ScreenSteps.collect fills the list with views from the fragment's root. The asked number
        // is boxed as Integer so equals can match the Integer tags.
        java.util.List<View> views = new java.util.ArrayList<>();
        ScreenSteps.collect(question.getView(), views);
        for (View v : views) {
            if (v.isShown() && Integer.valueOf(question.getArguments().getInt("num_word")).equals(v.getTag())) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void readingRightAnswerJustBeforeAPauseCountsOnReturn() {
        prefs().edit().putInt("num_preguntas", 2).commit();
        Minigame_2 a = ScreenSteps.start(Minigame_2.class, intent(Minigame_2.class, null));
        // The first question picks a picture (MinigameFragment), the second a word (QuestionFragment).
        for (int q = 1; q <= 2; q++) {
            idle(1000);
            // The right answer is tapped and a 1000 ms pause follows at once. After a short idle
            // on return, progress has still moved on.
            rightOption(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).performClick();
            ScreenSteps.pauseFor(1000);
            idle(100);
            assertEquals(q + "/6", ((TextView) view(a, "progress_text")).getText().toString());
        }
    }

    @Test
    public void goalReachedJustBeforeAPauseStillPaysAndMarksOnReturn() {
        prefs().edit().putInt("num_preguntas", 2).putInt("num_monedas", 20).commit();
        Minigames a = ScreenSteps.start(Minigames.class, intent(Minigames.class, "1"));
        for (int round = 1; round <= 6; round++) {
            // The first round needs 1600 ms for its sound. Later rounds wait 3600 ms, which
            // includes the 2000 ms gap after the previous answer.
            idle(round == 1 ? 1600 : 3600);
            int word = playedWord(a.soundPool);
            shadowOf(a.soundPool).clearPlayed();
            for (int card = 1; card <= 4; card++) {
                LinearLayout layout = view(a, "linearLayout_card" + card);
                if ((int) layout.getTag() == word) {
                    layout.performClick();
                    break;
                }
            }
        }
        // The last answer is followed straight away by the pause, and the reward and popup are
        // checked only after the return.
        ScreenSteps.pauseFor(3000);
        idle(2000);
        assertRoundEnd(a, "listening_check");

        // Coins are reseeded to 20 so each game's end again expects 30.
        prefs().edit().putInt("num_monedas", 20).commit();
        a = ScreenSteps.start(Minigames.class, intent(Minigames.class, "4"));
        for (int match = 1; match <= 6; match++) {
            // A null tag with sameTag false matches any picture still in play, since no tag equals
            // null.
            View picture = find(a, "iv", null, false);
            find(a, "tv", picture.getTag(), true).performClick();
            picture.performClick();
            // Six matches reach the goal here. The last wait is 1600 ms instead of 2000, so the
            // pause starts just before the round end.
            idle(match < 6 ? 2000 : 1600);
        }
        ScreenSteps.pauseFor(3000);
        idle(2000);
        assertRoundEnd(a, "memory_check");

        prefs().edit().putInt("num_monedas", 20).commit();
        a = ScreenSteps.start(Minigames.class, intent(Minigames.class, "5"));
        for (int round = 1; round <= 6; round++) {
            idle(1000);
            int n = playedWord(a.soundPool);
            shadowOf(a.soundPool).clearPlayed();
            for (char c : word(n).replace(" ", "").toCharArray()) {
                slot(a, String.valueOf(c)).performClick();
            }
            // The sixth wait is 2100 ms, then the pause, then the end is checked after return.
            idle(round < 6 ? 2000 : 2100);
        }
        ScreenSteps.pauseFor(3000);
        idle(2000);
        assertRoundEnd(a, "writing_check");
    }

    @Test
    public void backGoesToTheTopicScreen() {
        Minigames a = Robolectric.buildActivity(Minigames.class, intent(Minigames.class, "1")).setup().get();
        ((View) view(a, "btn_back")).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Topics_new.class.getName(), next.getComponent().getClassName());
        assertEquals("minigames", next.getStringExtra("envio"));
        // The back button leaves without usuario_contento, unlike the popup's close, and finishes
        // the activity.
        assertFalse(next.hasExtra("usuario_contento"));
        assertTrue(a.isFinishing());

        // With tematicas_locked 2, system back from the reading game leads to Topics_new_2025.
        prefs().edit().putInt("tematicas_locked", 2).commit();
        Minigame_2 reading = Robolectric.buildActivity(Minigame_2.class, intent(Minigame_2.class, null)).setup().get();
        reading.onBackPressed();
        next = shadowOf(reading).getNextStartedActivity();
        assertEquals(Topics_new_2025.class.getName(), next.getComponent().getClassName());
        assertEquals("minigames", next.getStringExtra("envio"));
    }
}
