/*
 * Checks calculateFontSize at a width of 1000. Each screen name has its own factor, and a short
 * word gets factor × width × 1.1. Long single words shrink, while spaces and a shown article do
 * not count against the size.
 */
package app.quiz;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextSizeCalculatorTest {
    /**
     * A fresh TextView for each call means no text or size carries over between cases.
     */
    private static float size(String text, String screen, boolean withArticle) {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText(text);
        return TextSizeCalculator.calculateFontSize(1000, view, screen, withArticle);
    }

    @Test
    public void shortWordGetsEachScreensLargestSize() {
        String[] screens = {"Topics", "Learn", "Minigame_1_fragment", "Minigame_4_fragment", "Minigame_2_fragment",
                "Minigame_3_fragment", "traduction_2columnas", "traduction_3columnas"};
        double[] factors = {0.035, 0.035, 0.021, 0.021, 0.05, 0.023, 0.018, 0.032};
        for (int i = 0; i < screens.length; i++) {
            // For example, Learn expects 0.035 × 1000 × 1.1 = 38.5.
            assertEquals(screens[i], factors[i] * 1000 * 1.1, size("cat", screens[i], false), 0.01);
        }
    }

    @Test
    public void longWordShrinksButTwoWordLabelDoesNot() {
        // The 17-letter word drops Learn from 38.5 to 0.0251 × 1100 ≈ 27.61. The same letters
        // split by a space keep 38.5.
        assertEquals(0.0251 * 1100, size("extraterrestrials", "Learn", false), 0.01);
        assertEquals(0.035 * 1100, size("extra terrestrials", "Learn", false), 0.01);
    }

    @Test
    public void shownArticleIsNotCounted() {
        // With withArticle true, "the grasshopper" sizes like "grasshopper" alone: 0.0335 × 1100 =
        // 36.85.
        assertEquals(size("grasshopper", "Learn", false), size("the grasshopper", "Learn", true), 0.001);
        assertEquals(0.0335 * 1100, size("grasshopper", "Learn", false), 0.01);
    }
}
