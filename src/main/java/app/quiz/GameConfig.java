/*
 * Holds static lookup data for the quiz, with all numbers kept as strings. There are category
 * grids in rows of three cells, count tables of the same shape, a reward table, and flat name and
 * limit lists joined by concatArrays when the class loads. The parallel arrays pair by index: the
 * category in row r, column c goes with the threshold in the same cell, and each name list goes
 * with the limit list of the same length. Static fields start up in the order they are written, so
 * every array fed to concatArrays, and the levelValue fields read by roomLimits, must be declared
 * above their use.
 */
package app.quiz;

import java.util.Arrays;

public abstract class GameConfig {

    /**
     * 33 rows of three cells, which thresholdTable matches row for row. For example, row index 2
     * pairs "letter_" and "numero" with 26 and 37, and index 26 puts "verbtenses" in the middle
     * column, where thresholdTable holds 12.
     */
    public static final String[][] categoryTable = new String[][]{{"level1", "vacio1", "vacio1"}, {"vacio3", "vacio3", "vacio3"}, {"letter_", "vacio2", "numero"}, {"color", "vacio2", "food"}, {"vegetable", "vacio2", "fruit"}, {"drink", "vacio2", "tran"}, {"actionverb", "vacio2", "body"}, {"vacio3", "vacio3", "vacio3"}, {"level2", "vacio1", "vacio1"}, {"vacio3", "vacio3", "vacio3"}, {"wildanimal", "vacio2", "farmanimal"}, {"seanimals", "vacio2", "pet"}, {"insect", "vacio2", "daysweek"}, {"month", "vacio2", "clothes"}, {"school", "vacio2", "musical_instrument"}, {"weather", "vacio2", "city"}, {"vacio3", "vacio3", "vacio3"}, {"level3", "vacio1", "vacio1"}, {"vacio3", "vacio3", "vacio3"}, {"livingroom", "vacio2", "bedroom"}, {"bathroom", "vacio2", "kitchen"}, {"holidays", "vacio2", "sport"}, {"nature", "vacio2", "shape"}, {"opposite", "vacio2", "tech"}, {"appliance", "vacio2", "space"}, {"navidad", "vacio2", "halloween"}, {"vacio1", "verbtenses", "vacio1"}, {"bronze", "vacio1", "bronze_diamond"}, {"silver", "vacio1", "silver_diamond"}, {"gold", "vacio1", "gold_diamond"}, {"vacio3", "vacio3", "vacio3"}, {"newapplink", "vacio1", "vacio1"}, {"vacio3", "vacio3", "vacio3"}};
    /**
     * roomLimits picks among these by name and not in numeric order: for example, sport uses
     * levelValue23 = "15" and shape uses levelValue29 = "18".
     */
    private static String levelValue1 = "26",levelValue2 = "37", levelValue3 = "15", levelValue4 = "27", levelValue5 = "27",
            levelValue6 = "18", levelValue7 = "21", levelValue8 = "18", levelValue9 = "18",levelValue10 = "21", levelValue11 = "15",
            levelValue12 = "15", levelValue13 = "9", levelValue14 = "12", levelValue15 = "7",levelValue16 = "16", levelValue17 = "15",
            levelValue18 = "21", levelValue19 = "18",levelValue20 = "21", levelValue21 = "15", levelValue22 = "12",
            levelValue23 = "15", levelValue24 = "12",levelValue25 = "12", levelValue26 = "12", levelValue27 = "12",
            levelValue28 = "12", levelValue29 = "18",levelValue30 = "12", levelValue31 = "20", levelValue32 = "9",
            levelValue33 = "15", levelValue34 = "9",levelValue35 = "9", levelValue36 = "12";

    /**
     * Rows made only of filler names ("vacio") or header names hold "0" in every cell.
     */
    public static final String[][] thresholdTable = new String[][]{{"0", "0", "0"}, {"0", "0", "0"}, {"26", "0", "37"}, {"15", "0", "27"}, {"18", "0", "21"}, {"18", "0", "18"}, {"27", "0", "18"}, {"0", "0", "0"}, {"0", "0", "0"}, {"0", "0", "0"}, {"21", "0", "15"}, {"15", "0", "9"}, {"12", "0", "7"}, {"16", "0", "21"}, {"21", "0", "15"}, {"15", "0", "12"}, {"0", "0", "0"}, {"0", "0", "0"}, {"0", "0", "0"}, {"12", "0", "12"}, {"12", "0", "12"}, {"12", "0", "15"}, {"12", "0", "18"}, {"20", "0", "9"}, {"15", "0", "9"}, {"9", "0", "12"}, {"0", "12", "0"}, {"0", "0", "0"}, {"0", "0", "0"}, {"0", "0", "0"}, {"0", "0", "0"}, {"0", "0", "0"}, {"0", "0", "0"}};
    /**
     * The same categories in 31 rows, with the bronze, silver and gold rows moved to sit after
     * their level blocks. Its thresholdTableAlt has the same 31 rows, with "verbtenses" at index
     * 28 paired with 12.
     */
    public static final String[][] categoryTableAlt = new String[][]{{"level1", "vacio1", "vacio1"}, {"vacio3", "vacio3", "vacio3"}, {"letter_", "vacio2", "numero"}, {"color", "vacio2", "food"}, {"vegetable", "vacio2", "fruit"},{"drink", "vacio2", "tran"},{"actionverb", "vacio2", "body"},{"bronze", "vacio1", "bronze_diamond"},{"level2", "vacio1", "vacio1"}, {"vacio3", "vacio3", "vacio3"}, {"wildanimal", "vacio2", "farmanimal"},{"seanimals", "vacio2", "pet"},{"insect", "vacio2", "daysweek"},{"month", "vacio2", "clothes"},{"school", "vacio2", "musical_instrument"},{"weather", "vacio2", "city"},{"silver", "vacio1", "silver_diamond"},{"level3", "vacio1", "vacio1"}, {"vacio3", "vacio3", "vacio3"}, {"livingroom", "vacio2", "bedroom"}, {"bathroom", "vacio2", "kitchen"}, {"holidays", "vacio2", "sport"}, {"nature", "vacio2", "shape"}, {"opposite", "vacio2", "tech"}, {"appliance", "vacio2", "space"}, {"navidad", "vacio2", "halloween"}, {"gold", "vacio1", "gold_diamond"},{"vacio3", "vacio3", "vacio3"},{"vacio1", "verbtenses", "vacio1"},{"newapplink", "vacio1", "vacio1"}, {"vacio3", "vacio3", "vacio3"}};
    public static final String[][] thresholdTableAlt = new String[][]{{"0", "0", "0"}, {"0", "0", "0"}, {"26", "0", "37"}, {"15", "0", "27"}, {"18", "0", "21"}, {"18", "0", "18"}, {"27", "0", "18"}, {"0", "0", "0"}, {"0", "0", "0"}, {"0", "0", "0"}, {"21", "0", "15"}, {"15", "0", "9"}, {"12", "0", "7"}, {"16", "0", "21"}, {"21", "0", "15"}, {"15", "0", "12"}, {"0", "0", "0"}, {"0", "0", "0"}, {"0", "0", "0"}, {"12", "0", "12"}, {"12", "0", "12"}, {"12", "0", "15"}, {"12", "0", "18"}, {"20", "0", "9"}, {"15", "0", "9"}, {"9", "0", "12"}, {"0", "0", "0"}, {"0", "0", "0"}, {"0", "12", "0"}, {"0", "0", "0"}, {"0", "0", "0"}};

