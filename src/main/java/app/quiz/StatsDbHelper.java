/*
 * Creates and seeds the SQLite tables that hold per-topic star counts and medal completion flags.
 * onCreate builds both tables in one transaction and fills them with zeroed rows. onUpgrade, only
 * when the old version is 1, adds the halloween row through the same insertDefaultStatistic call
 * that onCreate uses, so both paths write that row with the same values.
 */
package app.quiz;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//SQLITE helper class that creates the statistics and trophy tables
public class StatsDbHelper extends SQLiteOpenHelper {

    /**
     * topic is the primary key, so each topic can appear once; star1 to star3 are plain integer
     * columns seeded with 0.
     */
    String createStatisticsSql = "CREATE TABLE Statistics (topic TEXT PRIMARY KEY , star1 INTEGER , star2 INTEGER , star3 INTEGER)";
    /**
     * trophy is the key, so each medal name has one row, and complete starts at 0.
     */
    String createTrophySql = "CREATE TABLE Trophy (trophy TEXT PRIMARY KEY , complete INTEGER )";

    /**
     * name, factory and version go straight to SQLiteOpenHelper, which compares version with the
     * stored one to choose between onCreate and onUpgrade.
     */
    public StatsDbHelper(Context ctx, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(ctx, name, factory, version);
    }

    /**
     * Running this twice on one database fails: a second halloween row breaks the topic primary
     * key, and execSQL throws.
     */
    private void insertDefaultStatistic(SQLiteDatabase database) {
        database.execSQL("INSERT INTO Statistics VALUES('halloween',0,0,0)");
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All statements share one transaction. If any execSQL throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the whole setup back, so no half-seeded tables are left
        // behind.
        db.beginTransaction();
        try {
            //create the statistic table with 3 columns of star(1..3)
        db.execSQL(createStatisticsSql);
        //insert rows(scenarios)
        db.execSQL("INSERT INTO Statistics VALUES('letter_',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('numero',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('daysweek',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('month',0,0,0)");

        db.execSQL("INSERT INTO Statistics VALUES('color',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('shape',0,0,0)");

        db.execSQL("INSERT INTO Statistics VALUES('food',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('fruit',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('vegetable',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('drink',0,0,0)");

        db.execSQL("INSERT INTO Statistics VALUES('pet',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('wildanimal',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('seanimals',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('farmanimal',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('insect',0,0,0)");

        db.execSQL("INSERT INTO Statistics VALUES('bedroom',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('kitchen',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('livingroom',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('bathroom',0,0,0)");

        db.execSQL("INSERT INTO Statistics VALUES('sport',0,0,0)");

        db.execSQL("INSERT INTO Statistics VALUES('body',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('school',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('clothes',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('city',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('tech',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('appliance',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('tran',0,0,0)");

        db.execSQL("INSERT INTO Statistics VALUES('holidays',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('nature',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('weather',0,0,0)");

        db.execSQL("INSERT INTO Statistics VALUES('navidad',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('opposite',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('space',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('actionverb',0,0,0)");
        db.execSQL("INSERT INTO Statistics VALUES('musical_instrument',0,0,0)");

        //halloween row, also inserted when upgrading from version 1
        insertDefaultStatistic(db);

        //Create trophy table: one row per medal with its completion flag
        db.execSQL(createTrophySql);
        db.execSQL("INSERT INTO Trophy VALUES('bronze',0)");
        db.execSQL("INSERT INTO Trophy VALUES('silver',0)");
        db.execSQL("INSERT INTO Trophy VALUES('gold',0)");
        // New seed statements must go before this call and inside the try, or the transaction will
        // not cover them.
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only an upgrade from version 1 does any work; from every other old version the schema and
     * rows stay unchanged. A jump from 1 straight to any later version still inserts the row
     * exactly once.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases created at version 1 lack the halloween row
        if (oldVersion == 1) {
            insertDefaultStatistic(db);
        }
    }
}
