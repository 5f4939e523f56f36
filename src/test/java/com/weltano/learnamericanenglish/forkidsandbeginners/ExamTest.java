/*
 * Plays Exam through the ScreenSteps helpers. It checks the counter, the heart and diamond icons,
 * the stars saved in Statistics, the rating counter in preferences, and the intent each popup
 * button starts. Each test opens several exams in a row, and stars and preferences written by
 * earlier exams stay, as the running total of my_num_estrellas_valoracion shows.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import static com.weltano.learnamericanenglish.forkidsandbeginners.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {

    private static Exam open(Intent intent) {
        return start(Exam.class, intent);
    }

    private static Exam open(String topic, boolean diamond) {
        // Every exam here opens with "15" as its word count.
        return open(intent(Exam.class, topic, "15").putExtra("diamond", diamond));
    }

    private static String counter(Exam exam) {
        return ((TextView) exam.findViewById(R.id.counterText)).getText().toString();
    }

    /** Answers the given number of questions, the first `wrong` of them wrongly. */
    private static void play(Exam exam, int questions, int wrong) {
        // q >= wrong is false for the first `wrong` questions, so wrong answers always come first.
        // With 8 and 1, question 0 is wrong and questions 1 to 7 are right.
        for (int q = 0; q < questions; q++) answer(exam, R.id.questionContainer, q >= wrong);
    }

    private static int star(int n, String topic) {
        // The column name is built from n, so n must be 1, 2 or 3.
        return dbInt("SELECT star" + n + " FROM Statistics WHERE topic=?", topic);
    }

    @Test
    public void normalExamSavesStarsByMistakesAndLeavesFromThePopup() {
        // 8 questions when num_preguntas is 1; one mistake fills one heart and earns two stars.
        prefs().edit().putInt("num_preguntas", 1).commit();
        Exam exam = open("color", false);
        // num_preguntas 1 gives 8 questions, and 0 below gives 10.
        assertEquals("0/8", counter(exam));
        play(exam, 8, 1);
        assertEquals("8/8", counter(exam));
        assertEquals(R.drawable.heart_filled, drawableOf(exam.findViewById(R.id.indicatorIcon1)));
        assertEquals(1, star(1, "color"));
        assertEquals(1, star(2, "color"));
        assertEquals(0, star(3, "color"));
        // The rating counter adds up across exams: it goes from 0 to 2 here, then to 5 after the
        // clean food exam.
        assertEquals(2, prefs().getInt("my_num_estrellas_valoracion", 0));
        idle(1000);
        assertTrue(popup().isShowing());
        // After a run with a mistake the popup hides continue, leaving exit as the way on.
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.continueButton).getVisibility());
        tapInPopup(R.id.exitButton);
        Intent back = next(exam);
        assertEquals(Topics_new.class.getName(), back.getComponent().getClassName());
        // The way back to Topics_new carries envio "exam" and usuario_contento true.
        assertEquals("exam", back.getStringExtra("envio"));
        assertTrue(back.getBooleanExtra("usuario_contento", false));

        // No mistake: three stars, and the popup's continue button starts the diamond exam.
        prefs().edit().putInt("num_preguntas", 0).commit();
        exam = open("food", false);
        play(exam, 10, 0);
        // A clean run sets star3, and the popup's continue reopens Exam with diamond true.
        assertEquals(1, star(3, "food"));
        assertEquals(5, prefs().getInt("my_num_estrellas_valoracion", 0));
        idle(1000);
        tapInPopup(R.id.continueButton);
        Intent diamond = next(exam);
        assertEquals(Exam.class.getName(), diamond.getComponent().getClassName());
        assertTrue(diamond.getBooleanExtra("diamond", false));
    }

    @Test
    public void threeMistakesFailAndTheRetryOffersTheStarHelp() {
        Exam exam = open("fruit", false);
        // Wrong answers also advance the counter, so it reads 3/10, and all three hearts are
        // filled.
        play(exam, 3, 3);
        assertEquals("3/10", counter(exam));
        for (int id : new int[]{R.id.indicatorIcon1, R.id.indicatorIcon2, R.id.indicatorIcon3}) {
            assertEquals(R.drawable.heart_filled, drawableOf(exam.findViewById(id)));
        }
        assertEquals(0, star(1, "fruit"));
        idle(1500);
        assertTrue(popup().isShowing());
        // escudo restarts the same exam with exam_fallo_respuesta_incorrecta. Reading diamond with
        // default true proves that extra is present and false.
        tapInPopup(R.id.escudo);
        Intent retry = next(exam);
        assertEquals(Exam.class.getName(), retry.getComponent().getClassName());
        assertTrue(retry.getBooleanExtra("exam_fallo_respuesta_incorrecta", false));
        assertFalse(retry.getBooleanExtra("diamond", true));

        // On the retry the second mistake offers the star help, which takes one mistake back.
        exam = open(retry);
        // On the retry, two wrong answers bring up timeHelpButton. Clicking it turns the second
        // heart to half.
        play(exam, 2, 2);
        ImageView help = exam.findViewById(R.id.timeHelpButton);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        assertEquals(R.drawable.heart_filled_half, drawableOf(exam.findViewById(R.id.indicatorIcon2)));
        // The 8 right answers finish the 10 questions, and the remaining mistake leaves star2 set
        // but not star3.
        play(exam, 8, 0);
        assertEquals(1, star(2, "fruit"));
        assertEquals(0, star(3, "fruit"));
    }

    @Test
    public void diamondExamHasOneLifeAndATimer() {
        // With diamond true the timer frame shows, and after 1.5 s it still reads above 50.
        Exam exam = open("color", true);
        idle(1500);
        assertEquals(View.VISIBLE, exam.findViewById(R.id.timerFrame).getVisibility());
        assertTrue(Integer.parseInt(((TextView) exam.findViewById(R.id.timerText)).getText().toString()) > 50);
        play(exam, 10, 0);
        // A clean diamond run writes 2 into star3, where a plain clean run wrote 1, and the rating
        // counter goes from 0 to 3.
        assertEquals(2, star(3, "color"));
        assertEquals(3, prefs().getInt("my_num_estrellas_valoracion", 0));
        idle(1000);
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.diamondLayout).getVisibility());

        // One wrong answer fails; the retry offers a second life.
        exam = open("food", true);
        // A single wrong answer ends a diamond exam.
        play(exam, 1, 1);
        idle(1500);
        tapInPopup(R.id.escudo);
        Intent retry = next(exam);
        assertTrue(retry.getBooleanExtra("diamond", false));
        assertTrue(retry.getBooleanExtra("diamond_fallo_respuesta_incorrecta", false));
        exam = open(retry);
        // lifeHelpButton shows on the retry. After using it, one wrong answer passes: the diamond
        // icon stays, resultType stays 0, and the counter moves to 1/10.
        ImageView life = exam.findViewById(R.id.lifeHelpButton);
        assertEquals(View.VISIBLE, life.getVisibility());
        life.performClick();
        play(exam, 1, 1);
        assertEquals(R.drawable.diamond, drawableOf(exam.findViewById(R.id.diamondIcon)));
        assertEquals(0, exam.resultType);
        assertEquals("1/10", counter(exam));

        // Running out of time fails; the retry offers 20 more seconds under the last 10.
        exam = open("fruit", true);
        // 64 s outruns a countdown that started above 50 s. It leaves 0 on the timer, a gray
        // diamond and the failure popup.
        idle(64000);
        assertEquals("0", ((TextView) exam.findViewById(R.id.timerText)).getText().toString());
        assertEquals(R.drawable.diamond_gray, drawableOf(exam.findViewById(R.id.diamondIcon)));
        assertTrue(popup().isShowing());
        tapInPopup(R.id.escudo);
        retry = next(exam);
        assertTrue(retry.getBooleanExtra("diamond_fallo_por_tiempo", false));
        exam = open(retry);
        idle(52000);
        ImageView time = exam.findViewById(R.id.timeHelpButton);
        assertEquals(View.VISIBLE, time.getVisibility());
        time.performClick();
        // Lets the click's update reach the timer text before it is read.
        idle(100);
        assertTrue(Integer.parseInt(((TextView) exam.findViewById(R.id.timerText)).getText().toString()) > 20);
        // Neither the timed-out fruit run nor its retry saves the diamond star.
        assertEquals(0, star(3, "fruit"));
    }

    @Test
    public void coinHelpCostsFiveCoins() {
        // 20 coins minus the 5-coin help leaves 15, both in preferences and in coinText, once 1 s
        // has let the charge show.
        prefs().edit().putInt("num_monedas", 20).commit();
        Exam exam = open("color", false);
        tapHelp(exam, R.id.questionContainer);
        idle(1000);
        assertEquals(15, prefs().getInt("num_monedas", 0));
        assertEquals("15", ((TextView) exam.findViewById(R.id.coinText)).getText().toString());
    }
}
