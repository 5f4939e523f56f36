/*
 * Plays Exam_trophy through ScreenSteps for bronze, silver and gold, both plain and diamond.
 * Before each answer, play reads the question fragment's arguments and requires a topic from the
 * trophy's pool and the trofeo flag. Results are read from the progress text, the trophy image,
 * the complete column of Trophy and the popup buttons. The question count depends on the trophy,
 * num_preguntas and diamond.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import static com.weltano.learnamericanenglish.forkidsandbeginners.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.quiz.GameConfig;

@RunWith(RobolectricTestRunner.class)
public class ExamTrophyTest {

    private static Exam_trophy open(Intent intent) {
        return start(Exam_trophy.class, intent);
    }

    private static Exam_trophy open(String trophy, boolean diamond) {
        // No word count is passed, because each question takes its topic from the pool.
        return open(intent(Exam_trophy.class, trophy, null).putExtra("diamond", diamond));
    }

    private static String progress(Exam_trophy exam) {
        return ((TextView) exam.findViewById(R.id.progress_text)).getText().toString();
    }

    private static int trophyImage(Exam_trophy exam) {
        return drawableOf(exam.findViewById(R.id.trophy_image));
    }

    /** Answers the given number of questions, the first `wrong` of them wrongly, checking each one's topic. */
    private static void play(Exam_trophy exam, int questions, int wrong, String[] pool) {
        List<String> topics = Arrays.asList(pool);
        for (int q = 0; q < questions; q++) {
            Bundle args = question(exam, R.id.main_question_container).getArguments();
            // The topic doubles as the failure message, so a stray topic names itself.
            assertTrue(args.getString("type"), topics.contains(args.getString("type")));
            assertTrue(args.getBoolean("trofeo"));
            answer(exam, R.id.main_question_container, q >= wrong);
        }
    }

    private static int complete(String trophy) {
        return dbInt("SELECT complete FROM Trophy WHERE trophy=?", trophy);
    }

    @Test
    public void bronzeWinIsSavedAndThePopupLeavesOrOffersDiamond() {
        // With num_preguntas 1, bronze asks 10 questions, all from firstCategories.
        prefs().edit().putInt("num_preguntas", 1).commit();
        Exam_trophy exam = open("bronze", false);
        assertEquals("0/10", progress(exam));
        assertEquals(res("drawable", "trophy_bronze"), trophyImage(exam));
        play(exam, 10, 0, GameConfig.firstCategories);
        // A plain win writes 1 to complete, and the diamond win in a later test writes 2.
        assertEquals(1, complete("bronze"));
        idle(1000);
        assertTrue(popup().isShowing());
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.popup_diamond_button).getVisibility());
        tapInPopup(R.id.popup_close);
        Intent back = next(exam);
        assertEquals(Topics_new.class.getName(), back.getComponent().getClassName());
        assertEquals("exam_trophy", back.getStringExtra("envio"));
        assertTrue(back.getBooleanExtra("usuario_contento", false));
        // The bronze win raised the rating counter from 0 to 3.
        assertEquals(3, prefs().getInt("my_num_estrellas_valoracion", 0));

        exam = open("bronze", false);
        play(exam, 10, 0, GameConfig.firstCategories);
        idle(1000);
        // After a plain win, popup_diamond_button reopens Exam_trophy on the same trophy with
        // diamond true.
        tapInPopup(R.id.popup_diamond_button);
        Intent diamond = next(exam);
        assertEquals(Exam_trophy.class.getName(), diamond.getComponent().getClassName());
        assertEquals("bronze", diamond.getStringExtra("type"));
        assertTrue(diamond.getBooleanExtra("diamond", false));
    }

    @Test
    public void silverHasOneLifeAndTheRetryOffersASecond() {
        // num_preguntas 2 gives silver 20 questions. One wrong answer fails it and greys the
        // trophy.
        prefs().edit().putInt("num_preguntas", 2).commit();
        Exam_trophy exam = open("silver", false);
        assertEquals("0/20", progress(exam));
        play(exam, 1, 1, GameConfig.allCategories);
        assertEquals(res("drawable", "trophy_silver_grey"), trophyImage(exam));
        assertEquals(0, complete("silver"));
        idle(1500);
        // popup_reload restarts with fallo_respuesta_incorrecta. Reading diamond with default true
        // proves that extra is present and false.
        tapInPopup(R.id.popup_reload);
        Intent retry = next(exam);
        assertEquals("silver", retry.getStringExtra("type"));
        assertTrue(retry.getBooleanExtra("fallo_respuesta_incorrecta", false));
        assertFalse(retry.getBooleanExtra("diamond", true));

        exam = open(retry);
        ImageView life = exam.findViewById(R.id.extra_life_image);
        assertEquals(View.VISIBLE, life.getVisibility());
        // extra_life_image swaps in the extralife trophy and absorbs exactly one wrong answer.
        // After that answer, endState stays 0 and progress reads 1/20; the next wrong answer sets
        // endState to 1.
        life.performClick();
        assertEquals(res("drawable", "trophy_silver_extralife"), trophyImage(exam));
        play(exam, 1, 1, GameConfig.allCategories);
        assertEquals("1/20", progress(exam));
        assertEquals(0, exam.endState);
        play(exam, 1, 1, GameConfig.allCategories);
        assertEquals(1, exam.endState);
    }

    @Test
    public void diamondTrophyRacesTheClock() {
        Exam_trophy exam = open("gold", true);
        idle(1500);
        // The gold diamond run has 50 questions drawn from allCategoriesWithRooms, and after 1.5 s
        // its countdown is still above 190.
        assertEquals("0/50", progress(exam));
        assertTrue(Integer.parseInt(((TextView) exam.findViewById(R.id.number_countdown)).getText().toString()) > 190);
        play(exam, 1, 0, GameConfig.allCategoriesWithRooms);

        exam = open("bronze", true);
        assertEquals(res("drawable", "trophy_bronze_diamond"), trophyImage(exam));
        // The bronze diamond run asks 15 questions, and winning writes 2 into complete.
        play(exam, 15, 0, GameConfig.firstCategories);
        assertEquals(2, complete("bronze"));
        idle(1000);
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.popup_success_layout).getVisibility());

        // Running out of time fails; the retry offers 20 more seconds under the last 10.
        exam = open("silver", true);
        // 104 s outruns the silver diamond countdown, leaving endState 1 and the grey diamond
        // image.
        idle(104000);
        assertEquals(1, exam.endState);
        assertEquals(res("drawable", "trophy_silver_diamond_grey"), trophyImage(exam));
        tapInPopup(R.id.popup_reload);
        Intent retry = next(exam);
        assertTrue(retry.getBooleanExtra("diamond", false));
        assertTrue(retry.getBooleanExtra("fallo_por_tiempo", false));
        exam = open(retry);
        // 92 s into the retry the timer bubble shows, and 100 ms after the click the countdown
        // reads above 20.
        idle(92000);
        ImageView bubble = exam.findViewById(R.id.timer_image_bubble);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        bubble.performClick();
        idle(100);
        assertTrue(Integer.parseInt(((TextView) exam.findViewById(R.id.number_countdown)).getText().toString()) > 20);
        // Bronze keeps the 2 from this test's diamond win, while silver, never won, stays 0.
        assertEquals(2, complete("bronze"));
        assertEquals(0, complete("silver"));
    }

    @Test
    public void coinHelpCostsFiveCoins() {
        // 12 coins minus the 5-coin help leaves 7, both in the preference and in text_coins.
        prefs().edit().putInt("num_monedas", 12).commit();
        Exam_trophy exam = open("bronze", false);
        tapHelp(exam, R.id.main_question_container);
        idle(1000);
        assertEquals(7, prefs().getInt("num_monedas", 0));
        assertEquals("7", ((TextView) exam.findViewById(R.id.text_coins)).getText().toString());
    }
}
