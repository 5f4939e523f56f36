/*
 * Builds two parallel arrays once, when the class loads. topicNames[k] and topicNums[k] come from
 * the same cell of categoryTable and thresholdTable, so an index in one always matches the same
 * index in the other.
 */
package util;

import java.util.ArrayList;

import app.quiz.GameConfig;

/**
 * Data of the older topic grid (Topics): GameConfig.categoryTable and thresholdTable flattened
 * cell by cell into one 3-column list. The level header rows are left out and the diamond trophy
 * cells become vacio1 placeholders, since that grid draws neither. Lock lists: the level-2 topics
 * wait for the bronze trophy, the level-3 topics for the silver one.
 */
public class TopicData {

    public static String[] topicNames;
    public static String[] topicNums;
    public static String[] silverTopics = GameConfig.secondCategories;
    public static String[] goldTopics = GameConfig.roomNames;

    static {
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> nums = new ArrayList<String>();
        // Each kept row contributes exactly its first three cells. A row is dropped when its first
        // cell starts with "level". thresholdTable must have every row index and the three columns
        // used here, or the loop throws.
        for (int i = 0; i < GameConfig.categoryTable.length; i++) {
            if (GameConfig.categoryTable[i][0].startsWith("level")) {
                continue;
            }
            for (int j = 0; j < 3; j++) {
                String name = GameConfig.categoryTable[i][j];
                names.add(name.endsWith("_diamond") ? "vacio1" : name);
                nums.add(GameConfig.thresholdTable[i][j]);
            }
        }
        topicNames = names.toArray(new String[0]);
        topicNums = nums.toArray(new String[0]);
    }
}