    /**
     * 31 rows, the same count as the Alt tables. Its larger third-column values, 105, 115 and 130,
     * fall on indexes 7, 16 and 26, which are the bronze, silver and gold rows of
     * categoryTableAlt.
     */
    public static final String[][] rewardTable = new String[][]{{"0", "0", "0"}, {"0", "0", "0"}, {"0", "0", "0"}, {"0", "0", "0"}, {"5", "0", "5"}, {"10", "0", "10"}, {"10", "0", "10"}, {"15", "0", "105"}, {"15", "0", "0"}, {"0", "0", "0"}, {"15", "0", "15"}, {"15", "0", "15"}, {"20", "0", "20"}, {"20", "0", "20"}, {"25", "0", "25"}, {"25", "0", "25"}, {"30", "0", "115"}, {"30", "0", "0"}, {"0", "0", "0"}, {"30", "0", "30"}, {"30", "0", "30"}, {"35", "0", "35"}, {"35", "0", "35"}, {"40", "0", "40"}, {"40", "0", "40"}, {"40", "0", "40"}, {"50", "0", "130"}, {"0", "0", "0"}, {"0", "0", "0"}, {"0", "0", "0"}, {"0", "0", "0"}};
    public static final String[] firstCategories = {"letter_", "numero", "color", "food", "vegetable", "fruit", "drink", "tran", "actionverb", "body"};
    /**
     * Pairs by index with firstCategories: "numero" takes 37 and "body" takes 18, the same values
     * as in thresholdTable.
     */
    public static final String[] firstLimits = {"26", "37", "15", "27", "18", "21", "18", "18", "27", "18"};
    public static final String[] secondCategories = {"wildanimal", "farmanimal", "seanimals", "pet", "insect", "daysweek", "month", "clothes", "school", "musical_instrument", "weather", "city"};
    /**
     * Twelve limits, one for each name in secondCategories; for example, "daysweek" takes 7.
     */
    public static final String[] secondLimits = {"21", "15", "15", "9", "12", "7", "16", "21", "21", "15", "15", "12"};
    public static final String[] allCategories = concatArrays(firstCategories, secondCategories);
    /**
     * These concatenations keep the pairing, giving 10 + 12 = 22 names and 22 limits.
     */
    public static final String[] allLimits = concatArrays(firstLimits, secondLimits);
    public static final String[] roomNames = {"livingroom", "bedroom", "bathroom", "kitchen", "holidays", "sport", "nature", "shape","opposite","tech","appliance","space","navidad","halloween"};
    /**
     * The order follows roomNames: livingroom, bedroom, bathroom and kitchen all come to "12", and
     * opposite comes to "20".
     */
    public static final String[] roomLimits = {levelValue28, levelValue25, levelValue26, levelValue27, levelValue22, levelValue23, levelValue30, levelValue29, levelValue31, levelValue32, levelValue33, levelValue35, levelValue34, levelValue36};
    public static final String[] allCategoriesWithRooms = concatArrays(allCategories, roomNames);
    /**
     * 36 entries each, from 22 + 14; index 22 is "livingroom" with "12".
     */
    public static final String[] allLimitsWithRooms = concatArrays(allLimits, roomLimits);
    public static final Boolean disabled = false;
    /**
     * Read by LanguageUtil as its list of accepted locale language codes.
     */
    public static final String[] languages = {"es", "de", "fr", "ar"};

    /**
     * Arrays.copyOf pads the first array to the combined length with nulls, then arraycopy fills
     * the tail from the second array. For example, lengths 10 and 12 give 22 slots, and neither
     * input is changed. A null argument throws NullPointerException.
     */
    private static String[] concatArrays(String[] a, String[] b) {
        int aLen = a.length;
        int bLen = b.length;
        String[] c = Arrays.copyOf(a, aLen + bLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }
}
