/*
 * Walks GameConfig's topic arrays and, for each topic, checks through Resources.getIdentifier that
 * every index from 0 through that topic's limit has a string, an _art string, a drawable and a raw
 * resource. It then requires at least one word from index 1 up that Exam can pick. A second pass
 * checks the verbtenses resources named in the first three columns of categoryTable, each bounded
 * by the thresholdTable cell at the same row and column.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.quiz.GameConfig;

/** Every word name the screens build from GameConfig (topic + n, n = 0..N) resolves to a resource. */
@RunWith(RobolectricTestRunner.class)
public class WordDataTest {

    /**
     * Both come from the Robolectric application, so lookups see the app's merged resources under
     * its own package name.
     */
    private final Resources res = RuntimeEnvironment.getApplication().getResources();
    private final String pkg = RuntimeEnvironment.getApplication().getPackageName();

    /**
     * getIdentifier gives 0 for a missing name, which fails the test; the message puts the type
     * before the name, e.g. "raw verbtenses4".
     */
    private void assertExists(String name, String type) {
        assertNotEquals(type + " " + name, 0, res.getIdentifier(name, type, pkg));
    }

    @Test
    public void everyTopicWordAndVerbTenseResolves() {
        // allLimitsWithRooms is read at the same index t, so it must have at least as many entries
        // as the topic array, in the same order.
        for (int t = 0; t < GameConfig.allCategoriesWithRooms.length; t++) {
            String topic = GameConfig.allCategoriesWithRooms[t];
            int playable = 0;
            // The limit is inclusive: a limit of "12" checks thirteen names, n = 0 to 12. A limit
            // that is not a number throws NumberFormatException.
            for (int n = 0; n <= Integer.parseInt(GameConfig.allLimitsWithRooms[t]); n++) {
                assertExists(topic + n, "string");
                assertExists(topic + n + "_art", "string");
                assertExists(topic + n, "drawable");
                assertExists(topic + n, "raw");
                // The string assert above has already failed the test if this id were 0, so
                // getString always gets a resolved id.
                String word = res.getString(res.getIdentifier(topic + n, "string", pkg));
                // Exam picks words of at most 10 characters and one space, and loops forever without one.
                if (n > 0 && word.length() <= 10 && word.indexOf(' ') == word.lastIndexOf(' ')) playable++;
            }
            // Index 0 never counts. A word with no space gives -1 from both indexOf and
            // lastIndexOf and counts; a word with two spaces gives different indexes and does not.
            assertTrue(topic, playable > 0);
        }
        // Learn_Grammar gets "verbtenses" with its count from the topic tables; Topics shows drawable verbtenses0.
        for (int row = 0; row < GameConfig.categoryTable.length; row++) {
            // Only columns 0 to 2 are searched, so every row needs at least three entries, and a
            // verbtenses cell past them goes unchecked.
            for (int col = 0; col < 3; col++) {
                if (!GameConfig.categoryTable[row][col].equals("verbtenses")) continue;
                // The bound is inclusive, as above; these names need no _art string.
                for (int n = 0; n <= Integer.parseInt(GameConfig.thresholdTable[row][col]); n++) {
                    assertExists("verbtenses" + n, "string");
                    assertExists("verbtenses" + n, "drawable");
                    assertExists("verbtenses" + n, "raw");
                }
            }
        }
    }
}
