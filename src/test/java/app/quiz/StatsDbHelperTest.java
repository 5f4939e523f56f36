/*
 * Opens the real StatsDbHelper database under Robolectric and reads it through the column helper.
 * One test checks the rows that a fresh version-2 database starts with. The other creates the file
 * at version 1, deletes a row, and reopens it at version 2 to see the upgrade put the row back.
 */
package app.quiz;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatsDbHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> column(SQLiteDatabase db, String sql) {
        List<String> values = new ArrayList<>();
        // try-with-resources closes the cursor even if reading throws. getString(0) takes the
        // first column, so each query must select the wanted value first.
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    @Test
    public void createsOneStatisticsRowPerTopicAndTheThreeTrophies() {
        SQLiteDatabase db = new StatsDbHelper(context, "db_LearnUSEnglish", null, 2).getReadableDatabase();

        List<String> topics = column(db, "SELECT topic FROM Statistics ORDER BY topic");
        // A null comparator sorts in String natural order, which matches ORDER BY for plain ASCII
        // names, so the two lists compare position by position.
        List<String> expected = new ArrayList<>(Arrays.asList(GameConfig.allCategoriesWithRooms));
        expected.sort(null);
        assertEquals(expected, topics);
        assertEquals(Arrays.asList("bronze", "gold", "silver"), column(db, "SELECT trophy FROM Trophy ORDER BY trophy"));
        // A single distinct value "0" means every row's star1 + star2 + star3 sums to 0.
        assertEquals(Arrays.asList("0"), column(db, "SELECT DISTINCT star1 + star2 + star3 FROM Statistics"));
        db.close();
    }

    @Test
    public void upgradeFromVersionOneAddsTheHalloweenRow() {
        // Uses the same file name at version 1. Removing halloween here means the version-2 open
        // below must go through the upgrade and add the row again.
        SQLiteDatabase v1 = new StatsDbHelper(context, "db_LearnUSEnglish", null, 1).getWritableDatabase();
        v1.delete("Statistics", "topic = ?", new String[]{"halloween"});
        v1.close();

        SQLiteDatabase db = new StatsDbHelper(context, "db_LearnUSEnglish", null, 2).getReadableDatabase();
        assertEquals(Arrays.asList("halloween"), column(db, "SELECT topic FROM Statistics WHERE topic = 'halloween'"));
        db.close();
    }
}
